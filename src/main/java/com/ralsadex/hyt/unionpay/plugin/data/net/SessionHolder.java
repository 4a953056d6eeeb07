package com.ralsadex.hyt.unionpay.plugin.data.net;

import com.ralsadex.hyt.unionpay.plugin.data.model.Session;

/**
 * Holds the one session of the payment in progress; newSession starts a fresh one for the next
 * order.
 */
public final class SessionHolder {
	private static SessionHolder instance;

	private Session session = new Session();

	public static synchronized SessionHolder getInstance() {
		if (instance == null) {
			instance = new SessionHolder();
		}
		return instance;
	}

	public synchronized Session getSession() {
		return session;
	}

	public synchronized Session newSession(String orderUrl) {
		session = new Session();
		session.setOrderUrl(orderUrl);
		return session;
	}
}
