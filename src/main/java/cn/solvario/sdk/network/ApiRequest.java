package cn.solvario.sdk.network;

/**
 * A typed request to the account server's generic endpoint: type picks the operation (1 user
 * info, 2 game download record, 3 recovery texts) and data carries its argument.
 */
public class ApiRequest {
	public int type;
	public String data;

	@Override
	public String toString() {
		return "ApiRequest[type=" + type + ", data=" + data + "]";
	}
}
