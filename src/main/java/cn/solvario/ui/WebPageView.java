/*
 * Lays out three rows top to bottom: a header with a centred logo and a left back arrow, a 3 dp
 * horizontal progress bar, and a WebView that takes all remaining height. JavaScript is on, and
 * the page at the given url starts loading as soon as the view is built. This view listens to the
 * back arrow itself: it steps back through the page history, and only at the first page does it
 * pass the click to the listener set by setClickListener.
 */
package cn.solvario.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.ToastUtil;

/**
 * A web page inside the SDK's screens: a header with a back arrow (id 15, sent to the click
 * listener), a thin progress bar, and the page, whose links open in place.
 */
public class WebPageView extends LinearLayout implements View.OnClickListener {

	/**
	 * Left package-visible. It is horizontal with a maximum of 100, so a percentage can be set on
	 * it directly.
	 */
	ProgressBar progressBar;
	private final WebView webView;
	/**
	 * Stays null until setClickListener is called; while it is null, a back click on the first
	 * page does nothing.
	 */
	private OnClickListener clickListener;

	public WebPageView(Activity activity, String url) {
		super(activity);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);

		RelativeLayout header = new RelativeLayout(activity);
		header.setBackgroundDrawable(DrawableLoader.loadNinePatch(activity, "header_bg.9.png"));
		ImageView logo = new ImageView(activity);
		logo.setImageDrawable(DrawableLoader.loadDrawable(activity, "solvario_res/cmge_logo.png"));
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		header.addView(logo, logoParams);
		ImageView back = new ImageView(activity);
		// The id lets a shared listener tell this arrow's click from others.
		back.setId(15);
		back.setImageDrawable(ToastUtil.getSelector(activity, "fanhui2_03.png", "fanhui_03.png"));
		back.setOnClickListener(this);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backParams.leftMargin = DensityUtil.dpToPx(activity, 15);
		header.addView(back, backParams);
		addView(header, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		addView(progressBar, new LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dpToPx(activity, 3)));

		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a plain WebViewClient, links load inside this WebView instead of being handed to an
		// outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient(this));
		// A height of 0 with a weight of 1 gives the page all the height the header and the bar
		// leave free.
		LayoutParams webParams = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		webParams.weight = 1;
		webParams.gravity = Gravity.CENTER;
		addView(webView, webParams);
		webView.loadUrl(url);
	}

	public void setClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * The back arrow goes back in the page's history first; at its start the click goes to the
	 * listener, which closes the page.
	 */
	@Override
	public void onClick(View v) {
		// Page history comes first, so the listener receives the click only once there is nothing
		// left to go back to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else if (clickListener != null) {
			clickListener.onClick(v);
		}
	}
}
