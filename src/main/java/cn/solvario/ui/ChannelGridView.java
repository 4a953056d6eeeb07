/*
 * GridView that reports the full height of all its rows when measured, so it can sit inside the
 * ScrollView built by PaymentChannelView.
 */
package cn.solvario.ui;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

class ChannelGridView extends GridView {
    final PaymentChannelView owner;

    public ChannelGridView(final PaymentChannelView owner, final Context context) {
        super(context);
        this.owner = owner;
    }

    // 展开全部行，不在内部滚动
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Shifted by 2 so the size fits in MeasureSpec's 30 size bits without touching the mode
        // bits.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

}
