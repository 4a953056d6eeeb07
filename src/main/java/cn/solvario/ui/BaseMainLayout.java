/*
 * Builds the common full-screen frame for the SDK screens. It is a vertical layout whose height is
 * split by weight into a logo strip, a login panel and a bottom navigation bar, with widths taken
 * from the display. Subclasses fill the protected contentLayout panel once this constructor
 * returns. They load assets from the solvario_res folder through the dp and drawable helpers. The
 * navigation bar holds two image buttons, wired to listeners that are built with this layout as
 * their argument.
 */
package cn.solvario.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;

public class BaseMainLayout extends LinearLayout {
	protected Activity activity;
	/**
	 * Field initializers run before the constructor body, so these listeners already exist when
	 * buildLayout attaches them.
	 */
	private OnClickListener hostlineListener = new CallClickListener(this);
	private OnClickListener updateListener = new DetailLinkClickListener(this);
	private OnClickListener websiteListener = new ExtraLinkClickListener(this);

	/**
	 * Stays null until buildLayout runs in the constructor, so subclasses may only use it after
	 * super returns.
	 */
	protected LinearLayout contentLayout;
	protected int screenWidth;
	protected int screenHeight;

	public BaseMainLayout(Activity activity) {
		super(activity);
		this.activity = activity;
		buildLayout();
	}

	// 顶层界面
	private void buildLayout() {
		// These are raw pixel sizes, read once at construction, so later display changes leave
		// them as they were.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// The multiplication happens before the division. A 1280-pixel-wide screen gives a title
		// width of 1024 and a login panel width of 6400 / 7 = 914.
		int leftWidth = screenWidth * 4 / 5;
		//登陆界面宽度
		int rigthWidth = screenWidth * 5 / 7;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundDrawable(DrawableLoader.loadDrawable(activity, "solvario_res/bg.jpg"));
		// Each child has height 0 and a weight of 0.25, 0.6 or 0.15, which add up to this sum of
		// 1. On a 720-pixel-tall screen they get about 180, 432 and 108 pixels.
		this.setWeightSum(1);

		LinearLayout title = new LinearLayout(activity);
		title.setOrientation(LinearLayout.HORIZONTAL);
		title.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

		LayoutParams titleParam = new LayoutParams(leftWidth,
				0);
		titleParam.weight = 0.25f;
		this.addView(title, titleParam);
		//标题
		ImageView logo = new ImageView(activity);
		logo.setImageDrawable(DrawableLoader.loadDrawable(activity, "solvario_res/logo.png"));
		title.addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		// 登录部分-
		LinearLayout content = new LinearLayout(activity);
		LayoutParams contentParam = new LayoutParams(rigthWidth,
				0);
		contentParam.weight = 0.6f;
		this.addView(content, contentParam);
		content.setGravity(Gravity.RIGHT);

		contentLayout = new LinearLayout(activity);
		contentLayout.setBackgroundDrawable(loadDrawable("heibg_03.png"));
		content.addView(contentLayout);

		contentLayout.setPadding(dpToPx(8), dpToPx(10), dpToPx(8), dpToPx(25));
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		// 底层导航
		RelativeLayout navigate = new RelativeLayout(activity);
		navigate.setGravity(Gravity.BOTTOM);
		// A RelativeLayout lets the two buttons pin to opposite edges of the bar, each kept 5 dp
		// from its edge.
		LayoutParams naviParam=new LayoutParams(LayoutParams.FILL_PARENT, 0);
		naviParam.weight=0.15f;
		this.addView(navigate, naviParam);
		// 客服热线
		Button btn = new Button(activity);
		btn.setBackgroundDrawable(DrawableLoader.loadDrawable(activity, "solvario_res/hostline.png"));
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		para.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		para.leftMargin = DensityUtil.dpToPx(activity, 5);
		navigate.addView(btn, para);
		btn.setOnClickListener(hostlineListener);
		// 游戏网站
		Button website = new Button(activity);
		RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightParam.rightMargin = DensityUtil.dpToPx(activity, 5);
		website.setBackgroundDrawable(DrawableLoader.loadDrawable(activity, "solvario_res/game_website.png"));
		navigate.addView(website, rightParam);
		website.setOnClickListener(websiteListener);
	}

	void showToast(String toast) {
		// Null and empty text both fall back to a fixed default message, so callers may pass
		// either.
		if (toast == null || "".equals(toast)) {
			toast = "网站正在升级中，敬请关注...";
		}
		Toast.makeText(activity, toast, 2000).show();
	}

	protected int dpToPx(int dp) {
		return DensityUtil.dpToPx(activity, dp);
	}

	/**
	 * File names are relative to the solvario_res folder.
	 */
	protected Drawable loadDrawable(String fileName) {
		// Adds the folder prefix, so loadDrawable("wenbk.png") asks DrawableLoader for
		// solvario_res/wenbk.png.
		return DrawableLoader.loadDrawable(activity, "solvario_res/" + fileName);
	}

	/**
	 * Entries are matched in the order they are added. Pressed and selected therefore come before
	 * enabled; otherwise a pressed enabled button would match the enabled entry and never show the
	 * pressed image.
	 */
	protected StateListDrawable loadStateDrawable(String pressedDrawable,
			String defaultDrawable) {
		StateListDrawable statelistDrawable = new StateListDrawable();
		statelistDrawable.addState(
				new int[] { android.R.attr.state_pressed }, loadDrawable(pressedDrawable));
		statelistDrawable.addState(
				new int[] { android.R.attr.state_selected }, loadDrawable(pressedDrawable));
		statelistDrawable.addState(
				new int[] { android.R.attr.state_enabled }, loadDrawable(defaultDrawable));
		return statelistDrawable;
	}

}
