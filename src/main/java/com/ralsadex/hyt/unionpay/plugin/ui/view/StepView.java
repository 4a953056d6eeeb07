package com.ralsadex.hyt.unionpay.plugin.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.PayPlugin;
import com.ralsadex.hyt.unionpay.plugin.data.model.Response;
import com.ralsadex.hyt.unionpay.plugin.data.model.Session;
import com.ralsadex.hyt.unionpay.plugin.data.net.BaseRequest;
import com.ralsadex.hyt.unionpay.plugin.data.net.SessionHolder;
import com.ralsadex.hyt.unionpay.plugin.data.net.callback.ResponseCallback;
import com.ralsadex.hyt.unionpay.plugin.ui.util.StepViewFactory;

/**
 * One screen of the payment plug-in. load() inflates the screen's layout into the flipper once;
 * show() brings it to the front. Screens move on with go(name), by the class names
 * StepViewFactory knows.
 */
public abstract class StepView {

	protected final Context context;
	protected final ViewFlipper flipper;
	protected View root;

	public StepView(Context context, ViewFlipper flipper) {
		this.context = context;
		this.flipper = flipper;
	}

	/** The layout resource of this screen. */
	protected abstract int getLayoutId();

	/** Finds the screen's widgets and sets their listeners; runs once, after inflating. */
	protected abstract void onLoad();

	/** Runs each time the screen comes to the front. */
	protected void onShow() {
	}

	public void load() {
		root = LayoutInflater.from(context).inflate(getLayoutId(), flipper, false);
		flipper.addView(root);
		onLoad();
	}

	public void show() {
		int index = flipper.indexOfChild(root);
		if (index >= 0) {
			flipper.setDisplayedChild(index);
		}
		onShow();
	}

	public View getView() {
		return root;
	}

	protected View find(int id) {
		return root.findViewById(id);
	}

	protected String text(int id) {
		View v = find(id);
		return v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
	}

	protected void setText(int id, CharSequence value) {
		View v = find(id);
		if (v instanceof TextView) {
			((TextView) v).setText(value);
		}
	}

	protected void onClick(int id, View.OnClickListener listener) {
		View v = find(id);
		if (v != null) {
			v.setOnClickListener(listener);
		}
	}

	protected void go(String viewName) {
		StepView next = StepViewFactory.getView(context, flipper, viewName);
		if (next != null) {
			next.show();
		}
	}

	protected void toast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	protected Session session() {
		return SessionHolder.getInstance().getSession();
	}

	/** Ends the plug-in and tells the merchant whether the order is paid. */
	protected void finishPay(boolean paid) {
		PayPlugin.finish(paid);
	}

	/** True when every given field has text; otherwise tells which is missing. */
	protected boolean required(int[] ids, String[] names) {
		for (int i = 0; i < ids.length; i++) {
			if (text(ids[i]).length() == 0) {
				toast("请输入" + names[i]);
				return false;
			}
		}
		return true;
	}

	/**
	 * Sends action to the bank server with the given key/value pairs; the button is disabled
	 * while it runs. done runs with a successful answer; a failed one is told to the user.
	 */
	protected void request(String action, View button, final Done done, String... keyValues) {
		BaseRequest request = new BaseRequest(context, new ResponseCallback(context, button) {
			@Override
			public void onResponse(Response response) {
				if (response.isSuccess()) {
					done.run(response);
				} else {
					toast(response.getRespMsg().length() > 0 ? response.getRespMsg() : "操作失败");
				}
			}

			@Override
			public void onFailure() {
				toast("网络连接失败，请稍后重试");
			}
		}, action, new Response());
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			request.put(keyValues[i], keyValues[i + 1]);
		}
		request.send();
	}

	/**
	 * Asks the bank server to pay the order and shows its outcome: PaySuccessView only when the
	 * server reports the order paid, PayFailView with the server's reason otherwise.
	 */
	protected void pay(View button, String... keyValues) {
		BaseRequest request = new BaseRequest(context, new ResponseCallback(context, button) {
			@Override
			public void onResponse(Response response) {
				if (response.isSuccess() && "paid".equals(response.get("status"))) {
					PaySuccessView success = (PaySuccessView) StepViewFactory.getView(context, flipper, "PaySuccessView");
					success.setResult(response);
					success.show();
				} else {
					PayFailView fail = (PayFailView) StepViewFactory.getView(context, flipper, "PayFailView");
					String reason = response.get("reason");
					fail.setReason(reason.length() > 0 ? reason : response.getRespMsg());
					fail.show();
				}
			}

			@Override
			public void onFailure() {
				toast("网络连接失败，请稍后重试");
			}
		}, "pay", new Response());
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			request.put(keyValues[i], keyValues[i + 1]);
		}
		request.send();
	}

	/** What to do with a successful answer. */
	protected interface Done {
		void run(Response response);
	}

	/**
	 * Asks the bank server to text a code to the mobile number; the button counts 60 seconds
	 * before it can be used again.
	 */
	protected void sendSms(final View button, String mobile) {
		if (mobile == null || !mobile.matches("^1\\d{10}$")) {
			toast("手机号码格式不正确");
			return;
		}
		request("sendSms", button, new Done() {
			@Override
			public void run(Response response) {
				toast("短信验证码已发送");
				countDown(button, 60);
			}
		}, "mobile", mobile);
	}

	private void countDown(final View button, final int seconds) {
		if (!(button instanceof TextView)) {
			return;
		}
		final TextView view = (TextView) button;
		if (seconds <= 0) {
			view.setEnabled(true);
			view.setText("获取验证码");
			return;
		}
		view.setEnabled(false);
		view.setText(seconds + "秒");
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				countDown(button, seconds - 1);
			}
		}, 1000L);
	}
}
