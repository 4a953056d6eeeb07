/*
 * Mirrors a WebView's loading progress on the owning WebPageView's progressBar. Below 100 the bar
 * is shown with the current value; at 100 it becomes INVISIBLE, which keeps its space in the
 * layout.
 */
package cn.solvario.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.solvario.sdk.util.LogUtil;

class ProgressChromeClient extends WebChromeClient {
	
	final WebPageView page;
	
	ProgressChromeClient(WebPageView param) {
		page = param;
	}
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		LogUtil.log("progress" + newProgress);
		if (newProgress < 100) {
			page.progressBar.setVisibility(View.VISIBLE);
			page.progressBar.setProgress(newProgress);
		} else {
			page.progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
