/*
 * A borderless, untitled dialog whose only content is an indeterminate spinner on a transparent
 * window.
 */
package cn.solvario.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class LoadingDialog2 extends Dialog
{
	public LoadingDialog2(Context ctx)
	{
		super(ctx);
		// Colour 0 is fully transparent, so only the spinner shows, with no dialog frame.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// requestWindowFeature must come before setContentView, or the window rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(ctx);
		ProgressBar progressBar = new ProgressBar(ctx);
		layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.setContentView(layout);
	}
}
