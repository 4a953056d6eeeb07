/*
 * Adapts an array of ConfigItem to the channel grid, showing each item's name as a centred white
 * TextView. Views use the owning PaymentChannelView's activity as context and are reused when the
 * grid passes back a convertView. In that case only the text changes per position. Item ids are
 * simply the positions.
 */
package cn.solvario.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.solvario.sdk.network.ConfigItem;
import cn.solvario.sdk.util.ToastUtil;

class ChannelAdapter extends BaseAdapter {
    final PaymentChannelView owner;
    private ConfigItem[] items;

    public ChannelAdapter(final PaymentChannelView owner, final ConfigItem[] items) {
        super();
        this.owner = owner;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.length;
    }

    @Override
    public Object getItem(final int position) {
        return this.items[position];
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        TextView textView;
        // Only fresh views are styled; a recycled view already has the selector background, text
        // size, gravity and colour.
        if ((convertView == null)) {
            textView = new TextView(this.owner.activity);
            textView.setBackgroundDrawable(ToastUtil.getSelector(this.owner.activity, "type_bg1.png", "type_bg.png"));
            textView.setTextSize(18.0f);
            // 17 is Gravity.CENTER and -1 is opaque white.
            textView.setGravity(17);
            textView.setTextColor(-1);
        } else {
            textView = (TextView) convertView;
        }
        textView.setText(this.items[position].name);
        return textView;
    }
}
