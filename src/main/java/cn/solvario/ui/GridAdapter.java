/*
 * Feeds the picker dialog's grid one GridCellView per list entry, reusing recycled cells and
 * writing each entry into the cell's amount label.
 */
package cn.solvario.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

class GridAdapter extends BaseAdapter
{
	final GridPickerDialog dialog;
	private List items;

	public GridAdapter(GridPickerDialog paramGridPickerDialog, List paramList)
	{
		super();
		this.dialog = paramGridPickerDialog;
		this.items = paramList;
	}

	public int getCount()
	{
		return this.items.size();
	}

	public Object getItem(int paramInt)
	{
		return this.items.get(paramInt);
	}

	public long getItemId(int paramInt)
	{
		return paramInt;
	}

	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
	{
		GridCellView cellView = (GridCellView)paramView;

		if (cellView == null)
			cellView = new GridCellView(this, dialog.context);

		// Each entry is cast to String, so the list must hold only strings or this throws
		// ClassCastException; a null entry shows as "null".
		cellView.amountText.setText("" + (String)this.items.get(paramInt));
		return cellView;
	}
}
