/*
 * Concrete form for binding a new phone number to the logged-in account, built into the base
 * view's scroll area. It shows the current account name read-only, a digits-only phone field, a
 * code field beside a send-code button, a hint line and a confirm button. The send-code button has
 * id 40001 and the confirm button 40002. Their clicks pass through the inherited onClick to the
 * handler set by setClickHandler, and the controller reads the entered values from the public
 * phoneInput and codeInput fields. The controller then updates the send-code area through
 * setButtonText, setButtonEnabled and setHintText.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solvario.sdk.CmgeAppService;
import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.ToastUtil;

public class BindingPhoneView extends BindingPhoneBaseView {
	
	/**
	 * Holds the new phone number entered by the user. It is read directly by the click handler.
	 */
	public EditText phoneInput;
	
	/**
	 * Holds the verification code entered by the user.
	 */
	public EditText codeInput;
	
	/**
	 * Send-code button. setButtonText and setButtonEnabled change its label, clickability and
	 * background.
	 */
	public Button sendCodeButton;
	
	/**
	 * Line under the form whose hint carries messages from setHintText.
	 */
	public TextView hintView ;
	private String accountName;
	
	/**
	 * The base constructor builds no views, so the layout is built here right after it.
	 */
	public BindingPhoneView(Context arg0) {
		super(arg0);
		buildLayout(arg0);
	}

	@Override
	protected void buildLayout(Context context) {
		// Must run first, because it creates contentLayout, which every row below is added to.
		super.buildLayout(context);
		int sw=getResources().getDisplayMetrics().widthPixels;
		int sh=getResources().getDisplayMetrics().heightPixels;
		// Shorter screen side in pixels, used as the form width so it fits in either orientation.
		// For a 1080x1920 screen it is 1080 in both portrait and landscape.
		int sureH = sw > sh ? sh : sw;
		
		setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/bg_02.jpg"));
		
		LinearLayout basiLayout = new LinearLayout(context);
		basiLayout.setOrientation(0);
		basiLayout.setGravity(Gravity.CENTER);
		LayoutParams ll = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		ll.topMargin = DensityUtil.dpToPx(context, 10);
		contentLayout.addView(basiLayout, ll);
		
		// The name comes from the shared CmgeAppService.account. If it has no user name, the field
		// stays empty and a toast asks the user to log in again (请重新登录).
		if (CmgeAppService.account.userName == null) {
			accountName = "";
			Toast.makeText(context, "请重新登录", 2000).show();
		} else {
			accountName = CmgeAppService.account.userName;
		}
      	
        TextView fouraImageView = new TextView(context);
        fouraImageView.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/change_sec.png"));
        ll = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        basiLayout.addView(fouraImageView, ll);
		
        TextView borderView=new TextView(context);
        ll=new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        ll.rightMargin=DensityUtil.dpToPx(context, 10);
        ll.leftMargin=DensityUtil.dpToPx(context, 10);
        GradientDrawable seperatorProgress = new GradientDrawable();
        seperatorProgress.setShape(GradientDrawable.LINE);
        // Dashed separator line: the stroke is dpToPx(1) thick with dpToPx(5) dashes and dpToPx(2)
        // gaps. The 10 margins on each side inset it from the screen edges.
        seperatorProgress.setStroke(DensityUtil.dpToPx(context, 1),0xff8aafd3,DensityUtil.dpToPx(context, 5),DensityUtil.dpToPx(context, 2));
 		borderView.setBackgroundDrawable(seperatorProgress);
 		contentLayout.addView(borderView, ll);
 		
		LinearLayout reachLayout = new LinearLayout(context);
		reachLayout.setOrientation(1);
		reachLayout.setPadding(DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 10));
		// Fixed width of sureH pixels, so the input column keeps the same width whichever way the
		// screen is turned.
		LinearLayout.LayoutParams f = new LinearLayout.LayoutParams(sureH,LayoutParams.WRAP_CONTENT);
		contentLayout.addView(reachLayout, f);
		
		LinearLayout phoneLayout = new LinearLayout(context);
		phoneLayout.setOrientation(0);
		phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
		phoneLayout.setBackgroundColor(0xff72949d);
		ll = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		ll.topMargin = DensityUtil.dpToPx(context, 10);
		phoneLayout.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
        reachLayout.addView(phoneLayout,ll);
		
        ImageView imgView = new ImageView(context);
        imgView.setBackgroundDrawable(DrawableLoader.loadDrawable(this.getContext(), "solvario_res/user_name_ico.png"));
        ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        phoneLayout.addView(imgView, ll);
        
        // Shows the account name only. setFocusable(false) stops it from taking focus, so the
        // keyboard never opens for it and the user cannot edit it.
        EditText editText = new EditText(context);
        editText.setBackgroundDrawable(null);
        ll = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        editText.setText(accountName);
        editText.setTextSize(18);
        editText.setTextColor(Color.WHITE);
        editText.setFocusable(false);
        phoneLayout.addView(editText, ll);
		
		LinearLayout phoneLayout2 = new LinearLayout(context);
		phoneLayout2.setOrientation(0);
		phoneLayout2.setGravity(Gravity.CENTER_VERTICAL);
		phoneLayout2.setBackgroundDrawable(DrawableLoader.loadNinePatch(context, "bk_bg.9.png"));
		ll = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		ll.topMargin = DensityUtil.dpToPx(context, 10);
		phoneLayout2.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
        reachLayout.addView(phoneLayout2,ll);
        
        ImageView imgView2 = new ImageView(context);
        imgView2.setBackgroundDrawable(DrawableLoader.loadDrawable(this.getContext(), "solvario_res/moblie_ico.png"));
        ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        phoneLayout2.addView(imgView2, ll);
        
        // New phone number field: digits only, single line, and at most 11 characters through the
        // LengthFilter. Longer pasted or typed input is cut off at 11.
        this.phoneInput = new EditText(context);
        this.phoneInput.setBackgroundDrawable(null);
        this.phoneInput.setHint("输入新手机号码");
        this.phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.phoneInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11)});
        ll = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        this.phoneInput.setSingleLine();
        phoneLayout2.addView(this.phoneInput, ll);
		
        // Horizontal row that puts the code box and the send-code button side by side.
        LinearLayout llEcord=new LinearLayout(context);
        ll = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        ll.topMargin = DensityUtil.dpToPx(context, 10);
        llEcord.setOrientation(0);
        reachLayout.addView(llEcord,ll);
        
        LinearLayout llcode=new LinearLayout(context);
        llcode.setOrientation(0);
		llcode.setGravity(Gravity.CENTER_VERTICAL);
		llcode.setBackgroundDrawable(DrawableLoader.loadNinePatch(context, "bk_bg.9.png"));
		ll = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the code box take whatever width the send-code button leaves in the row.
		ll.weight=1;
		llcode.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
        llEcord.addView(llcode,ll);
        
        ImageView imgVieCode = new ImageView(context);
        imgVieCode.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/auth_ode_ico.png"));
        ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        llcode.addView(imgVieCode, ll);
        
        this.codeInput = new EditText(context);
        this.codeInput.setHint("请输入验证码");
        this.codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.codeInput.setBackgroundDrawable(null);
		ll = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		ll.weight=1;
		llcode.addView(this.codeInput, ll);
		
		this.sendCodeButton = new Button(context);
		this.sendCodeButton.setOnClickListener(this);
		this.sendCodeButton.setText("获取验证码");
		// Two-image selector from ToastUtil.getSelector. setButtonEnabled replaces it with a
		// single static image while the button is disabled.
		this.sendCodeButton.setBackgroundDrawable(ToastUtil.getSelector(context, "yanzhengma1.png", "yanzhengma.png"));
		this.sendCodeButton.setTextSize(18);
		// Id 40001 is what the outside click handler checks to start sending a code.
		this.sendCodeButton.setId(40001);
		sendCodeButton.setPadding(DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5));
        ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        this.sendCodeButton.setOnClickListener(this);
        llEcord.addView(this.sendCodeButton,ll);
        
        // Empty when built; setHintText later fills its hint.
        this.hintView = new TextView(context);
        ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        ll.leftMargin=DensityUtil.dpToPx(context, 10);
        reachLayout.addView(this.hintView,ll);

        // Confirm button (确定). Id 40002 marks it for the outside handler, and its click goes
        // through the inherited onClick like the others.
        Button makeButton = new Button(context);
        makeButton.setId(40002);
		makeButton.setText("   确  定    ");
		makeButton.setGravity(Gravity.CENTER);
		makeButton.setTextSize(22);
		makeButton.setTextColor(Color.WHITE);
		makeButton.setBackgroundDrawable(ToastUtil.getSelector(context, "anniu1.png", "anniu.png"));
        makeButton.setOnClickListener(this);
		ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		ll.topMargin = DensityUtil.dpToPx(context, 20);
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		reachLayout.addView(makeButton, ll); 
	}
	
	@Override
	public void setButtonText(String str) {
		this.sendCodeButton.setText(str);
		this.sendCodeButton.setTextSize(15);
	}

	@Override
	public void setButtonEnabled(boolean val) {
		this.sendCodeButton.setClickable(val);
		this.phoneInput.setEnabled(val);
		if(val)
			this.sendCodeButton.setBackgroundDrawable(ToastUtil.getSelector(getContext(),"yanzhengma1.png","yanzhengma.png"));
		else
			this.sendCodeButton.setBackgroundDrawable(DrawableLoader.loadDrawable(getContext(), "solvario_res/" + "yanzhengma1.png"));
	}
	
	@Override
	public void setHintText(String str) {
		// Sets the hint rather than the text. The hint shows in the hint color, and only while the
		// view has no text of its own; nothing here gives it any.
		this.hintView.setHint(str);
	}
}
