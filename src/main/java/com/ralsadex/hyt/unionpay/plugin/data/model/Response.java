package com.ralsadex.hyt.unionpay.plugin.data.model;

import org.json.JSONObject;

/**
 * The common part of every bank server answer: respCode "0000" is success, respMsg the text to
 * show otherwise. Each request's own answer extends this and reads its fields in parse.
 */
public class Response {
	public static final String SUCCESS = "0000";

	protected String respCode = "";
	protected String respMsg = "";
	protected JSONObject json = new JSONObject();

	public void parse(JSONObject json) {
		this.json = json;
		respCode = json.optString("respCode", "");
		respMsg = json.optString("respMsg", "");
	}

	public boolean isSuccess() {
		return SUCCESS.equals(respCode);
	}

	public String getRespCode() {
		return respCode;
	}

	public String getRespMsg() {
		return respMsg;
	}

	/** A field of the answer, or "" when absent. */
	public String get(String key) {
		return json.isNull(key) ? "" : json.optString(key, "");
	}
}
