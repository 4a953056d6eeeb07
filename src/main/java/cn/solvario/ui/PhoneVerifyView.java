/*
 * Builds the screen for verifying the phone number already on the account. It has an image header,
 * a dashed divider, and a fixed-width panel that shows the account name and phone number
 * read-only. Below those come a code field beside a send-code button, a tip line and a verify
 * button. Name and phone are copied from CmgeAppService.account during buildLayout, with the phone
 * going into the static phoneNumber shared by every instance. The view is the click listener for
 * both buttons, which carry ids 30001 and 30002. After construction, setButtonText,
 * setButtonEnabled and setHintText relabel the send-code button, switch its clickability and look,
 * and set the tip line's hint.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvario.sdk.CmgeAppService;
import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.ToastUtil;

/**
 * 绑定手机号码验证的View
 *
 */
public class PhoneVerifyView extends BindingPhoneBaseView {

	/**
	 * 手机号码输入框
	 */
	public EditText phoneInput;
	public EditText codeInput;
	/**
	 * Static, so all instances share one value. Each buildLayout overwrites it from the current
	 * account, or with an empty string when there is none.
	 */
	public static String phoneNumber;
	/**
	 * Inside buildLayout a local LinearLayout of the same name hides this field, which is why its
	 * text is read through this.
	 */
	public String userName;
	/**
	 * 发送验证码按钮
	 */
	public Button sendCodeButton;
	/**
	 * 提示
	 */
	public TextView tipView;

	public PhoneVerifyView(Context context) {
		super(context);
		this.buildLayout(context);
	}

	@Override
	protected void buildLayout(Context context) {
		super.buildLayout(context);

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;

		// The shorter screen side becomes the panel's fixed width, so the panel fits either
		// orientation. For example, both 720x1280 and 1280x720 give 720.
		int panelWidth = screenWidth > screenHeight ? screenHeight : screenWidth;

		this.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/bg_02.jpg"));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(-1, -2);
		layoutParam.topMargin = DensityUtil.dpToPx(context, 10);
		contentLayout.addView(layout, layoutParam);

		// Read once while building. With no account the form is still built with a blank name and
		// phone, and a toast asks the user to log in again.
		if (CmgeAppService.account == null) {
			userName = "";
			phoneNumber = "";
			Toast.makeText(context, "请重新登录", 2000).show();
		} else {
			userName = CmgeAppService.account.userName;
			phoneNumber = CmgeAppService.account.phone;

		}

		TextView card = new TextView(context);
		// A TextView with only an image background serves as the header here, where BindPhoneView
		// uses an icon plus text.
		card.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/change_first.png"));
		LinearLayout.LayoutParams codeParams1 = new LinearLayout.LayoutParams(-2, -2);
		layout.addView(card, codeParams1);

		TextView ttv = new TextView(context);

		LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(-1, -2);
		codeParams.rightMargin = DensityUtil.dpToPx(context, 10);
		codeParams.leftMargin = DensityUtil.dpToPx(context, 10);
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.LINE);
		gradientDrawable.setStroke(DensityUtil.dpToPx(context, 1), 0xff8aafd3, DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 2));
		ttv.setBackgroundDrawable(gradientDrawable);
		contentLayout.addView(ttv, codeParams);
		// 10dp converted to pixels once and reused as the top margin of each row in the panel.
		int afw = DensityUtil.dpToPx(context, 10);

		LinearLayout frontLayout = new LinearLayout(context);
		frontLayout.setOrientation(LinearLayout.VERTICAL);
		frontLayout.setPadding(DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10));
		LinearLayout.LayoutParams tempParam = new LinearLayout.LayoutParams(panelWidth, -2);
		contentLayout.addView(frontLayout, tempParam);

		tempParam = new LinearLayout.LayoutParams(-1, -2);
		LinearLayout userName = new LinearLayout(context);
		userName.setOrientation(LinearLayout.HORIZONTAL);
		userName.setGravity(Gravity.CENTER_VERTICAL);
		userName.setBackgroundColor(0xff72949d);
		tempParam.topMargin = afw;
		userName.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
		frontLayout.addView(userName, tempParam);

		ImageView nameIco = new ImageView(context);
		nameIco.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/user_name_ico.png"));
		userName.addView(nameIco, new LinearLayout.LayoutParams(-2, -2));

		EditText userPass = new EditText(context);
		userPass.setBackgroundDrawable(null);
		LinearLayout.LayoutParams tempPram = new LinearLayout.LayoutParams(-1, -2);
		// The this. prefix is required because the local LinearLayout userName hides the String
		// field of the same name.
		userPass.setText(this.userName);
		userPass.setTextSize(18);
		userPass.setTextColor(Color.WHITE);
		userPass.setFocusable(false);
		userName.addView(userPass, tempPram);

		tempParam = new LinearLayout.LayoutParams(-1, -2);
		LinearLayout userPassword = new LinearLayout(context);
		userPassword.setOrientation(LinearLayout.HORIZONTAL);
		userPassword.setGravity(Gravity.CENTER_VERTICAL);
		userPassword.setBackgroundDrawable(DrawableLoader.loadNinePatch(context, "bk_bg.9.png"));
		tempParam.topMargin = afw;
		userPassword.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
		frontLayout.addView(userPassword, tempParam);
		ImageView nameIco2 = new ImageView(context);
		nameIco2.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/moblie_ico.png"));
		userPassword.addView(nameIco2, new LinearLayout.LayoutParams(-2, -2));
		phoneInput = new EditText(context);
		phoneInput.setBackgroundDrawable(null);
		// The number comes from the account and the field is disabled, so it is shown but cannot
		// be edited.
		phoneInput.setText(this.phoneNumber);
		phoneInput.setEnabled(false);
		phoneInput.setTextColor(0xff7e7e7e);
		phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		tempPram = new LinearLayout.LayoutParams(-1, -2);
		phoneInput.setSingleLine();

		userPassword.addView(phoneInput, tempPram);

		tempParam = new LinearLayout.LayoutParams(-1, -2);
		LinearLayout authCode = new LinearLayout(context);
		authCode.setOrientation(LinearLayout.HORIZONTAL);
		authCode.setGravity(Gravity.CENTER_VERTICAL);
		tempParam.topMargin = afw;
		frontLayout.addView(authCode, tempParam);

		tempParam = new LinearLayout.LayoutParams(-1, -2);
		LinearLayout authCode2 = new LinearLayout(context);
		authCode2.setOrientation(LinearLayout.HORIZONTAL);
		authCode2.setGravity(Gravity.CENTER_VERTICAL);
		authCode2.setBackgroundDrawable(DrawableLoader.loadNinePatch(context, "bk_bg.9.png"));
		// Weight 1 stretches the code box across the width the wrap-content send-code button
		// leaves on the same row.
		tempParam.weight = 1;
		authCode2.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
		authCode.addView(authCode2, tempParam);

		ImageView authCodeIco = new ImageView(context);
		authCodeIco.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/auth_ode_ico.png"));
		authCode2.addView(authCodeIco, new LinearLayout.LayoutParams(-2, -2));

		codeInput = new EditText(context);
		this.codeInput.setHint("请输入验证码");
		this.codeInput.requestFocus();
		this.codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.codeInput.setBackgroundDrawable(null);
		tempPram = new LinearLayout.LayoutParams(-1, -2);
		tempPram.weight = 1;
		authCode2.addView(this.codeInput, tempPram);

		sendCodeButton = new Button(context);
		sendCodeButton.setOnClickListener(this);
		sendCodeButton.setGravity(Gravity.CENTER);
		sendCodeButton.setText("获取验证码");
		sendCodeButton.setTextSize(18);
		sendCodeButton.setTextColor(0xff4e4d4d);
		sendCodeButton.setBackgroundDrawable(ToastUtil.getSelector(context, "yanzhengma1.png", "yanzhengma.png"));
		// Ids 30001 and 30002 let this view's click handling tell the send-code button from the
		// verify button.
		sendCodeButton.setId(30001);
		sendCodeButton.setPadding(DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5));
		tempPram = new LinearLayout.LayoutParams(-2, -2);
		sendCodeButton.setOnClickListener(this);
		authCode.addView(sendCodeButton, tempPram);

		tipView = new TextView(context);
		tempPram = new LinearLayout.LayoutParams(-2, -2);
		tempPram.leftMargin = DensityUtil.dpToPx(context, 10);
		frontLayout.addView(tipView, tempPram);

		Button bindButton = new Button(context);
		bindButton.setId(30002);
		bindButton.setText("   验证手机   ");
		bindButton.setGravity(Gravity.CENTER);
		bindButton.setBackgroundDrawable(ToastUtil.getSelector(context, "anniu1.png", "anniu.png"));
		bindButton.setTextSize(22);
		bindButton.setTextColor(0xffffffff);
		bindButton.setOnClickListener(this);
		tempPram = new LinearLayout.LayoutParams(-2, -2);
		tempPram.gravity = Gravity.CENTER_HORIZONTAL;
		// A 20dp top margin, twice the gap used between the rows above.
		tempPram.topMargin = DensityUtil.dpToPx(context, 20);
		frontLayout.addView(bindButton, tempPram);

	}

	@Override
	public void setButtonText(String text) {
		// Changing the label also shrinks the text from the initial 18 to 15, and the smaller size
		// stays after later calls.
		this.sendCodeButton.setText(text);
		this.sendCodeButton.setTextSize(15);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setButtonEnabled(boolean flag) {
		// Only clickability changes. The button stays enabled, and the already-disabled phone
		// field is left untouched.
		this.sendCodeButton.setClickable(flag);
		// Enabling restores the two-image selector; disabling shows one static image with no
		// pressed state.
		if (flag) {
			this.sendCodeButton.setBackgroundDrawable(ToastUtil.getSelector(getContext(), "yanzhengma1.png", "yanzhengma.png"));
		} else {
			this.sendCodeButton.setBackgroundDrawable(DrawableLoader.loadDrawable(getContext(), "solvario_res/yanzhengma1.png"));
		}
	}

	@Override
	public void setHintText(String text) {
		// Sets tipView's hint, which is shown only while tipView has no text of its own.
		this.tipView.setHint(text);
	}
}
