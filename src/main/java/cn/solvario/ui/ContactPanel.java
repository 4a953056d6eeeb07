package cn.solvario.ui;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvario.sdk.CmgeAppService;
import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.ToastUtil;

public class ContactPanel extends LinearLayout implements View.OnClickListener {

	/**
	 * Slogan text; like the other view fields, it is assigned once in the constructor.
	 */
	private TextView sloganView;

	private TextView phoneView;

	private TextView nameView;

	private TextView qqView;

	private TextView copyrightView;

	public ContactPanel(Activity activity) {
		super(activity);
		// 1 is LinearLayout.VERTICAL: header above, scroll area below.
		setOrientation(1);
		setBackgroundDrawable(DrawableLoader.loadDrawable(activity,
				"solvario_res/bg_02.jpg"));
		RelativeLayout header = new RelativeLayout(activity);
		header.setPadding(0, DensityUtil.dpToPx(activity, 10), 0,
				DensityUtil.dpToPx(activity, 10));
		LinearLayout wap = new LinearLayout(activity);
		wap.setGravity(Gravity.CENTER);
		wap.setPadding(0, DensityUtil.dpToPx(activity, 10), 0,
				DensityUtil.dpToPx(activity, 10));

		header.setId(2);

		header.setBackgroundDrawable(DrawableLoader.loadNinePatch(activity,
				"header_bg.9.png"));
		// The header is added first to this vertical layout, so it sits above the scroll area.
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(header, headerParams);

		LinearLayout px = new LinearLayout(activity);
		px.setGravity(Gravity.CENTER);

		ImageView img = new ImageView(activity);

		img.setBackgroundDrawable(DrawableLoader.loadDrawable(activity,
				"solvario_res/cmge_logo.png"));

		// Unqualified LayoutParams resolves to LinearLayout.LayoutParams, inherited through the
		// superclass.
		LayoutParams bitParams = new LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		bitParams.bottomMargin = DensityUtil.dpToPx(activity, 2);
		px.addView(img, bitParams);

		wap.addView(px);

		RelativeLayout.LayoutParams wapParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centers the logo in the header, while the back image is pinned to the left edge below.
		wapParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		wapParams.bottomMargin = DensityUtil.dpToPx(activity, 20);
		header.addView(wap, wapParams);

		ImageView exit = new ImageView(activity);
		RelativeLayout.LayoutParams exitParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Two images for the back button, combined by ToastUtil.getSelector into one drawable.
		exit.setImageDrawable(ToastUtil.getSelector(activity, "fanhui2_03.png",
				"fanhui_03.png"));

		exitParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		exitParams.leftMargin = DensityUtil.dpToPx(activity, 15);
		exitParams.bottomMargin = DensityUtil.dpToPx(activity, 5);
		exitParams.topMargin = DensityUtil.dpToPx(activity, 8);
		// Id 15 lets the external listener recognise the back button, since onClick passes the
		// clicked view through unchanged.
		exit.setId(15);
		exit.setOnClickListener(this);
		header.addView(exit, exitParams);

		// ScrollView takes one direct child, so all body content goes into llMain; the header
		// stays outside and does not scroll.
		ScrollView mainScroll = new ScrollView(activity);
		LinearLayout llMain = new LinearLayout(activity);

		llMain.setOrientation(1);
		llMain.setPadding(0, 0, 0, DensityUtil.dpToPx(activity, 20));
		mainScroll.addView(llMain);
		addView(mainScroll);

		LinearLayout ll11 = new LinearLayout(activity);
		LayoutParams par9 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		ll11.setPadding(0, DensityUtil.dpToPx(activity, 7), 0,
				DensityUtil.dpToPx(activity, 5));
		// 0 is horizontal: icon and the "联系我们" title sit side by side, centered.
		ll11.setOrientation(0);
		ll11.setGravity(Gravity.CENTER);
		llMain.addView(ll11, par9);

		ImageView image = new ImageView(activity);
		image.setBackgroundDrawable(DrawableLoader.loadDrawable(activity,
				"solvario_res/people_06.png"));
		LinearLayout.LayoutParams parm010 = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		parm010.leftMargin = DensityUtil.dpToPx(activity, 10);
		ll11.addView(image, parm010);

		TextView txt = new TextView(activity);
		txt.setTextSize(18);
		txt.setTextColor(0xFF383838);
		txt.setText("联系我们");
		LinearLayout.LayoutParams par10 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		par10.leftMargin = DensityUtil.dpToPx(activity, 10);
		ll11.addView(txt, par10);

		// Textless view whose background draws the divider line under the title row.
		TextView weizhi = new TextView(activity);
		LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		Params.rightMargin = DensityUtil.dpToPx(activity, 10);
		Params.leftMargin = DensityUtil.dpToPx(activity, 10);
		GradientDrawable drawables = new GradientDrawable();
		drawables.setShape(GradientDrawable.LINE);
		// Dashed stroke: 1dp thick, dashes 5dp long with 2dp gaps, in 0xFF8AAFD3.
		drawables.setStroke(DensityUtil.dpToPx(activity, 1), 0xFF8AAFD3,
				DensityUtil.dpToPx(activity, 5), DensityUtil.dpToPx(activity, 2));
		weizhi.setBackgroundDrawable(drawables);
		llMain.addView(weizhi, Params);

		LinearLayout addageleftLayout = new LinearLayout(activity);
		addageleftLayout.setPadding(DensityUtil.dpToPx(activity, 2),
				DensityUtil.dpToPx(activity, 30), 0, 0);
		addageleftLayout.setOrientation(1);

		LinearLayout addageleftLayout7 = new LinearLayout(activity);
		addageleftLayout7.setOrientation(1);
		// Nine-patch card background for the four info rows added below.
		addageleftLayout7.setBackgroundDrawable(DrawableLoader.loadNinePatch(activity,
				"bg_03.png"));
		addageleftLayout7.setPadding(DensityUtil.dpToPx(activity, 2),
				DensityUtil.dpToPx(activity, 20), 0, 0);

		// One LayoutParams instance with 3dp side margins is reused for every card row and for
		// addageleftLayout itself, so editing it changes all of them.
		Params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		Params.rightMargin = DensityUtil.dpToPx(activity, 3);
		Params.leftMargin = DensityUtil.dpToPx(activity, 3);

		addageleftLayout.addView(addageleftLayout7, Params);

		LinearLayout addageleftLayout11 = new LinearLayout(activity);
		addageleftLayout11.setPadding(0, DensityUtil.dpToPx(activity, 10), 0, 0);
		addageleftLayout11.setOrientation(0);

		sloganView = new TextView(activity);
		sloganView.setTextColor(0xFF3F3F3F);
		sloganView.setText("示例工作室将为您提供最好玩的游戏、最热诚的服务。");
		sloganView.setTextSize(16);
		sloganView.setPadding(DensityUtil.dpToPx(activity, 15), 0, 0, 0);
		addageleftLayout11.addView(sloganView);

		addageleftLayout7.addView(addageleftLayout11, Params);

		LinearLayout addageleftLayout8 = new LinearLayout(activity);
		addageleftLayout8.setPadding(0, DensityUtil.dpToPx(activity, 10), 0, 0);
		addageleftLayout8.setOrientation(0);

		phoneView = new TextView(activity);
		phoneView.setTextColor(0xFF3F3F3F);
		phoneView.setPadding(DensityUtil.dpToPx(activity, 15), 0, 0, 0);
		phoneView.setText("客服电话:");
		phoneView.setTextSize(16);
		addageleftLayout8.addView(phoneView);

		nameView = new TextView(activity);
		// Phone-number linkify turns the configured number into a tappable link.
		nameView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
		nameView.setSingleLine(true);
		// With no account, config is not read at all: the phone stays blank and a long toast
		// (duration 1 is LENGTH_LONG) asks the user to log in again.
		if (CmgeAppService.account == null) {
			nameView.setText("");
			Toast.makeText(activity, "请重新登录", 1).show();
		} else {
			nameView.setText(CmgeAppService.config.phone);
		}
		nameView.setTextColor(0xFF3F3F3F);
		nameView.setTextSize(16);
		addageleftLayout8.addView(nameView);
		addageleftLayout7.addView(addageleftLayout8, Params);

		LinearLayout addageleftLayout9 = new LinearLayout(activity);
		addageleftLayout9.setOrientation(0);
		addageleftLayout9.setPadding(0, DensityUtil.dpToPx(activity, 10), 0, 0);
		TextView qq = new TextView(activity);
		qq.setTextColor(0xFF3F3F3F);
		qq.setText("客服 Q Q:");
		qq.setPadding(DensityUtil.dpToPx(activity, 15), 0, 0, 0);
		qq.setTextSize(16);
		addageleftLayout9.addView(qq);

		qqView = new TextView(activity);
		qqView.setSingleLine(true);
		// Same null check as the phone row, but without a second toast.
		if (CmgeAppService.account == null) {
			qqView.setText("");
		} else {
			// Leading space separates the number from the "客服 Q Q:" label.
			qqView.setText(" " + CmgeAppService.config.qq);
		}
		qqView.setTextColor(0xFF3F3F3F);
		qqView.setTextSize(16);
		// Overrides the grey set two lines above, so the QQ number shows in 0xFF5251F7.
		qqView.setTextColor(0xFF5251F7);
		addageleftLayout9.addView(qqView);

		addageleftLayout7.addView(addageleftLayout9, Params);

		LinearLayout rightCopyright = new LinearLayout(activity);
		rightCopyright.setPadding(0, DensityUtil.dpToPx(activity, 10), 0,
				DensityUtil.dpToPx(activity, 20));
		rightCopyright.setOrientation(0);
		copyrightView = new TextView(activity);
		copyrightView.setPadding(DensityUtil.dpToPx(activity, 15), 0, 0, 0);
		copyrightView.setText("示例工作室   版权所有");
		copyrightView.setTextColor(0xFF838383);
		copyrightView.setTextSize(16);
		rightCopyright.addView(copyrightView);

		addageleftLayout7.addView(rightCopyright, Params);

		// The card wrapper goes last in llMain, after the title row and divider, with 30dp top
		// padding above the card.
		llMain.addView(addageleftLayout, Params);
	}

	/**
	 * Receiver for back-button clicks; while it is null, clicks are ignored.
	 */
	public OnClickListener clickListener;

	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Forwards the clicked view as is, so the receiver can check its id.
	 */
	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onClick(v);
		}
	}
}
