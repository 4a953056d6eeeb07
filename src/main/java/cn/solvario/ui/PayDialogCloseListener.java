/*
 * Closes the payment notice, then finishes its host activity unless the dialog holds no activity.
 */
package cn.solvario.ui;

import android.view.View;

class PayDialogCloseListener implements View.OnClickListener
{
	final PayProcessingDialog dialog;

	PayDialogCloseListener(PayProcessingDialog paramPayProcessingDialog)
	{
		this.dialog = paramPayProcessingDialog;
	}

	public void onClick(View paramView)
	{
		this.dialog.cancel();
		if (this.dialog.activity != null)
			this.dialog.activity.finish();
	}
}
