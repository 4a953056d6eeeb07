/*
 * Keeps at most one instance of each step view in static fields and hands it out by name. getView
 * matches the name against fixed strings. On the first request for a name it builds the view with
 * the given context and flipper, then calls load on it once. Later requests return that same
 * object, ignoring the context and flipper they pass. clearCache drops every cached reference, so
 * the next request for each name builds and loads a new view. The two typed getters only read the
 * cache and never create anything.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.util;

import android.content.Context;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.ui.view.AddBankCardStep1View;
import com.ralsadex.hyt.unionpay.plugin.ui.view.AddBankCardStep2View;
import com.ralsadex.hyt.unionpay.plugin.ui.view.AddBankCardStep3View;
import com.ralsadex.hyt.unionpay.plugin.ui.view.AuthpayStep1View;
import com.ralsadex.hyt.unionpay.plugin.ui.view.AuthpayStep2View;
import com.ralsadex.hyt.unionpay.plugin.ui.view.FastPayStep1View;
import com.ralsadex.hyt.unionpay.plugin.ui.view.FastPayStep2View;
import com.ralsadex.hyt.unionpay.plugin.ui.view.PayFailView;
import com.ralsadex.hyt.unionpay.plugin.ui.view.PaySuccessView;
import com.ralsadex.hyt.unionpay.plugin.ui.view.StepView;
import com.ralsadex.hyt.unionpay.plugin.ui.view.SupportBankView;
import com.ralsadex.hyt.unionpay.plugin.ui.view.UsrMngCardMngStep1View;
import com.ralsadex.hyt.unionpay.plugin.ui.view.UsrMngFastRegPactView;
import com.ralsadex.hyt.unionpay.plugin.ui.view.UsrMngFastRegStep1View;
import com.ralsadex.hyt.unionpay.plugin.ui.view.UsrMngFastRegStep2View;
import com.ralsadex.hyt.unionpay.plugin.ui.view.UsrMngFastRegStep3View;
import com.ralsadex.hyt.unionpay.plugin.ui.view.UsrMngPassResetStep1View;
import com.ralsadex.hyt.unionpay.plugin.ui.view.UsrMngPassResetStep2View;
import com.ralsadex.hyt.unionpay.plugin.ui.view.UsrMngStep1View;
import com.ralsadex.hyt.unionpay.plugin.ui.view.UsrMngUpdateMblnoView;
import com.ralsadex.hyt.unionpay.plugin.ui.view.UsrMngUpdatePassView;

public final class StepViewFactory {

	/**
	 * Each field caches the view for one name. Null means getView has not built it yet or
	 * clearCache has run since.
	 */
	private static StepView authpayStep1View = null;
	private static StepView authpayStep2View = null;
	private static StepView addBankCardStep1View = null;
	private static StepView addBankCardStep2View = null;
	private static StepView addBankCardStep3View = null;
	private static StepView fastPayStep1View = null;
	private static StepView fastPayStep2View = null;
	private static StepView payFailView = null;
	private static StepView paySuccessView = null;
	private static StepView supportBankView = null;
	/**
	 * Unlike the other cache fields this one is public, so code outside this class can read or
	 * assign it directly. getUsrMngCardMngStep1View casts whatever it holds.
	 */
	public static StepView usrMngCardMngStep1View = null;
	private static StepView usrMngFastRegPactView = null;
	private static StepView usrMngFastRegStep1View = null;
	private static StepView usrMngFastRegStep2View = null;
	private static StepView usrMngFastRegStep3View = null;
	private static StepView usrMngStep1View = null;
	private static StepView usrMngUpdateMblnoView = null;
	private static StepView usrMngUpdatePassView = null;
	private static StepView usrMngPassResetStep1View = null;
	private static StepView usrMngPassResetStep2View = null;

	/**
	 * Returns null until getView("SupportBankView") has run, and again after clearCache. The cast
	 * holds because the field is private and only ever gets a SupportBankView assigned here.
	 */
	public static SupportBankView getSupportBankView() {
		return (SupportBankView) supportBankView;
	}

	/**
	 * Names are compared with String.equals, so matching is exact and case-sensitive, and a null
	 * viewName throws NullPointerException. An unknown name falls through every branch and returns
	 * null. context and vf are used only when a view is first built.
	 */
	public static StepView getView(Context context, ViewFlipper vf, String viewName) {
		StepView view = null;

		if (viewName.equals("AuthpayStep1View")) {
			// Construction and load happen together, once, before the view is first returned. For
			// example, the first "AuthpayStep1View" request creates and loads the view; a second
			// request gets the same object without another load.
			if (authpayStep1View == null) {
				authpayStep1View = new AuthpayStep1View(context,vf);
				authpayStep1View.load();
			}
			view = authpayStep1View;
		} else if (viewName.equals("AuthpayStep2View")) {
			if (authpayStep2View == null) {
				authpayStep2View = new AuthpayStep2View(context,vf);
				authpayStep2View.load();
			}
			view = authpayStep2View;
		} else if (viewName.equals("AddBankCardStep1View")) {
			if (addBankCardStep1View == null) {
				addBankCardStep1View = new AddBankCardStep1View(context,vf);
				addBankCardStep1View.load();
			}
			view = addBankCardStep1View;
		} else if (viewName.equals("AddBankCardStep2View")) {
			if (addBankCardStep2View == null) {
				addBankCardStep2View = new AddBankCardStep2View(context,vf);
				addBankCardStep2View.load();
			}
			view = addBankCardStep2View;
		} else if (viewName.equals("AddBankCardStep3View")) {
			if (addBankCardStep3View == null) {
				addBankCardStep3View = new AddBankCardStep3View(context,vf);
				addBankCardStep3View.load();
			}
			view = addBankCardStep3View;
		} else if (viewName.equals("FastPayStep1View")) {
			if (fastPayStep1View == null) {
				fastPayStep1View = new FastPayStep1View(context,vf);
				fastPayStep1View.load();
			}
			view = fastPayStep1View;
		} else if (viewName.equals("FastPayStep2View")) {
			if (fastPayStep2View == null) {
				fastPayStep2View = new FastPayStep2View(context,vf);
				fastPayStep2View.load();
			}
			view = fastPayStep2View;
		} else if (viewName.equals("PayFailView")) {
			if (payFailView == null) {
				payFailView = new PayFailView(context,vf);
				payFailView.load();
			}
			view = payFailView;
		} else if (viewName.equals("PaySuccessView")) {
			if (paySuccessView == null) {
				// Same pattern as the other branches: build and load only when the cache is empty,
				// then return the cached view.
				paySuccessView = new PaySuccessView(context, vf);
				paySuccessView.load();
			}

			view = paySuccessView;
		} else if (viewName.equals("SupportBankView")) {
			if (supportBankView == null) {
				supportBankView = new SupportBankView(context,vf);
				supportBankView.load();
			}
			view = supportBankView;
		} else if (viewName.equals("UsrMngCardMngStep1View")) {
			if (usrMngCardMngStep1View == null) {
				usrMngCardMngStep1View = new UsrMngCardMngStep1View(context,vf);
				usrMngCardMngStep1View.load();
			}
			view = usrMngCardMngStep1View;
		} else if (viewName.equals("UsrMngFastRegPactView")) {
			if (usrMngFastRegPactView == null) {
				usrMngFastRegPactView = new UsrMngFastRegPactView(context,vf);
				usrMngFastRegPactView.load();
			}
			view = usrMngFastRegPactView;
		} else if (viewName.equals("UsrMngFastRegStep1View")) {
			if (usrMngFastRegStep1View == null) {
				usrMngFastRegStep1View = new UsrMngFastRegStep1View(context,vf);
				usrMngFastRegStep1View.load();
			}
			view = usrMngFastRegStep1View;
		} else if (viewName.equals("UsrMngFastRegStep2View")) {
			if (usrMngFastRegStep2View == null) {
				usrMngFastRegStep2View = new UsrMngFastRegStep2View(context,vf);
				usrMngFastRegStep2View.load();
			}
			view = usrMngFastRegStep2View;
		} else if (viewName.equals("UsrMngFastRegStep3View")) {
			if (usrMngFastRegStep3View == null) {
				usrMngFastRegStep3View = new UsrMngFastRegStep3View(context,vf);
				usrMngFastRegStep3View.load();
			}
			view = usrMngFastRegStep3View;
		} else if (viewName.equals("UsrMngStep1View")) {
			if (usrMngStep1View == null) {
				usrMngStep1View = new UsrMngStep1View(context,vf);
				usrMngStep1View.load();
			}
			view = usrMngStep1View;
		} else if (viewName.equals("UsrMngUpdateMblnoView")) {
			if (usrMngUpdateMblnoView == null) {
				usrMngUpdateMblnoView = new UsrMngUpdateMblnoView(context,vf);
				usrMngUpdateMblnoView.load();
			}
			view = usrMngUpdateMblnoView;
		} else if (viewName.equals("UsrMngUpdatePassView")) {
			if (usrMngUpdatePassView == null) {
				usrMngUpdatePassView = new UsrMngUpdatePassView(context,vf);
				usrMngUpdatePassView.load();
			}
			view = usrMngUpdatePassView;
		} else if (viewName.equals("UsrMngPassResetStep1View")) {
			if (usrMngPassResetStep1View == null) {
				usrMngPassResetStep1View = new UsrMngPassResetStep1View(context,vf);
				usrMngPassResetStep1View.load();
			}
			view = usrMngPassResetStep1View;
		} else if (viewName.equals("UsrMngPassResetStep2View")) {
			if (usrMngPassResetStep2View == null) {
				usrMngPassResetStep2View = new UsrMngPassResetStep2View(context,vf);
				usrMngPassResetStep2View.load();
			}
			view = usrMngPassResetStep2View;
		}
		// Still null here when viewName matched none of the names above.
		return view;
	}

	/**
	 * Like getSupportBankView, this returns null until getView("UsrMngCardMngStep1View") has built
	 * the view or after clearCache. It does not create the view.
	 */
	public static UsrMngCardMngStep1View getUsrMngCardMngStep1View() {
		return (UsrMngCardMngStep1View) usrMngCardMngStep1View;
	}

	/**
	 * Only the references are cleared; nothing is called on the old views. Each later getView then
	 * constructs and loads a fresh view with the context and flipper passed at that time.
	 */
	public static void clearCache() {
		addBankCardStep1View = null;
		addBankCardStep2View = null;
		addBankCardStep3View = null;
		authpayStep1View = null;
		authpayStep2View = null;
		fastPayStep1View = null;
		fastPayStep2View = null;
		payFailView = null;
		paySuccessView = null;
		supportBankView = null;
		usrMngCardMngStep1View = null;
		usrMngFastRegPactView = null;
		usrMngFastRegStep1View = null;
		usrMngFastRegStep2View = null;
		usrMngFastRegStep3View = null;
		usrMngStep1View = null;
		usrMngUpdateMblnoView = null;
		usrMngUpdatePassView = null;
		usrMngPassResetStep1View = null;
		usrMngPassResetStep2View = null;
	}
}
