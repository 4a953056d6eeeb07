package cn.solvario.sdk;

/**
 * What the login screen reports to the game's handler: statusCode 0 signed in, -2 closed by the
 * user. On success the account's id, name, timestamp and sign come with it; amounts is the token
 * the server sent with the bind-phone settings.
 */
public class LoginCallbackInfo {
	public int statusCode;
	public String desc;
	public String userId;
	public String userName;
	public long timestamp;
	public String sign;
	public String amounts;

	@Override
	public String toString() {
		return "LoginCallbackInfo[statusCode=" + statusCode + ", desc=" + desc + ", userId=" + userId
				+ ", userName=" + userName + ", timestamp=" + timestamp + "]";
	}
}
