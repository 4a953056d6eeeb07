package cn.solvario.sdk;

/**
 * The answer to a verification-code request: code is the code to check locally (empty when the
 * server checks it itself), type the server's kind of code, count the seconds before another code
 * may be asked for. skipCheck leaves the check to the server even when a code came.
 */
class VerifyInfo {
	String code;
	int type;
	int count;
	boolean skipCheck;
	final BindMobilePhoneActivity activity;

	VerifyInfo(BindMobilePhoneActivity activity) {
		this.activity = activity;
		this.code = "";
		this.skipCheck = false;
	}

	@Override
	public String toString() {
		return "VerifyInfo[type=" + type + ", count=" + count + "]";
	}
}
