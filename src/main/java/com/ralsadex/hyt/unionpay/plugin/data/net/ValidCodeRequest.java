package com.ralsadex.hyt.unionpay.plugin.data.net;

import android.content.Context;

import com.ralsadex.hyt.unionpay.plugin.data.model.ValidateCodeResponse;
import com.ralsadex.hyt.unionpay.plugin.data.net.callback.ResponseCallback;

/**
 * Asks the bank server for a new picture code; the answer is a ValidateCodeResponse.
 */
public class ValidCodeRequest extends BaseRequest {
	public ValidCodeRequest(Context context, ResponseCallback callback) {
		super(context, callback, "validateCode", new ValidateCodeResponse());
	}
}
