/*
 * A dialog with no title that shows a spinning progress bar next to a text message, which callers
 * set through setMessage after construction.
 */
package cn.solvario.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class LoadingDialog extends Dialog
{
	private LinearLayout container;
	private TextView messageView;

	public LoadingDialog(Context context)
	{
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// requestWindowFeature has to come before setContentView, which runs at the end of the
		// constructor.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		container = new LinearLayout(context);
		LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(localLayoutParams1);
		container.setGravity(17);
		container.setOrientation(0);
		ProgressBar localProgressBar = new ProgressBar(context);
		localProgressBar.setInterpolator(context, android.R.anim.linear_interpolator);
		container.addView(localProgressBar, localLayoutParams1);
		messageView = new TextView(context);
		// Both addView calls get the same LayoutParams object. This right margin of 10 raw pixels,
		// not dp, therefore applies to the progress bar as well.
		localLayoutParams1.rightMargin = 10;
		container.addView(messageView, localLayoutParams1);
		setContentView(container);
	}

	void setMessage(CharSequence message)
	{
		messageView.setText(message);
	}
}
