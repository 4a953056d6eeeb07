/*
 * Builds in code a password-change screen. A header bar holds a logo and a back image, and below
 * it a scrollable form shows the current account's user name and masked password as read-only
 * fields, a field for the new password, and confirm and cancel buttons. The constructor reads the
 * account from CmgeAppService once, so the fields show the account as it was when the view was
 * built. The view does nothing with clicks itself. The back image and both buttons send their
 * clicks to this view, and onClick passes each one to the listener set through setClickListener,
 * which can tell them apart by view id.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvario.sdk.CmgeAppService;
import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.ToastUtil;

/**
 * A vertical LinearLayout whose constructor builds the whole layout. The header is added before
 * the scroll view, so it stays fixed while the form scrolls.
 */
public class ChangePasswordView extends LinearLayout implements View.OnClickListener {
  private Context context;
  private String userName;
  private String password;
  /**
   * Public so a caller can read the field; it is filled from the account and cannot be focused or
   * edited.
   */
  public EditText passwordField;
  /**
   * Public so a caller can read what the user typed when the confirm button is clicked.
   */
  public EditText newPasswordField;
  /**
   * Null until setClickListener is called; while it is null, clicks are dropped.
   */
  private View.OnClickListener clickListener;
  protected int screenWidth;
  protected int screenHeight;
  /**
   * The shorter screen side, used as the form column's width so it fits in both orientations. For
   * example, 1080x1920 and 1920x1080 both give 1080.
   */
  protected int contentWidth;

  public ChangePasswordView(Context context) {
    super(context);
    this.context = context;
    screenWidth = getResources().getDisplayMetrics().widthPixels;
    screenHeight = getResources().getDisplayMetrics().heightPixels;
    contentWidth = screenWidth > screenHeight ? screenHeight : screenWidth;
    this.setBackgroundColor(Color.WHITE);
    
    // With no account the view is still built, with empty name and password fields, and a toast
    // asks the user to log in again.
    if (CmgeAppService.account == null) {
      userName = "";
      password = "";
      Toast.makeText(this.context, "请重新登录", 2000).show();
    } else {
      userName = CmgeAppService.account.userName;
      password = CmgeAppService.account.password;
    }

    this.setOrientation(LinearLayout.VERTICAL);
    // Replaces the white background set just above with the image.
    this.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/bg_02.jpg"));
    ScrollView scrollView = new ScrollView(this.context);
    android.widget.LinearLayout linearLayout1 = new android.widget.LinearLayout(context);
    android.widget.LinearLayout.LayoutParams params1 = new android.widget.LinearLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.FILL_PARENT,
        android.view.ViewGroup.LayoutParams.FILL_PARENT);
    linearLayout1.setOrientation(LinearLayout.VERTICAL);
    linearLayout1.setGravity(Gravity.CENTER_HORIZONTAL);
    params1.topMargin = DensityUtil.dpToPx(context, 10);
    // A ScrollView takes one direct child, so all form content is nested inside linearLayout1.
    scrollView.addView(linearLayout1);
    
    RelativeLayout relLayout = new RelativeLayout(this.context);
    relLayout.setPadding(0, DensityUtil.dpToPx(this.context, 10), 0, DensityUtil.dpToPx(this.context, 10));
    LinearLayout lLayout = new LinearLayout(this.context);
    lLayout.setGravity(Gravity.CENTER);
  
    lLayout.setPadding(0, DensityUtil.dpToPx(this.context, 10), 0, DensityUtil.dpToPx(this.context, 10));
    // The header goes in before the scroll view, which puts it at the top of this vertical layout,
    // outside the scrolling area.
    this.addView(relLayout);
    this.addView(scrollView);
    
    relLayout.setId(0x02);
    Drawable drawable = DrawableLoader.loadNinePatch(this.context, "header_bg.9.png");
    relLayout.setBackgroundDrawable(drawable);
    
    RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    ImageView logoImg = new ImageView(this.context);
    logoImg.setBackgroundDrawable(DrawableLoader.loadDrawable(this.context, "solvario_res/cmge_logo.png"));
    lLayout.addView(logoImg);
    
    RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // The logo is centred in the header, while the back image below is pinned to the left of the
    // same RelativeLayout, so each is placed without affecting the other.
    logoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    relLayout.addView(lLayout,logoLayoutParams);
    
    final ImageView spar = new ImageView(this.context);
    RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    spar.setImageDrawable(ToastUtil.getSelector(this.context, "fanhui2_03.png", "fanhui_03.png"));
    params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    params4.leftMargin = DensityUtil.dpToPx(this.context, 15);
    params4.bottomMargin = DensityUtil.dpToPx(this.context, 5);
    params4.topMargin = DensityUtil.dpToPx(this.context, 8);
    
    // The forwarded listener sees id 0x0f for a click on this back image.
    spar.setId(0x0f);
    spar.setOnClickListener(this);
    relLayout.addView(spar, params4);
    
    LinearLayout linear = new LinearLayout(this.context);
    android.widget.LinearLayout.LayoutParams param = new android.widget.LinearLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.FILL_PARENT,
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    // This padding is given in raw pixels rather than through dpToPx.
    linear.setPadding(0, 7, 0, 5);
    linear.setOrientation(LinearLayout.HORIZONTAL);
    linear.setGravity(Gravity.CENTER);
    linearLayout1.addView(linear, param);

    final ImageView imageView0 = new ImageView(this.context);
    imageView0.setBackgroundDrawable(DrawableLoader.loadDrawable(this.context, "solvario_res/suos_03.png"));
    LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    param1.leftMargin = DensityUtil.dpToPx(this.context, 10);
    linear.addView(imageView0, param1);
    
    final TextView textView0 = new TextView(this.context);
    textView0.setTextSize((float) 18);
    textView0.setTextColor(0xFF383838);
    textView0.setText("修改密码");
    LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    param2.leftMargin = DensityUtil.dpToPx(this.context, 10);
    linear.addView(textView0, param2);
    
    TextView textView = new TextView(this.context);
    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    params2.rightMargin = DensityUtil.dpToPx(this.context, 10);
    params2.leftMargin = DensityUtil.dpToPx(this.context, 10);
    // A dashed line, 1dp thick with 5dp dashes and 2dp gaps, drawn as the background of an empty
    // TextView to act as a divider under the title row.
    GradientDrawable github = new GradientDrawable();
    github.setShape(GradientDrawable.LINE);
    github.setStroke(DensityUtil.dpToPx(this.context, 1), 0xFF8AAFD3, DensityUtil.dpToPx(this.context, 5),
        DensityUtil.dpToPx(this.context, 2));
    textView.setBackgroundDrawable(github);
    linearLayout1.addView(textView, params2);
    
    android.widget.LinearLayout linearLayout2 = new android.widget.LinearLayout(context);
    // The form column is contentWidth wide and centred by linearLayout1's horizontal gravity.
    android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
        contentWidth, 
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    linearLayout2.setOrientation(LinearLayout.VERTICAL);
    linearLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
    linearLayout2.setPadding(DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10),
        DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10));
    linearLayout1.addView(linearLayout2, params);

    LinearLayout userNameLayout = new LinearLayout(context);
    userNameLayout.setOrientation(LinearLayout.HORIZONTAL);
    userNameLayout.setGravity(Gravity.CENTER_VERTICAL);
    userNameLayout.setBackgroundColor(0xFF72949D);
    android.widget.LinearLayout.LayoutParams params3 = new android.widget.LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    params3.topMargin = DensityUtil.dpToPx(context, 10);
    userNameLayout.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
    linearLayout2.addView(userNameLayout, params3);
    
    ImageView userNameIdx = new ImageView(context);
    userNameIdx.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/user_name_ico.png"));
    LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    userNameLayout.addView(userNameIdx, params5);
    
    EditText userNameView = new EditText(context);
    userNameView.setBackgroundDrawable(null);
    android.widget.LinearLayout.LayoutParams params6 = new android.widget.LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    userNameView.setText(userName);
    userNameView.setTextSize((float) 18);
    userNameView.setTextColor(Color.WHITE);
    // Not focusable, so the user name is shown but cannot be edited.
    userNameView.setFocusable(false);
    userNameLayout.addView(userNameView, params6);

    LinearLayout passwordLayout = new LinearLayout(context);
    passwordLayout.setOrientation(LinearLayout.HORIZONTAL);
    passwordLayout.setGravity(Gravity.CENTER_VERTICAL);
    passwordLayout.setBackgroundDrawable(DrawableLoader.loadNinePatch(context, "bk_bg.9.png"));
    android.widget.LinearLayout.LayoutParams params7 = new android.widget.LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    params7.topMargin = DensityUtil.dpToPx(context, 10);
    passwordLayout.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
    linearLayout2.addView(passwordLayout, params7);

    ImageView passwordIdx = new ImageView(context);
    passwordIdx.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/user_pass_ico.png"));
    LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    passwordLayout.addView(passwordIdx, params8);

    passwordField = new EditText(context);
    passwordField.setBackgroundDrawable(null);
    LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);

    // Shows the stored password masked as dots. Because it is not focusable, the user cannot
    // change it here.
    passwordField.setText(password);
    passwordField.setTextColor(0xFF7E7E7E);
    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
    passwordField.setFocusable(false);
    passwordLayout.addView(passwordField, params9);

    LinearLayout layout4 = new LinearLayout(context);
    layout4.setOrientation(LinearLayout.HORIZONTAL);
    layout4.setGravity(Gravity.CENTER_VERTICAL);
    android.widget.LinearLayout.LayoutParams params14 = new android.widget.LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    params14.topMargin = DensityUtil.dpToPx(context, 10);
    linearLayout2.addView(layout4, params14);
    
    LinearLayout newPasswordLayout = new LinearLayout(context);
    newPasswordLayout.setOrientation(LinearLayout.HORIZONTAL);
    newPasswordLayout.setGravity(Gravity.CENTER_VERTICAL);
    newPasswordLayout.setBackgroundDrawable(DrawableLoader.loadNinePatch(context, "bk_bg.9.png"));
    android.widget.LinearLayout.LayoutParams params15 = new android.widget.LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    newPasswordLayout.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
    // Weight 1 lets the new-password box take the full width of layout4.
    params15.weight = 1;
    layout4.addView(newPasswordLayout, params15);
    
    ImageView newPasswordIdx = new ImageView(context);
    newPasswordIdx
        .setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/user_pass_ico.png"));
    LinearLayout.LayoutParams params16 = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    newPasswordLayout.addView(newPasswordIdx, params16);
    
    // Unlike passwordField, this field has no transformation method, so the new password is shown
    // as typed.
    newPasswordField = new EditText(context);
    newPasswordField.setBackgroundDrawable(null);
    newPasswordField.setHint("请输入新密码");
    newPasswordField.setTextSize((float) 18);
    LinearLayout.LayoutParams params17 = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    // Keeps the input to one line, so pressing Enter does not add a line break.
    newPasswordField.setSingleLine();
    newPasswordLayout.addView(newPasswordField, params17);
    
    LinearLayout layout6 = new LinearLayout(this.context);
    layout6.setOrientation(LinearLayout.HORIZONTAL);
    layout6.setPadding(0, DensityUtil.dpToPx(context, 30), 0, 0);
    linearLayout2.addView(layout6);

    LinearLayout cropLinearLayout = new LinearLayout(this.context);
    cropLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
    cropLinearLayout.setGravity(Gravity.CENTER);
    final Button cropBtn = new Button(this.context);
    cropBtn.setSingleLine(true);
    cropBtn.setGravity(Gravity.CENTER);
    cropBtn.setTextColor(0xFFFFFFFF);
    cropBtn.setText("   确 定   ");
    cropBtn.setTextSize((float) 20);
    // The forwarded listener sees id 0x11 for the confirm button.
    cropBtn.setId(0x11);
    cropBtn.setOnClickListener(this);
    LinearLayout.LayoutParams cb4Param = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    cropLinearLayout.addView(cropBtn, cb4Param);

    LinearLayout.LayoutParams crLayoutParams = new LinearLayout.LayoutParams(
        LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT);
    // 添加上
    crLayoutParams.weight = 1;
    layout6.addView(cropLinearLayout, crLayoutParams);
    // The button's look comes from a selector built from two images.
    cropBtn.setBackgroundDrawable(ToastUtil.getSelector(this.context, "sure2.png", "sure1.png"));
    
    LinearLayout homeLayout = new LinearLayout(this.context);
    homeLayout.setGravity(Gravity.CENTER);
    final Button homeBtn = new Button(this.context);
    homeBtn.setText("   取 消   ");
    homeBtn.setGravity(Gravity.CENTER);
    homeBtn.setTextSize((float) 20);
    homeBtn.setTextColor(0xFF2A536F);
    homeBtn.setBackgroundDrawable(ToastUtil.getSelector(this.context, "cancel2.png", "cancel1.png"));
    // The forwarded listener sees id 0x12 for the cancel button.
    homeBtn.setId(0x12);
    homeBtn.setOnClickListener(this);
    LinearLayout.LayoutParams hbParam = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    homeLayout.addView(homeBtn, hbParam);

    LinearLayout.LayoutParams hbLayoutParams = new LinearLayout.LayoutParams(
        LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT);
    // 添加上
    hbLayoutParams.weight = 1.0f;
    layout6.addView(homeLayout, hbLayoutParams);
  }

  /**
   * Replaces any earlier listener. Passing null stops clicks from being forwarded.
   */
  public void setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onClick(View v) {
	  // Prints the clicked view's id to standard output on every click, before forwarding.
	  System.out.println("ChangepasswordOnClickListener"+v.getId());
    // Forwards the same view object, so the receiver can switch on v.getId() using 0x0f, 0x11 or
    // 0x12.
    if (clickListener != null) {
      clickListener.onClick(v);
    }
  }

}
