/*
 * Builds one game list row entirely in code: an icon, a text column with title, type-and-size line
 * and star rating, and an action label on the right. The constructor calls buildLayout once, and
 * buildLayout fills the view fields that every setter writes to, so the setters work only after
 * construction. The row background is a selector from createStateDrawable. Its pressed and
 * selected states use a blue top-to-bottom gradient with 2dp corners.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.ToastUtil;

public class GameItemView extends LinearLayout {
    TextView titleView;
    TextView subtitleView;
    ImageView iconView;
    public TextView actionView;
    StarRatingView progressBar;
    Context context;

    public GameItemView(Context ctx) {
        super(ctx);
        context = ctx;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row spans its parent's width and is
        // as tall as its content.
        addView(buildLayout(), -1, -2);
    }

    /**
     * Pressed and selected states both show normalState. Every other enabled state shows
     * solvario_res/ followed by stateName. StateListDrawable uses the first state set that matches,
     * and a pressed view is also enabled, so the enabled entry must stay last.
     */
    public StateListDrawable createStateDrawable(Context ctx, Drawable normalState, String stateName) {
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, normalState);
        stateDrawable.addState(new int[]{android.R.attr.state_selected}, normalState);
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, DrawableLoader.loadDrawable(ctx, "solvario_res/" + stateName));
        return stateDrawable;
    }

    public View buildLayout() {
        LinearLayout outerLayout = new LinearLayout(context);
        outerLayout.setOrientation(LinearLayout.HORIZONTAL);
        outerLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Padding is 13dp on the left and 10dp on the other three sides, each converted to pixels
        // for the screen density.
        outerLayout.setPadding(DensityUtil.dpToPx(context, 13), DensityUtil.dpToPx(context, 10),
                DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10));
        // Three opaque blues, darkest at the top, form the gradient used for the pressed and
        // selected states.
        GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF15A6EF, 0xFF48B8F2, 0xFF6BC7F8});
        // The eight values are x/y radius pairs for the corners, clockwise from top-left, so all
        // four corners get the same 2dp rounding.
        bgDrawable.setCornerRadii(new float[]{DensityUtil.dpToPx(context, 2), DensityUtil.dpToPx(context, 2),
                DensityUtil.dpToPx(context, 2), DensityUtil.dpToPx(context, 2), DensityUtil.dpToPx(context, 2),
                DensityUtil.dpToPx(context, 2), DensityUtil.dpToPx(context, 2), DensityUtil.dpToPx(context, 2)});
        // The enabled, not pressed, state shows the bg_pgamebg.png image instead of the gradient.
        outerLayout.setBackgroundDrawable(createStateDrawable(context, bgDrawable, "bg_pgamebg.png"));

        iconView = new ImageView(context);
        iconView.setId(35);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
        outerLayout.addView(iconView, iconParams);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // MATCH_PARENT width with weight 1 makes the text column take whatever width the icon and
        // action label leave, with a 5dp gap on each side.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -2);
        contentParams.rightMargin = DensityUtil.dpToPx(context, 5);
        contentParams.leftMargin = DensityUtil.dpToPx(context, 5);
        contentParams.weight = 1.0F;
        outerLayout.addView(contentLayout, contentParams);

        titleView = new TextView(context);
        // A single line with an end ellipsis keeps a long title from wrapping and growing the row.
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(16.0F);
        // -16777216 is 0xFF000000, opaque black, at 16sp.
        titleView.setTextColor(-16777216);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
        contentLayout.addView(titleView, titleParams);

        subtitleView = new TextView(context);
        subtitleView.setTextSize(14.0F);
        // -7829368 is 0xFF888888, the same value as Color.GRAY, at 14sp, so the size line reads
        // lighter than the title.
        subtitleView.setTextColor(-7829368);
        subtitleView.setBackgroundDrawable(null);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-2, -2);
        contentLayout.addView(subtitleView, subtitleParams);

        progressBar = new StarRatingView(context);
        // Shows 5 stars until setProgress passes the game's own value.
        progressBar.setStars(5);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(-2, -2);
        contentLayout.addView(progressBar, progressParams);

        actionView = new TextView(context);
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(-2, -2);
        outerLayout.addView(actionView, actionParams);

        return outerLayout;
    }

    /**
     * Forwards the count unchanged to setStars on the rating view.
     */
    public void setProgress(int stars) {
        progressBar.setStars(stars);
    }

    public void setIconDrawable(Drawable icon) {
        iconView.setBackgroundDrawable(icon);
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    /**
     * Joins with two spaces and appends M. Type "RPG" with size "12.5" shows "RPG  12.5M", and a
     * null part prints as "null".
     */
    public void setSizeInfo(String type, String size) {
        subtitleView.setText(type + "  " + size + "M");
    }

    public void setActionBackground(String imageName) {
        // imageName gets the solvario_res/ prefix here. The names given to setActionStateBackground
        // go to ToastUtil.selectorDrawable unchanged.
        actionView.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/" + imageName));
    }

    /**
     * The names are reordered on the way in: pressedName goes to getSelector's second argument and
     * normalName to its third.
     */
    public void setActionStateBackground(String normalName, String pressedName) {
        actionView.setBackgroundDrawable(ToastUtil.getSelector(context, pressedName, normalName));
    }
}
