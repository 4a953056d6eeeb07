/*
 * Centred placeholder that holds a spinner and a tappable error message in one FrameLayout.
 * showLoading and showError each make the frame visible and hide the other child with GONE, so
 * only one shows. The retry listener is attached to the text alone. Until either method is called,
 * both children are visible and stacked.
 */
package cn.solvario.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class NetworkErrorView extends LinearLayout
{
  private TextView errorText;
  private ProgressBar progressBar;
  private FrameLayout contentFrame;

  public NetworkErrorView(Context context)
  {
    super(context);
    initViews(context);
  }

  private void initViews(Context context)
  {
    setGravity(17);
    this.contentFrame = new FrameLayout(context);
    this.errorText = new TextView(context);
    this.errorText.setText("网络不给力\n 点击刷新");
    this.errorText.setTextColor(-582728636);
    this.errorText.setTextSize(18.0F);
    // -2 is WRAP_CONTENT for both width and height.
    this.contentFrame.addView(this.errorText, -2, -2);

    this.progressBar = new ProgressBar(context);
    this.contentFrame.addView(this.progressBar, -2, -2);
    addView(this.contentFrame, -2, -2);
  }

  public void showLoading()
  {
    this.contentFrame.setVisibility(0);
    this.errorText.setVisibility(8);
    this.progressBar.setVisibility(0);
  }

  public void showError(View.OnClickListener listener)
  {
    this.contentFrame.setVisibility(0);
    this.progressBar.setVisibility(8);
    this.errorText.setVisibility(0);
    this.errorText.setOnClickListener(listener);
  }
}
