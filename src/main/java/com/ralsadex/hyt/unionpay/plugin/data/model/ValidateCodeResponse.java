package com.ralsadex.hyt.unionpay.plugin.data.model;

import org.json.JSONObject;

/**
 * Answer to a picture-code request: the path of the code image on the bank server.
 */
public class ValidateCodeResponse extends Response {
	private String validateCodeUrl = "";

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		validateCodeUrl = json.optString("validateCodeUrl", "");
	}

	/** Never null; "" when the server sent none. */
	public String getValidateCodeUrl() {
		return validateCodeUrl;
	}
}
