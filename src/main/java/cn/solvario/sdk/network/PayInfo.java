package cn.solvario.sdk.network;

/**
 * The game's payment request as ChargeActivity received it, plus the channel chosen.
 */
public class PayInfo {
	public int serverId;
	public String productName;
	public int amount;
	public String orderNo;
	public String extra;
	public int channel;

	@Override
	public String toString() {
		return "PayInfo[serverId=" + serverId + ", productName=" + productName + ", amount=" + amount
				+ ", orderNo=" + orderNo + ", channel=" + channel + "]";
	}
}
