/*
 * Abstract full-screen vertical panel for the phone-binding screens. buildLayout adds a header bar
 * holding a centered logo and a back image, then a ScrollView whose inner column, contentLayout,
 * is where subclasses add their own rows. The constructor builds nothing, so a subclass must call
 * buildLayout before it uses contentLayout. Clicks on views that use this class as their listener
 * reach onClick, which logs the view id and passes the view to the handler given to
 * setClickHandler. One outside listener can then tell the controls apart by id. Subclasses
 * implement setButtonText, setButtonEnabled and setHintText so that controller can update the
 * form.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.LogUtil;
import cn.solvario.sdk.util.ToastUtil;

public abstract class BindingPhoneBaseView extends LinearLayout implements android.view.View.OnClickListener {

	/**
	 * Outside listener that receives every forwarded click; until setClickHandler is called it is
	 * null and clicks are only logged.
	 */
	protected OnClickListener clickHandler;
	/**
	 * Scrollable column for subclass content. It is created at the end of buildLayout, so it is
	 * null until that method has run.
	 */
	LinearLayout contentLayout;
	
	public BindingPhoneBaseView(Context context) {
		super(context);
	}

	protected void buildLayout(Context context){
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.WHITE);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		// Replaces the white color set two lines above as the panel background.
		this.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/bg_02.jpg"));
//		headlayout
		RelativeLayout layout=new RelativeLayout(context);
		layout.setPadding(0, DensityUtil.dpToPx(context, 10), 0, DensityUtil.dpToPx(context, 10));
		LinearLayout sleft=new LinearLayout(context);
		sleft.setGravity(Gravity.CENTER);
		sleft.setPadding(0, DensityUtil.dpToPx(context, 10), 0, DensityUtil.dpToPx(context, 10));		
		layout.setId(2);
		// The header is added first to this vertical layout, so it always sits above the
		// ScrollView added later.
		layout.setBackgroundDrawable(DrawableLoader.loadNinePatch(context,"header_bg.9.png"));
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.addView(layout,layoutParams);
		
		LinearLayout warp=new LinearLayout(context);
		warp.setGravity(Gravity.CENTER);
		ImageView imgLogo=new ImageView(context);		
		imgLogo.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/cmge_logo.png"));
		LinearLayout.LayoutParams param3=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		param3.bottomMargin=DensityUtil.dpToPx(context, 2);
		warp.addView(imgLogo,param3);
		sleft.addView(warp);
		layoutParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The logo block is centered in the header, and the back image is pinned to its left edge
		// on top of it.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParams.bottomMargin=DensityUtil.dpToPx(context, 20);
		layout.addView(sleft,layoutParams); 
		
//		LEFT
		ImageView imgLeft=new ImageView(context);
		layoutParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		imgLeft.setImageDrawable(ToastUtil.getSelector(context, "fanhui2_03.png","fanhui_03.png"));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
		layoutParams.leftMargin=DensityUtil.dpToPx(context, 15);
		layoutParams.bottomMargin=DensityUtil.dpToPx(context, 5);
		layoutParams.topMargin=DensityUtil.dpToPx(context, 8);
		// Id 15 lets the outside clickHandler recognise the back image. This view is its listener,
		// so the click goes through onClick.
		imgLeft.setId(15);
		imgLeft.setOnClickListener(this);
		layout.addView(imgLeft,layoutParams);

		ScrollView scrollView=new ScrollView(context);
		LayoutParams layouparam=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		// Added after the header, so it fills the rest of the vertical panel and lets tall
		// subclass content scroll.
		this.addView(scrollView);
		contentLayout=new LinearLayout(context);
		layouparam=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		// 1 is LinearLayout.VERTICAL, so subclass rows stack top to bottom and are centered
		// horizontally.
		contentLayout.setOrientation(1);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		layouparam.topMargin=DensityUtil.dpToPx(context, 10);
		scrollView.addView(contentLayout,layouparam);
	}
	/**
	 * onClick reads the field at click time, so this can be called before or after buildLayout.
	 */
	public void setClickHandler(OnClickListener handler)
	{
		this.clickHandler = handler;
	}
	/**
	 * Lets the controller relabel the subclass's action button.
	 */
	public abstract void setButtonText(String str);

	/**
	 * Lets the controller switch the subclass's action button, and any inputs tied to it, on or
	 * off.
	 */
	public abstract void setButtonEnabled(boolean val);
	
	/**
	 * Lets the controller show a short message under the form.
	 */
	public abstract void setHintText(String str);

	@Override
	public void onClick(View v) {
		LogUtil.log(v.getId()+"BindingMobilePhoneAbstractView>>>");
		if(clickHandler!=null)clickHandler.onClick(v);
	}	
}
