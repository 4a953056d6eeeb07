/*
 * Lays out the payment screens as one vertical column: a background image, a header bar, then
 * contentPanel taking the rest. The constructor only stores the activity; nothing is built until a
 * subclass calls initView, so contentPanel stays null before that call and must not be used
 * earlier. Each subclass then fills contentPanel and reports what it gathered through getPayInfo.
 */
package cn.solvario.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solvario.sdk.network.PayInfo;
import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.ToastUtil;

/**
 * Frame of the payment screens: a header with a back arrow (id 15, the activity's back) and the
 * title "充值中心", over contentPanel, which subclasses fill in initView.
 */
public abstract class BasePayView extends LinearLayout {

	/**
	 * The activity given to the constructor, kept for subclasses that need a Context.
	 */
	protected Context context;
	/**
	 * Null until initView runs; subclasses add their own views here.
	 */
	protected LinearLayout contentPanel;

	public BasePayView(Activity activity) {
		super(activity);
		this.context = activity;
	}

	/**
	 * What this screen has gathered for the payment, or null when it gathers nothing.
	 */
	public abstract PayInfo getPayInfo();

	protected void initView(final Activity activity) {
		setOrientation(LinearLayout.VERTICAL);
		// loadDrawable returns null for a missing or undecodable asset, which leaves the screen
		// with no background instead of failing.
		setBackgroundDrawable(DrawableLoader.loadDrawable(activity, "solvario_res/bg_02.jpg"));

		RelativeLayout header = new RelativeLayout(activity);
		// A bare file name; loadNinePatch adds the solvario_res/ folder, and the black frame
		// pixels on the right and bottom edges become the header's padding.
		header.setBackgroundDrawable(DrawableLoader.loadNinePatch(activity, "header_bg.9.png"));
		addView(header, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		TextView title = new TextView(activity);
		title.setText("充值中心");
		title.setTextSize(22);
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		header.addView(title, titleParams);

		// Added after the title, so where the two overlap the arrow is drawn above it.
		ImageView back = new ImageView(activity);
		back.setId(15);
		// Pressed or selected shows fanhui2_03.png, every other state fanhui_03.png.
		back.setImageDrawable(ToastUtil.getSelector(activity, "fanhui2_03.png", "fanhui_03.png"));
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				activity.onBackPressed();
			}
		});
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Rounded to whole pixels, e.g. 15 dp at density 1.5 gives (int)(22.5 + 0.5) = 23 px.
		backParams.leftMargin = DensityUtil.dpToPx(activity, 15);
		header.addView(back, backParams);

		contentPanel = new LinearLayout(activity);
		contentPanel.setOrientation(LinearLayout.VERTICAL);
		// The header only wraps its content, so this panel gets the height left below it.
		addView(contentPanel, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
}
