/*
 * On a tap in the picker grid, stores the position on the dialog and closes it. It then copies the
 * tapped item's text into the view the dialog was opened for.
 */
package cn.solvario.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class GridItemClickListener
		implements AdapterView.OnItemClickListener
{
	final GridPickerDialog dialog;
	final View targetView;

	GridItemClickListener(GridPickerDialog paramGridPickerDialog, View paramView)
	{
		this.dialog = paramGridPickerDialog;
		this.targetView = paramView;
	}

	public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
	{
		this.dialog.selectedIndex = paramInt;
		this.dialog.dismiss();

		// targetView must be a TextView or the cast throws; a null item throws on toString.
		Object o = paramAdapterView.getAdapter().getItem(paramInt);
		((TextView)this.targetView).setText(o.toString());
	}
}
