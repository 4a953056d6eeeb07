package com.ralsadex.hyt.unionpay.plugin.data.model;

/**
 * The plug-in's session with the bank server: its id, the order being paid and, once signed in,
 * the user's name.
 */
public class Session {
	private String sessionID = "";
	private String orderUrl = "";
	private String userName = "";
	private String mobile = "";
	private String cardNo = "";

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID == null ? "" : sessionID;
	}

	public String getOrderUrl() {
		return orderUrl;
	}

	public void setOrderUrl(String orderUrl) {
		this.orderUrl = orderUrl == null ? "" : orderUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName == null ? "" : userName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile == null ? "" : mobile;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo == null ? "" : cardNo;
	}
}
