/*
 * A grid cell for the picker, laid out as one row. The cell has a selector background, a white
 * 20sp amount label that GridAdapter fills for each position, and a second label with a fixed unit
 * character.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvario.sdk.util.ToastUtil;

public class GridCellView extends LinearLayout
{
	final GridAdapter adapter;
	/**
	 * Package-visible so GridAdapter.getView can rewrite it on both new and recycled cells.
	 */
	TextView amountText;

	public GridCellView(GridAdapter paramGridAdapter, Context paramContext)
	{
		super(paramContext);
		this.adapter = paramGridAdapter;
		setOrientation(0);
		setGravity(17);
		Drawable localDrawable = ToastUtil.getSelector(paramContext, "money_bg1.png", "money_bg.png");
		//金额格子
		setBackgroundDrawable(localDrawable);

		LayoutParams localLayoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.amountText = new TextView(paramContext);
		this.amountText.setGravity(17);
		this.amountText.setTextSize(20.0F);
		this.amountText.setTextColor(-1);
		addView(this.amountText, localLayoutParams2);

		LayoutParams localLayoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView localTextView = new TextView(paramContext);
		localTextView.setGravity(17);
		localTextView.setTextSize(20.0F);
		localTextView.setTextColor(-1);
		localTextView.setText("元");
		addView(localTextView, localLayoutParams3);
	}
}
