/*
 * Builds its whole layout in the constructor and leaves the button label and hint empty until the
 * caller sets them. A tap checks the typed number locally, disables the button and sends a type-4
 * request on a separate thread. The reply is handed back to the main thread through uiHandler,
 * which re-enables the button and shows a toast for a network failure, for success or with the
 * server's own message.
 */
package cn.solvario.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import cn.solvario.sdk.network.ApiRequest;
import cn.solvario.sdk.network.ApiResponse;
import cn.solvario.sdk.util.ApiClient;
import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.ToastUtil;

/**
 * 绑定手机找回: the account recovery tab for accounts with a bound phone. The user types the bound
 * number and presses the button; the account server sends the account's sign-in details to that
 * phone (request type 4). The button text and the hint come from the server's settings.
 */
public class BindPhonePanel extends LinearLayout implements View.OnClickListener {

	private final TextView hintView;
	private final EditText phoneInput;
	private final Button sendButton;
	/**
	 * Bound to the main looper so the worker thread can pass its result to code that touches
	 * views.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public BindPhonePanel(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = DensityUtil.dpToPx(context, 15);
		setPadding(pad, pad, pad, pad);

		hintView = new TextView(context);
		hintView.setTextSize(16);
		hintView.setTextColor(0xFF525252);
		addView(hintView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		phoneInput = new EditText(context);
		phoneInput.setSingleLine();
		phoneInput.setHint("请输入绑定的手机号");
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneInput.setBackgroundDrawable(DrawableLoader.loadNinePatch(context, "bk_bg.9.png"));
		LayoutParams inputParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		inputParams.topMargin = DensityUtil.dpToPx(context, 10);
		addView(phoneInput, inputParams);

		sendButton = new Button(context);
		sendButton.setId(160);
		sendButton.setTextColor(0xFFFFFFFF);
		sendButton.setBackgroundDrawable(ToastUtil.getSelector(context, "anniu1.png", "anniu.png"));
		// The panel is its own listener, and the send button is the only view registered with it.
		sendButton.setOnClickListener(this);
		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.topMargin = DensityUtil.dpToPx(context, 15);
		addView(sendButton, buttonParams);
	}

	public void setButtonText(String text) {
		sendButton.setText(text);
	}

	public void setHintText(String text) {
		hintView.setText(text);
	}

	@Override
	public void onClick(View v) {
		final String phone = phoneInput.getText().toString().trim();
		// The trimmed text must be exactly "1" followed by ten digits, 11 characters in all:
		// "12345678901" passes, while "1234567890" (ten characters) or a number with a dash fails.
		if (!Pattern.compile("^1\\d{10}").matcher(phone).matches()) {
			ToastUtil.showToast(getContext(), "手机号码格式不正确");
			return;
		}
		// Kept disabled while the request runs, so repeated taps cannot start several requests at
		// once.
		sendButton.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ApiRequest request = new ApiRequest();
				request.type = 4;
				request.data = phone;
				// Blocks this worker thread until the server answers; a null response is read as a
				// network failure.
				final ApiResponse response = ApiClient.getInstance(getContext()).request(request);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						sendButton.setEnabled(true);
						if (response == null) {
							ToastUtil.showToast(getContext(), "网络连接失败，请检查网络设置");
						} else if (response.code == 0) {
							ToastUtil.showToast(getContext(), "帐号信息已发送到您的手机，请注意查收");
						} else {
							ToastUtil.showToast(getContext(), response.message);
						}
					}
				});
			}
		}, "solvario-recover").start();
	}
}
