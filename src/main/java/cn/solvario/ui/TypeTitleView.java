/*
 * Builds a horizontal title strip with a background image. It holds a selection icon with a 10dp
 * left margin, followed by an orange 18sp label. The label starts empty, and code holding the view
 * sets its text through the public titleText field.
 */
package cn.solvario.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;

class TypeTitleView extends LinearLayout {
  public TextView     titleText;
  /**
   * Kept so the label can be built from the owner's context.
   */
  final BasePayView   owner;

  public TypeTitleView(BasePayView owner, Context context) {
    super(context);
    this.owner = owner;
    this.setOrientation(LinearLayout.HORIZONTAL);
    this.setGravity(Gravity.CENTER);
    this.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/type_title.png"));
    android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.FILL_PARENT,
        android.view.ViewGroup.LayoutParams.FILL_PARENT);

    LinearLayout ll = new LinearLayout(context);
    ll.setGravity(Gravity.CENTER_VERTICAL);
    ll.setOrientation(LinearLayout.HORIZONTAL);
    // The inner row fills the strip, and its vertical centring lines up the icon and the label.
    this.addView(ll, params);
    ImageView selectImage = new ImageView(context);
    selectImage.setScaleType(ScaleType.CENTER);
    selectImage.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/select.png"));
    android.widget.LinearLayout.LayoutParams param1 = new android.widget.LinearLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    param1.leftMargin = DensityUtil.dpToPx(context, 10);
    ll.addView(selectImage, param1);
    // Uses owner.context rather than the constructor's context, so owner must not be null and its
    // context must already be set when this runs.
    titleText = new TextView(owner.context);
    titleText.setTextSize(18);
    titleText.setTextColor(0xFFD2764F);
    titleText.setGravity(Gravity.CENTER);
    // The 10dp left padding sets the gap between the icon and the label text.
    titleText.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    ll.addView(titleText, param);
  }
}
