/*
 * Holds one login attempt's state for a LoginActivity: a result code and retry count starting at
 * 0, a login type starting at 7, and no token.
 */
package cn.solvario.sdk;

class LoginState {
	protected int resultCode;

	protected int retryCount;

	protected int loginType;

	protected String token;

	final LoginActivity activity;

	LoginState(LoginActivity l) {
		activity = l;
		resultCode = 0;
		retryCount = 0;
		loginType = 7;
		token = null;
	}
}
