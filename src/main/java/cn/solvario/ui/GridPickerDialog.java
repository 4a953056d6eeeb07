/*
 * A dialog with no title that closes on an outside tap and shows a list of strings as a grid.
 * GridAdapter draws the cells. GridItemClickListener stores the tapped position in selectedIndex
 * and writes the entry into the passed view.
 */
package cn.solvario.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.List;

import cn.solvario.sdk.util.DensityUtil;

class GridPickerDialog extends Dialog
{
	Context context;
	int selectedIndex;

	public GridPickerDialog(Context context, List paramList, View paramView)
	{
		super(context);
		this.context = context;
		// The no-title feature has to be requested before setContentView, which the constructor
		// calls further down.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(true);

		GridView mGridView = new GridView(context);
		mGridView.setBackgroundColor(Color.rgb(115, 85, 47));
		mGridView.setSelector(android.R.color.transparent);
		mGridView.setColumnWidth(DensityUtil.dpToPx(context, 50));

		mGridView.setHorizontalSpacing(0);
		mGridView.setVerticalSpacing(0);
		int size = paramList.size();
		// The grid has at most four columns. Three entries give one row of three; ten entries give
		// four columns over three rows.
		if (size < 4)
			mGridView.setNumColumns(size);
		else
			mGridView.setNumColumns(4);
		LinearLayout localLinearLayout = new LinearLayout(context);
		localLinearLayout.setBackgroundColor(Color.rgb(115, 85, 47));
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		localLinearLayout.addView(mGridView, mLayoutParams);
		setContentView(localLinearLayout);
		mGridView.setAdapter(new GridAdapter(this, paramList));
		mGridView.setOnItemClickListener(new GridItemClickListener(this, paramView));
	}
}
