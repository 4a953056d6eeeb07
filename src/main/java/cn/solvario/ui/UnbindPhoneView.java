/*
 * Builds the unbind-phone screen on the base binding-phone layout. It has a header icon and title,
 * a dashed divider, a bound-account line, a fixed tip, the bound number shown read-only, an SMS
 * code field with a get-code button, a hint line, and keep and unbind buttons. Account data is
 * read once from CmgeAppService.account during the build; if there is no account, the fields are
 * empty and a re-login toast appears. All three buttons use this view as their click listener and
 * are told apart by ids 50001 to 50003 in the inherited onClick. The public setters let shared
 * code drive the code button, the hint and the account line.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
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

public class UnbindPhoneView extends BindingPhoneBaseView {
	// 用户id
	private String userId;
	// 用户名称
	private String userName;
	// 原始手机号码
	private String oldPhoneNum;
	// 屏幕宽度
	protected int screenWidth;
	// 屏幕高度
	protected int screenHeight;

	public Button codeButton;
	public TextView hintView;
	public TextView phoneEdit;
	public EditText codeEdit;
	public TextView bindInfoText;

	public UnbindPhoneView(Context context) {
		super(context);
		// Building in the constructor means every public view field is assigned by the time the
		// constructor returns.
		buildLayout(context);
	}

	@Override
	protected void buildLayout(Context context) {
		// The base layout must be built first, because each block below is appended to the
		// inherited contentLayout, in the order of these addView calls.
		super.buildLayout(context);
		// 获取当前屏幕宽高
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// 取宽高中较小值作为弹窗宽度
		int blockWidth = screenWidth > screenHeight ? screenHeight : screenWidth;
		// 设置弹窗背景
		this.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/bg_02.jpg"));

		// ------------------------顶部块布局--------------------
		LinearLayout topBlock = new LinearLayout(context);
		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 7dp of top padding and 5dp of bottom padding frame the header row.
		topBlock.setPadding(0, DensityUtil.dpToPx(
				context, 7), 0, DensityUtil
				.dpToPx(context, 5));
		topBlock.setOrientation(LinearLayout.HORIZONTAL);
		topBlock.setGravity(Gravity.CENTER);
		contentLayout.addView(topBlock, topParams);
		// 获取帐号id和名称
		if (CmgeAppService.account == null) {
			// 如果session过期，则提示重新登录
			userId = "";
			// oldPhoneNum is not assigned on this branch and stays null, which phoneEdit later
			// shows as an empty field.
			userName = "";
			Toast.makeText(context, "请重新登录", 2000).show();
		} else {
			userId = CmgeAppService.account.userId;
			userName = CmgeAppService.account.userName;
			// These values are read only here, at build time; later changes to the account object
			// do not reach phoneEdit.
			oldPhoneNum=CmgeAppService.account.phone;
		}
		// ico
		ImageView iv = new ImageView(context);
		iv.setBackgroundDrawable(DrawableLoader.loadDrawable(context,"solvario_res/suosuo_03.png"));
		LinearLayout.LayoutParams iv_params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iv_params.leftMargin = DensityUtil.dpToPx(context, 10);
		topBlock.addView(iv, iv_params);
		// 提示文本"解除绑定手机"
		TextView heaher_hint = new TextView(context);
		heaher_hint.setTextSize(18);
		heaher_hint.setTextColor(Color.parseColor("#383838"));
		heaher_hint.setText("解除绑定手机");
		LinearLayout.LayoutParams heaher_hint_params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		heaher_hint_params.leftMargin = DensityUtil.dpToPx(context, 10);
		topBlock.addView(heaher_hint, heaher_hint_params);

		// 分割线
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tv_params.rightMargin = DensityUtil.dpToPx(context, 10);
		tv_params.leftMargin = DensityUtil.dpToPx(context, 10);
		GradientDrawable lineDrawable = new GradientDrawable();
		// LINE shape with a 1dp stroke in 0xff8aafd3, drawn as 5dp dashes with 2dp gaps. The empty
		// TextView only carries the line, inset 10dp on each side.
		lineDrawable.setShape(GradientDrawable.LINE);
		lineDrawable.setStroke(DensityUtil.dpToPx(context, 1),
				0xff8aafd3, DensityUtil.dpToPx(context, 5),
				DensityUtil.dpToPx(context, 2));
		tv.setBackgroundDrawable(lineDrawable);
		contentLayout.addView(tv, tv_params);

		// This row is centred horizontally so the account sentence from setBindInfo sits in the
		// middle of the screen.
		LinearLayout linear_Info = new LinearLayout(context);
		linear_Info.setOrientation(LinearLayout.HORIZONTAL);
		linear_Info.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams lp_linear_Info = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(linear_Info, lp_linear_Info);

		// Stays empty until setBindInfo supplies the account name and bound number.
		bindInfoText = new TextView(context);
		bindInfoText.setTextSize(18);
		LinearLayout.LayoutParams lp_linear_Info1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The 10dp margins on each side keep the text away from the screen edges when it wraps.
		lp_linear_Info1.leftMargin = DensityUtil.dpToPx(context, 10);
		lp_linear_Info1.rightMargin = DensityUtil.dpToPx(context, 10);
		linear_Info.addView(bindInfoText, lp_linear_Info1);

		/*------------绑定手机详细信息------------------------------*/
		LinearLayout linear_bindInfo = new LinearLayout(context);
		linear_bindInfo.setOrientation(LinearLayout.HORIZONTAL);
		linear_bindInfo.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams lp_linear_bindInfo = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(linear_bindInfo, lp_linear_bindInfo);
		// 提示文本
		TextView bindInfo = new TextView(context);
		// Fixed tip text that is not changed after the build.
		bindInfo.setText("绑定手机保障账号安全，享受更多贴心服务");
		bindInfo.setTextSize(18);
		LinearLayout.LayoutParams lp_bindInfo = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_bindInfo.leftMargin = DensityUtil.dpToPx(context, 10);
		lp_bindInfo.rightMargin = DensityUtil.dpToPx(context, 10);
		linear_bindInfo.addView(bindInfo, lp_bindInfo);

		/*------------中部输入内容布局--------------*/
		// 总体布局
		LinearLayout linear_input = new LinearLayout(context);
		linear_input.setOrientation(LinearLayout.VERTICAL);
		// 10dp padding on every side surrounds the phone, code and button rows.
		linear_input.setPadding(DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10));
		// The width is the blockWidth computed above, in pixels, not MATCH_PARENT, so the input
		// area is never wider than the shorter screen side.
		LinearLayout.LayoutParams lp_linear_input = new LinearLayout.LayoutParams(blockWidth, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(linear_input, lp_linear_input);

		/*---------------------------------------------------------------------*/
		LinearLayout linear_input_phone = new LinearLayout(context);
		linear_input_phone.setOrientation(LinearLayout.HORIZONTAL);
		linear_input_phone.setGravity(Gravity.CENTER_VERTICAL);
		// This nine-patch name has no solvario_res/ prefix, unlike the paths given to
		// loadDrawable.
		linear_input_phone.setBackgroundDrawable(DrawableLoader.loadNinePatch(context,"bk_bg.9.png"));
		LinearLayout.LayoutParams lp_linear_input_phone = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The phone row sits 3dp below the top of the input block and is indented 10dp inside its
		// frame.
		lp_linear_input_phone.topMargin = DensityUtil.dpToPx(context, 3);
		linear_input_phone.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);

		linear_input.addView(linear_input_phone, lp_linear_input_phone);
		// 手机icon
		ImageView iv_phone = new ImageView(context);
		iv_phone.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/moblie_ico.png"));
		LinearLayout.LayoutParams lp_iv_phone = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linear_input_phone.addView(iv_phone, lp_iv_phone);
		// 手机号码编辑框
		phoneEdit = new EditText(context);
		// A null background removes the EditText's own frame, so only the nine-patch around the
		// row shows.
		phoneEdit.setBackgroundDrawable(null);
		// Shows the bound number read above; on the no-account branch this is null and the field
		// is empty.
		phoneEdit.setText(oldPhoneNum);
		// Starts disabled so the bound number cannot be edited. setButtonEnabled keeps it
		// disabled.
		phoneEdit.setEnabled(false);
		LinearLayout.LayoutParams lp_email_edit = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		phoneEdit.setSingleLine();
		linear_input_phone.addView(phoneEdit, lp_email_edit);
		/*--------------短信验证码-------------------------------------------*/
		LinearLayout linear_authcode = new LinearLayout(context);
		linear_authcode.setOrientation(LinearLayout.HORIZONTAL);
		linear_authcode.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams lp_linear_authcode = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 10dp of space separates the code row from the phone row.
		lp_linear_authcode.topMargin = DensityUtil.dpToPx(context, 10);
		linear_input.addView(linear_authcode, lp_linear_authcode);
		// 输入短信验证码框布局
		LinearLayout linear_authcode_edit = new LinearLayout(context);
		linear_authcode_edit.setOrientation(LinearLayout.HORIZONTAL);
		linear_authcode_edit.setGravity(Gravity.CENTER_VERTICAL);
		linear_authcode_edit.setBackgroundDrawable(DrawableLoader.loadNinePatch(context,"bk_bg.9.png"));
		LinearLayout.LayoutParams lp_linear_authcode_edit = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		linear_authcode_edit.setPadding(DensityUtil.dpToPx(context, 10), 0, 0,0);
		// Weight 1 lets the code field take the row's width left over after the get-code button.
		lp_linear_authcode_edit.weight = 1;
		linear_authcode.addView(linear_authcode_edit, lp_linear_authcode_edit);
		// 验证码icon
		ImageView iv_authcode = new ImageView(context);
		iv_authcode.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/auth_ode_ico.png"));
		LinearLayout.LayoutParams lp_iv_authcode = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linear_authcode_edit.addView(iv_authcode, lp_iv_authcode);
		// 输入框
		codeEdit = new EditText(context);
		codeEdit.setHint("请输入短信验证码");// 设置提示语
		// TYPE_CLASS_NUMBER brings up a numeric keyboard for the SMS code.
		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);// 数字
		codeEdit.setBackgroundDrawable(null);
		LinearLayout.LayoutParams lp_authcode_edit = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		linear_authcode_edit.addView(codeEdit, lp_authcode_edit);
		// 创建获取验证码按钮
		codeButton = new Button(context);
		// This view is the listener; id 50003 set below identifies this button in the inherited
		// onClick.
		codeButton.setOnClickListener(this);
		codeButton.setGravity(Gravity.CENTER);
		// 5dp padding on every side keeps the label clear of the button image edges.
		codeButton.setPadding(DensityUtil.dpToPx(context, 5),
				DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5),
				DensityUtil.dpToPx(context, 5));
		codeButton.setText("获取验证码");
		codeButton.setTextSize(16);
		codeButton.setTextColor(0xff4e4d4d);
		// getSelector gets yanzhengma1.png first and yanzhengma.png second, the same pair
		// setButtonEnabled uses when the button is enabled.
		codeButton.setBackgroundDrawable(ToastUtil.getSelector(context,
				"yanzhengma1.png", "yanzhengma.png"));
		codeButton.setId(50003);
		LinearLayout.LayoutParams lp_authcode_button = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linear_authcode.addView(codeButton, lp_authcode_button);

		hintView = new TextView(context);
		LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The hint line is indented 10dp to line up with the framed rows above it.
		errorParams.leftMargin = DensityUtil.dpToPx(context, 10);
		linear_input.addView(hintView, errorParams);

		LinearLayout linear_button = new LinearLayout(context);
		linear_button.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp_linear_button = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 5dp of space separates the button row from the hint line.
		lp_linear_button.topMargin = DensityUtil.dpToPx(context, 5);
		linear_input.addView(linear_button, lp_linear_button);

		// 暂不解除绑定
		LinearLayout linear_laterBind = new LinearLayout(context);
		linear_laterBind.setOrientation(LinearLayout.HORIZONTAL);
		linear_laterBind.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp_linear_laterBind = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Both button wrappers have weight 1, so the row is split into equal halves with a button
		// centred in each.
		lp_linear_laterBind.weight = 1;
		Button laterBind = new Button(context);
		// Id 50002 marks the keep-binding button for the shared click handler.
		laterBind.setId(50002);
		laterBind.setSingleLine(true);
		laterBind.setGravity(Gravity.CENTER);
		laterBind.setTextColor(Color.WHITE);
		laterBind.setText("暂不解除");
		laterBind.setTextSize(20);
		laterBind.setOnClickListener(this);
		// Wrap-content params keep the button at its own size inside the weighted half, instead of
		// stretching it.
		linear_laterBind.addView(laterBind, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linear_button.addView(linear_laterBind, lp_linear_laterBind);
		laterBind.setBackgroundDrawable(ToastUtil.getSelector(context,
				"sure2.png", "sure1.png"));

		// 解除绑定
		LinearLayout linear_bind = new LinearLayout(context);
		linear_bind.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp_linear_bind = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp_linear_bind.weight = 1;
		// The unbind button, id 50001, uses dark blue text over its selector image.
		Button btn_bindButton = new Button(context);
		btn_bindButton.setText("解除绑定");
		btn_bindButton.setGravity(Gravity.CENTER);
		btn_bindButton.setTextSize(20);
		btn_bindButton.setTextColor(Color.parseColor("#2a536f"));
		btn_bindButton.setOnClickListener(this);
		btn_bindButton.setId(50001);
		btn_bindButton.setBackgroundDrawable(ToastUtil.getSelector(
				context, "cancel2.png", "cancel1.png"));
		linear_bind.addView(btn_bindButton, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linear_button.addView(linear_bind, lp_linear_bind);
	}

	/**
	 * Replaces the code button's label and drops its text size from the 16sp set in the build to
	 * 15sp.
	 */
	@Override
	public void setButtonText(String text) {
		codeButton.setText(text);
		codeButton.setTextSize(15);
	}

	public void setBindInfo(String name, String account) {
		// Builds grey label spans and #FF5E66 value spans around name and account, passes them
		// through ToastUtil.wrapHtml and then Html.fromHtml, and shows the styled result.
		bindInfoText.setText(Html.fromHtml(ToastUtil.wrapHtml(
				"<font color='#525252'>您的帐号</font><font color='#FF5E66'>" + name
						+ "</font><font color='#525252'>绑定手机为 </font><font color='#FF5E66'>"+account+" </font>")));
	}

	/**
	 * When enabled, the code button gets a pressed/normal selector. When disabled, it is pinned to
	 * the single yanzhengma1.png image. phoneEdit stays disabled either way.
	 */
	@Override
	public void setButtonEnabled(boolean enabled) {
		// 设置是否可以编辑
		phoneEdit.setEnabled(false);
		// 设置是否可点击
		codeButton.setEnabled(enabled);
		if (enabled) {
			codeButton.setBackgroundDrawable(ToastUtil.getSelector(getContext(),"yanzhengma1.png","yanzhengma.png"));
		} else {
			codeButton.setBackgroundDrawable(DrawableLoader.loadDrawable(getContext(),"solvario_res/yanzhengma1.png"));
		}
	}

	@Override
	public void setHintText(String text) {
		// Sets the hint, not the text, so the message shows only while hintView has no text.
		// Nothing in this class sets that text.
		hintView.setHint(text);
	}

}
