package com.ralsadex.hyt.unionpay.plugin.ui.util;

import android.content.Context;
import android.view.View;

import com.ralsadex.hyt.unionpay.plugin.data.model.Response;
import com.ralsadex.hyt.unionpay.plugin.data.model.ValidateCodeResponse;
import com.ralsadex.hyt.unionpay.plugin.data.net.BaseRequest;
import com.ralsadex.hyt.unionpay.plugin.data.net.SessionHolder;
import com.ralsadex.hyt.unionpay.plugin.data.net.callback.ResponseCallback;

/**
 * Turns a validation-code response into an image load on the given picture.
 */
final class ValidCodeCallback extends ResponseCallback{
	private ValidCodePic picture=null;
	public ValidCodeCallback(ValidCodePic picture, Context context, View view) {
		super(context, null);
		this.picture = picture;
	}
	@Override
	public final void onResponse(Response response) {
		ValidateCodeResponse rsp = (ValidateCodeResponse) response;
		// getValidateCodeUrl must not return null. An empty URL loads nothing, so the spinner
		// stays visible.
		if (rsp != null && !rsp.getValidateCodeUrl().equals("")) {
			// The relative path is joined to the bank server's address (a setting, see
			// BaseRequest), and the current session ID is passed as a query parameter.
			picture.init(BaseRequest.getServerUrl() + rsp.getValidateCodeUrl() + "?sessionId="
					+ SessionHolder.getInstance().getSession().getSessionID());
		}
	
	}

	@Override
	public final void onFailure() {
		picture.setPic(null);
	
	}
	
}
