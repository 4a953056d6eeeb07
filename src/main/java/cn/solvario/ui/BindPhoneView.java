/*
 * Builds the phone-binding form. It has a header, a dashed divider, and a fixed-width panel that
 * shows the logged-in account's name and masked password read-only. Below those come a phone field
 * beside a send-code button, a code field, a tip line and a bind button. Account details are
 * copied from CmgeAppService.account once, during buildLayout; with no account the fields stay
 * blank and a toast asks the user to log in again. phoneInput, codeInput, sendCodeButton and
 * tipView are public fields reachable from outside the view. The view itself is the click listener
 * for both buttons, which it tells apart by ids 20001 and 20002. After construction,
 * setButtonText, setButtonEnabled and setHintText relabel and lock the send-code control and
 * change the code field's hint.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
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
 * 绑定手机号码的View
 */
public class BindPhoneView extends BindingPhoneBaseView {

	/**
	 * Copied from CmgeAppService.account in buildLayout and used only to fill the read-only name
	 * and password fields. Both are empty strings when no account exists.
	 */
	private String userName;
	private String password;

	// 屏幕宽度
	protected int screenWidth;
	// 屏幕高度
	protected int screenHeight;

	/**
	 * Builds the whole form at once, so the public input fields and sendCodeButton are non-null
	 * when the constructor returns, before any setter dereferences them.
	 */
	public BindPhoneView(Context context) {
		super(context);
		this.buildLayout(context);
	}

	/**
	 * 手机号码输入框
	 */
	public EditText phoneInput;
	public EditText codeInput;
	/**
	 * 发送验证码按钮
	 */
	public Button sendCodeButton;

	/**
	 * 提示
	 */
	public TextView tipView;

	@Override
	protected void buildLayout(Context context) {
		super.buildLayout(context);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;

		// The panel width is the shorter screen side, so the panel fits in either orientation. For
		// example, 1080x1920 in portrait and 1920x1080 in landscape both give 1080 pixels.
		int panelWidth = screenWidth > screenHeight ? screenHeight : screenWidth;

		this.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/bg_02.jpg"));
		LinearLayout layout1 = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams31 = new LinearLayout.LayoutParams(-1, -2);
		layout1.setPadding(0, DensityUtil.dpToPx(context, 7), 0, DensityUtil.dpToPx(context, 5));
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		layout1.setGravity(Gravity.CENTER);
		contentLayout.addView(layout1, layoutParams31);

		// The values are copied once, and nothing in this class updates the displayed fields
		// afterwards. With no account the layout is still built, with blank name and password
		// fields.
		if (CmgeAppService.account == null) {
			this.userName = "";
			password = "";
			Toast.makeText(context, "请重新登录", 2000).show();
		} else {
			this.userName = CmgeAppService.account.userName;
			password = CmgeAppService.account.password;
		}

		// 绑定手机号的小图标
		ImageView card = new ImageView(context);
		card.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/phone_small.png"));
		LinearLayout.LayoutParams layoutParams21 = new LinearLayout.LayoutParams(-2, -2);
		layoutParams21.leftMargin = DensityUtil.dpToPx(context, 10);
		layout1.addView(card, layoutParams21);

		// 绑定手机字样
		TextView ttv1 = new TextView(context);
		ttv1.setTextSize(18);
		ttv1.setTextColor(0xff383838);
		ttv1.setText("帐号绑定手机");
		LinearLayout.LayoutParams cardLayyout1 = new LinearLayout.LayoutParams(-2, -2);
		cardLayyout1.leftMargin = DensityUtil.dpToPx(context, 10);
		layout1.addView(ttv1, cardLayyout1);

		// 线
		TextView ttv = new TextView(context);

		LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(-1, -2);
		codeParams.rightMargin = DensityUtil.dpToPx(context, 10);
		codeParams.leftMargin = DensityUtil.dpToPx(context, 10);
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.LINE);
		gradientDrawable.setStroke(DensityUtil.dpToPx(context, 1), 0xff8aafd3, DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 2));
		ttv.setBackgroundDrawable(gradientDrawable);
		contentLayout.addView(ttv, codeParams);

		// 10dp converted to pixels once and reused as the top margin between the panel's rows.
		int afw = DensityUtil.dpToPx(context, 10);

		LinearLayout frontLayout = new LinearLayout(context);
		frontLayout.setOrientation(LinearLayout.VERTICAL);
		frontLayout.setPadding(DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10));
		// Uses the fixed pixel width panelWidth rather than MATCH_PARENT, so the panel stays as
		// wide as the shorter screen side even on a wide landscape screen.
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(panelWidth, -2);
		contentLayout.addView(frontLayout, layoutParams3);

		LinearLayout.LayoutParams layoutParam4 = new LinearLayout.LayoutParams(-1, -2);
		LinearLayout userName = new LinearLayout(context);
		userName.setOrientation(LinearLayout.HORIZONTAL);
		userName.setGravity(Gravity.CENTER_VERTICAL);
		// The name row uses a solid fill, while the password, phone and code rows use the
		// bk_bg.9.png nine-patch frame.
		userName.setBackgroundColor(0xff72949d);
		layoutParam4.topMargin = afw;
		userName.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
		frontLayout.addView(userName, layoutParam4);
		ImageView nameIco = new ImageView(context);
		nameIco.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/user_name_ico.png"));
		userName.addView(nameIco, new LinearLayout.LayoutParams(-2, -2));
		EditText userPass = new EditText(context);
		userPass.setBackgroundDrawable(null);
		LinearLayout.LayoutParams nameIcoLayout = new LinearLayout.LayoutParams(-1, -2);
		// The this. prefix is needed because the local LinearLayout named userName hides the
		// String field. Without it, setText would be handed a LinearLayout and would not compile.
		userPass.setText(this.userName);
		userPass.setTextSize(18);
		userPass.setTextColor(Color.WHITE);
		// Not focusable, so tapping the field opens no keyboard and the account name cannot be
		// changed.
		userPass.setFocusable(false);
		userName.addView(userPass, nameIcoLayout);

		LinearLayout userPassword = new LinearLayout(context);
		userPassword.setOrientation(LinearLayout.HORIZONTAL);
		userPassword.setGravity(Gravity.CENTER_VERTICAL);
		userPassword.setBackgroundDrawable(DrawableLoader.loadNinePatch(context, "bk_bg.9.png"));
		LinearLayout.LayoutParams layoutParam5 = new LinearLayout.LayoutParams(-1, -2);
		layoutParam5.topMargin = afw;
		userPassword.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
		frontLayout.addView(userPassword, layoutParam5);
		ImageView nameIco2 = new ImageView(context);
		nameIco2.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/user_pass_ico.png"));
		userPassword.addView(nameIco2, new LinearLayout.LayoutParams(-2, -2));
		EditText userPass2 = new EditText(context);
		userPass2.setBackgroundDrawable(null);
		LinearLayout.LayoutParams passWordLayout = new LinearLayout.LayoutParams(-1, -2);
		userPass2.setText(password);
		userPass2.setTextSize(16);
		userPass2.setTextColor(0xff7e7e7e);
		userPass2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Shows the stored password, masked, in grey in a field that can't take focus or be edited.
		userPass2.setFocusable(false);
		userPassword.addView(userPass2, passWordLayout);

		LinearLayout authCode = new LinearLayout(context);
		authCode.setOrientation(LinearLayout.HORIZONTAL);
		authCode.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams layoutParam42 = new LinearLayout.LayoutParams(-1, -2);
		layoutParam42.topMargin = afw;
		frontLayout.addView(authCode, layoutParam42);

		LinearLayout phoneLayout = new LinearLayout(context);
		phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
		phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
		phoneLayout.setBackgroundDrawable(DrawableLoader.loadNinePatch(context, "bk_bg.9.png"));
		layoutParam5 = new LinearLayout.LayoutParams(-1, -2);
		phoneLayout.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
		// Weight 1 lets the phone box stretch into whatever width the wrap-content send-code
		// button leaves on this row.
		layoutParam5.weight = 1;
		authCode.addView(phoneLayout, layoutParam5);

		ImageView phoneIco = new ImageView(context);
		phoneIco.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/moblie_ico.png"));
		phoneLayout.addView(phoneIco, new LinearLayout.LayoutParams(-2, -2));

		phoneInput = new EditText(context);
		phoneInput.setBackgroundDrawable(null);
		phoneInput.setHint("请输入手机号码");
		phoneInput.setTextSize(16);
		phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		layoutParam5 = new LinearLayout.LayoutParams(-1, -2);
		phoneInput.setSingleLine();

		// TYPE_CLASS_NUMBER brings up a numeric keyboard, and the LengthFilter stops input at 11
		// characters. Longer pasted text is cut down to fit.
		phoneInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		phoneLayout.addView(phoneInput, layoutParam5);

		sendCodeButton = new Button(context);
		sendCodeButton.setOnClickListener(this);

		sendCodeButton.setGravity(Gravity.CENTER);
		sendCodeButton.setPadding(DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5));
		sendCodeButton.setText("获取验证码");
		sendCodeButton.setTextSize(16);
		sendCodeButton.setTextColor(0xff4e4d4d);
		sendCodeButton.setBackgroundDrawable(ToastUtil.getSelector(context, "yanzhengma1.png", "yanzhengma.png"));
		// Ids 20001 and 20002 let the shared listener, this view, tell the send-code and bind
		// buttons apart.
		sendCodeButton.setId(20001);
		layoutParam5 = new LinearLayout.LayoutParams(-2, -2);
		authCode.addView(sendCodeButton, layoutParam5);

		LinearLayout authCode2 = new LinearLayout(context);
		authCode2.setOrientation(LinearLayout.HORIZONTAL);
		authCode2.setGravity(Gravity.CENTER_VERTICAL);
		authCode2.setBackgroundDrawable(DrawableLoader.loadNinePatch(context, "bk_bg.9.png"));
		layoutParam5 = new LinearLayout.LayoutParams(-1, -2);
		layoutParam5.topMargin = afw;
		authCode2.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
		frontLayout.addView(authCode2, layoutParam5);

		ImageView authCodeIco2 = new ImageView(context);
		authCodeIco2.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/auth_ode_ico.png"));
		authCode2.addView(authCodeIco2, new LinearLayout.LayoutParams(-2, -2));

		codeInput = new EditText(context);
		this.codeInput.setHint("请输入短信验证码");
		this.codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.codeInput.setBackgroundDrawable(null);
		layoutParam5 = new LinearLayout.LayoutParams(-1, -2);
		authCode2.addView(this.codeInput, layoutParam5);

		tipView = new TextView(context);
		layoutParam5 = new LinearLayout.LayoutParams(-2, -2);
		layoutParam5.leftMargin = DensityUtil.dpToPx(context, 10);
		// tipView starts empty, and nothing in this class writes text to it after it is added
		// below the code row.
		frontLayout.addView(tipView, layoutParam5);

		Button bindButton = new Button(context);
		bindButton.setOnClickListener(this);
		bindButton.setText("绑   定");
		bindButton.setPadding(DensityUtil.dpToPx(context, 10), 0, DensityUtil.dpToPx(context, 10), 0);
		bindButton.setTextSize(22);
		bindButton.setTextColor(0xffffffff);
		bindButton.setGravity(Gravity.CENTER);
		bindButton.setBackgroundDrawable(ToastUtil.getSelector(context, "anniu1.png", "anniu.png"));
		bindButton.setId(20002);
		layoutParam5 = new LinearLayout.LayoutParams(-2, -2);
		// Centred horizontally inside the vertical panel, because the button only wraps its own
		// text.
		layoutParam5.gravity = Gravity.CENTER_HORIZONTAL;
		frontLayout.addView(bindButton, layoutParam5);
	}

	@Override
	public void setButtonText(String text) {
		// Replaces the send-code label. The text size drops from the initial 16 to 15 and stays
		// there, even if a later call restores the original label.
		this.sendCodeButton.setText(text);
		this.sendCodeButton.setTextSize(15);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setButtonEnabled(boolean flag) {
		this.phoneInput.setEnabled(flag); // 设置电话号码可编辑
		// The phone field is locked together with the button, so the number cannot change while
		// sending is disabled.
		this.sendCodeButton.setEnabled(flag);
		// Enabling restores the two-image selector; disabling sets a single static image, so the
		// button shows no pressed state while off.
		if (flag) {
			this.sendCodeButton.setBackgroundDrawable(ToastUtil.getSelector(getContext(), "yanzhengma1.png", "yanzhengma.png"));
		} else {
			this.sendCodeButton.setBackgroundDrawable(DrawableLoader.loadDrawable(getContext(), "solvario_res/yanzhengma1.png"));
		}
	}

	@Override
	public void setHintText(String text) {
		// Only the hint changes. Text already typed into codeInput stays and keeps the hint hidden
		// until it is cleared.
		this.codeInput.setHint(text);
		this.codeInput.setTextSize(16);
	}
}
