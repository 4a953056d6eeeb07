/*
 * Builds a two-tab account recovery screen: a row of two tab labels over a dashed divider, above a
 * ViewPager whose two pages are scroll-wrapped panels (phone binding, then customer-service info).
 * The constructor lets the superclass run buildLayout first, then initView adds the tabs, divider
 * and pager and wires the listeners. Tab taps go through TabClickListener2 to move the pager. Page
 * changes come back through TabPageChangeListener2, which restyles the tabs and updates
 * currentPage. Both listeners read this view's public fields, so those fields must be set before
 * bindListeners runs.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;

import java.util.ArrayList;
import java.util.List;

public class AccountRecoverView extends BindingPhoneBaseView implements
		View.OnClickListener {

	/** 标签显示面板 */
	public List tabs;
	/** 页面信息 */
	public List pages;
	/** 当前选择页码标识 */
	public int currentPage;
	/** 手机绑定标签面板 */
	public TextView bindTab;
	/** 帐号申述标签面板 */
	public TextView accountTab;

	public ViewFlipper flipper;

	public BindPhonePanel bindPanel;
	public ServiceInfoView servicePanel;

	/** 页面切换 */
	public ViewPager pager;

	/**
	 * Kept so the listeners can reload tab background drawables after construction.
	 */
	public Context context;
	public PagerAdapter adapter;

	@SuppressWarnings("deprecation")
	public AccountRecoverView(Context context, String button, String hint) {
		super(context);
		this.context = context;

		// buildLayout is inherited and runs before initView, so anything it adds to this view
		// comes before the tab row.
		this.buildLayout(context);
		// Button and hint text are passed on to bindPanel inside initView, because this class's
		// own setters do nothing.
		this.initView(context, button, hint);

	}

	@SuppressWarnings("unchecked")
	private void initView(Context context, String btnText, String hintText) {
		// 初始化背景
		this.setBackgroundDrawable(DrawableLoader.loadDrawable(context,
				"solvario_res/bg_02.jpg"));

		// Horizontal, centred row holding both tabs side by side; each tab sits in its own wrapper
		// that adds 10dp of top padding.
		LinearLayout tapLayoutPH = new LinearLayout(context);
		tapLayoutPH.setOrientation(LinearLayout.HORIZONTAL);
		tapLayoutPH.setGravity(Gravity.CENTER);

		LinearLayout BingdfindBackLayout = new LinearLayout(context);
		BingdfindBackLayout.setPadding(0, DensityUtil.dpToPx(context, 10), 0, 0);
		BingdfindBackLayout.setGravity(Gravity.CENTER);
		// The same wrap-content, horizontally centred params are reused for both tabs and both
		// wrappers.
		LinearLayout.LayoutParams bindFindBackLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bindFindBackLp.gravity = Gravity.CENTER_HORIZONTAL;
		// Starts styled as the selected tab (green background, white text) because page 0 is shown
		// first.
		bindTab = new TextView(context);
		bindTab.setTextSize(16);
		bindTab.setText("绑定手机找回 ");
		bindTab.setPadding(DensityUtil.dpToPx(context, 10),
				DensityUtil.dpToPx(context, 0), DensityUtil.dpToPx(context, 10),
				DensityUtil.dpToPx(context, 0));
		bindTab.setGravity(Gravity.CENTER);
		bindTab.setBackgroundDrawable(DrawableLoader.loadDrawable(context,
				"solvario_res/title_bg_green.png"));
		bindTab.setTextColor(Color.WHITE);
		// The fixed ids 150 and 151 are the values onClick switches on.
		bindTab.setId(150);
		BingdfindBackLayout.addView(this.bindTab, bindFindBackLp);
		tapLayoutPH.addView(BingdfindBackLayout, bindFindBackLp);

		// 帐号申述找回
		LinearLayout AccountfindBackLayout = new LinearLayout(context);
		AccountfindBackLayout.setGravity(Gravity.CENTER);
		AccountfindBackLayout.setPadding(0, DensityUtil.dpToPx(context, 10), 0, 0);
		Drawable accountTabBg = DrawableLoader.loadDrawable(context,
				"solvario_res/title_bg_white.png");
		// Starts unselected, with a white background and grey text, the style updateTabStyle also
		// gives an unselected tab.
		this.accountTab = new TextView(context);
		accountTab.setTextSize(16);
		accountTab.setGravity(Gravity.CENTER);
		accountTab.setPadding(DensityUtil.dpToPx(context, 10), 0,
				DensityUtil.dpToPx(context, 10), 0);
		accountTab.setText("帐号申诉找回 ");
		accountTab.setTextColor(0xFF6B6B6B);
		accountTab.setBackgroundDrawable(accountTabBg);
		accountTab.setId(151);
		AccountfindBackLayout.addView(this.accountTab, bindFindBackLp);
		tapLayoutPH.addView(AccountfindBackLayout, bindFindBackLp);
		LinearLayout.LayoutParams tapLayoutLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.addView(tapLayoutPH, tapLayoutLp);
		/**
		 * 加入标签分割线
		 */
		TextView splitLine = new TextView(context);
		LinearLayout.LayoutParams splitTabLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		splitTabLp.rightMargin = DensityUtil.dpToPx(context, 10);
		splitTabLp.leftMargin = DensityUtil.dpToPx(context, 10);
		DensityUtil.dpToPx(context, 10);
		// A LINE-shaped GradientDrawable draws a 1dp stroke as dashes 5dp long with 2dp gaps,
		// giving the dotted divider under the tabs.
		GradientDrawable splitLineDrawable = new GradientDrawable();
		// 虚线分割
		splitLineDrawable.setShape(GradientDrawable.LINE);
		splitLineDrawable.setStroke(DensityUtil.dpToPx(context, 1), 0xFF8AAFD3,
				DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 2));
		splitLine.setBackgroundDrawable(splitLineDrawable);
		this.addView(splitLine, splitTabLp);
		/**
		 * 页面切换容器
		 */
		this.pager = new ViewPager(context);
		// Added with default layout params after the tab row and the divider.
		this.addView(pager);

		this.tabs = new ArrayList();
		this.tabs.add(bindTab);
		this.tabs.add(accountTab);

		this.pages = new ArrayList();

		this.bindPanel = new BindPhonePanel(context);
		this.servicePanel = new ServiceInfoView(context);
		
		// Each panel is wrapped in a ScrollView so tall content can scroll inside its page.
		ScrollView bindPanelSV = new ScrollView(context);
		bindPanelSV.addView(bindPanel);
		
		ScrollView servicePanelSV = new ScrollView(context);
		servicePanelSV.addView(servicePanel);
		
		// The text goes to the inner panel, since this class's setButtonText and setHintText are
		// empty.
		bindPanel.setButtonText(btnText);
		bindPanel.setHintText(hintText);
		
		// This order fixes the page positions (0 binding, 1 service info), which the tab indices 0
		// and 1 in bindListeners rely on.
		this.pages.add(bindPanelSV);
		this.pages.add(servicePanelSV);
		
		this.adapter = new PanelPagerAdapter(this, pages);
		this.pager.setAdapter(adapter);

		// Page 0 is selected before bindListeners attaches the page listener, so the tab styles
		// chosen above stand as the initial state.
		this.currentPage = 0;
		// 默认指定某一页码
		this.pager.setCurrentItem(currentPage);
		this.bindListeners();
	}

	/**
	 * Each tab gets a listener holding its page index. A tap only moves the pager, and the
	 * page-change listener then restyles the tabs, so taps and swipes share one styling path.
	 */
	public void bindListeners() {
		TabClickListener2 tapClickListener1 = new TabClickListener2(this, 0);
		TabClickListener2 tapClickListener2 = new TabClickListener2(this, 1);
		this.bindTab.setOnClickListener(tapClickListener1);
		this.accountTab.setOnClickListener(tapClickListener2);
		// 设置切换监听
		TabPageChangeListener2 pageChangeListener = new TabPageChangeListener2(
				this);
		this.pager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Left empty, like setButtonEnabled and setHintText below; the button and hint belong to
	 * bindPanel, which initView configures directly.
	 */
	@Override
	public void setButtonText(String text) {
		// 默认不实现其逻辑
	}

	@Override
	public void setButtonEnabled(boolean b) {
		// 默认不实现其逻辑
	}

	@Override
	public void setHintText(String text) {
		// 默认不实现其逻辑
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		System.out.println("onClick");
		super.onClick(v);
		switch (v.getId()) {
		case 150:
			v.setBackgroundColor(0xFF2D870A);
			this.bindTab.setTextColor(Color.WHITE);

			this.bindPanel.setVisibility(View.VISIBLE);
			this.servicePanel.setVisibility(View.GONE);
			

			this.accountTab.setBackgroundDrawable(DrawableLoader.loadDrawable(context,
					"solvario_res/title_bg_white.png"));
			this.accountTab.setTextColor(0xFF6B6B6B);
			if (flipper.getCurrentView() != bindPanel) {
				flipper.showNext();
			}
			break;
		case 151:
			v.setBackgroundColor(0xFF2D870A);
			this.accountTab.setTextColor(Color.WHITE);

			this.servicePanel.setVisibility(View.VISIBLE);
			this.bindPanel.setVisibility(View.GONE);

			this.bindTab.setBackgroundDrawable(DrawableLoader.loadDrawable(context,
					"solvario_res/title_bg_white.png"));
			this.accountTab.setTextColor(0xFF6B6B6B);
			this.bindTab.setTextColor(0xFF6B6B6B);
			if (flipper.getCurrentView() == bindPanel) {
				flipper.showNext();
			}
			break;
		}

	}
}
