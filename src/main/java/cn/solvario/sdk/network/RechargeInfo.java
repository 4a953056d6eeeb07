package cn.solvario.sdk.network;

/**
 * What the SDK reports back to the account server after a payment: type is the payment channel
 * and data the order data the server gave when the order was made.
 */
public class RechargeInfo {
	public int type;
	public String data;

	@Override
	public String toString() {
		return "RechargeInfo[type=" + type + ", data=" + data + "]";
	}
}
