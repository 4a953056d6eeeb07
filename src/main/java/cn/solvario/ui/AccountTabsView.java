/*
 * Builds a vertical panel with three tabs over a ViewPager. The pages are an account menu, a help
 * menu and a game list, and an image under the tabs marks the selected one. Index 0, 1 and 2 name
 * the same page in tabViews, pageViews, each tab's TabClickListener and the navigation_line image
 * chosen in updateIndicator. A tab click moves the pager, and TabPageChangeListener then records
 * currentPage, calls updateIndicator and recolors the tabs. The first selection of page 2 starts
 * GameListLoadTask. Menu item clicks go to the listener given to setClickListener, which tells
 * them apart by view id.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.solvario.sdk.CmgeAppService;
import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.StringUtil;
import cn.solvario.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountTabsView extends LinearLayout implements View.OnClickListener {

    /**
     * context, pager, currentPage, tabViews, loadingView and gameListView are read or written
     * directly by TabClickListener, TabPageChangeListener, GameListLoadTask and
     * RetryClickListener, so their names and visibility are part of how those classes work.
     */
    public Context context;
    public PagerAdapter pagerAdapter;
    /**
     * Filled once in initViews; TabPagerAdapter holds this same list, so its size is the page
     * count.
     */
    public List pageViews;
    public List tabViews;
    public ViewPager pager;
    public TextView accountTab;
    public TextView serviceTab;
    public TextView moreGamesTab;
    ListView gameListView;
    public ImageView indicatorLine;
    /**
     * Shared with every load task: shown as loading when a load starts, set to GONE on success,
     * turned into an error with retry on failure.
     */
    NetworkErrorView loadingView;
    public int currentPage;
    private int pageType;
    private OnClickListener clickListener;
    /**
     * Set to true before the first load starts, so later selections of page 2 never launch another
     * task; further loads come only from the retry button.
     */
    private boolean serverListLoaded = false;
    
    // UI elements for button visibility control
    private LinearLayout bindPhoneItem;
    /**
     * Kept so updateBindButtons can toggle visibility; null until createAccountPage assigns them.
     */
    private LinearLayout changeBindItem;
    private LinearLayout unbindItem;

    public AccountTabsView(Context context, int initialPage) {
        super(context);
        this.context = context;
        pageType = initialPage;
        setOrientation(1); // Vertical
        setBackgroundDrawable(DrawableLoader.loadDrawable(this.context, "solvario_res/bg_prentitle_03.png"));
        initViews();
    }
    
    private TextView createTabView(String text) {
        TextView tabView = new TextView(context);
        tabView.setText(text);
        tabView.setTextSize(16.0F);
        tabView.setTextColor(0xff4e4d4d);
        tabView.setGravity(17); // Center gravity
        return tabView;
    }
    
    private View createHelpPage() {
        ScrollView scrollView = new ScrollView(context);
        LinearLayout container = new LinearLayout(context);
        
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-1, -2);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, -2);
        // One LayoutParams object serves all four help items, so a margin changed here moves every
        // item.
        itemParams.bottomMargin = DensityUtil.dpToPx(context, 5);
        itemParams.topMargin = DensityUtil.dpToPx(context, 10);
        itemParams.rightMargin = DensityUtil.dpToPx(context, 5);
        itemParams.leftMargin = DensityUtil.dpToPx(context, 5);
        itemParams.weight = 1.0F;
        
        // Create menu items
        LinearLayout menuLayout = new LinearLayout(context);
        menuLayout.setPadding(0, DensityUtil.dpToPx(context, 9), 0, 0);
        menuLayout.setOrientation(1);
        
        // The ids 5, 9, 7 and 8 reach the outer click listener through getId, so they identify
        // each item, not its on-screen order.
        View contactUs = createMenuItem("联系我们", "bg_pblue.9.png", 5);
        menuLayout.addView(contactUs, itemParams);
        
        View officialSite = createMenuItem("游戏官网", "bg_pyellow.9.png", 9);
        menuLayout.addView(officialSite, itemParams);
        
        View forum = createMenuItem("游戏论坛", "bg_porange.9.png", 7);
        menuLayout.addView(forum, itemParams);
        
        View guide = createMenuItem("游戏攻略", "bg_pgreen.9.png", 8);
        menuLayout.addView(guide, itemParams);
        
        container.addView(menuLayout, containerParams);
        scrollView.addView(container);
        return scrollView;
    }
    
    private View createGamePage() {
        LinearLayout container = new LinearLayout(context);
        
        // Loading indicator
        loadingView = new NetworkErrorView(context);
        // The page opens in the loading state; the list stays empty until GameListLoadTask sets an
        // adapter.
        loadingView.showLoading();
        // Both children fill the container; once loadingView is set to GONE the list has the space
        // to itself.
        container.addView(loadingView, -1, -1);
        
        // Game list
        gameListView = new ListView(context);
        gameListView.setFadingEdgeLength(0);
        gameListView.setDivider(DrawableLoader.loadNinePatch(context, "listview_divide.9.png"));
        gameListView.setDividerHeight(DensityUtil.dpToPx(context, 1));
        gameListView.setBackgroundDrawable(null);
        
        // Selector gradient
        GradientDrawable selector = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0xff15a6ef, 0xff48b8f2, 0xff6bc7f8}
        );
        // A pressed or focused row shows this top-to-bottom blue gradient.
        gameListView.setSelector(selector);
        container.addView(gameListView, -1, -1);
        
        return container;
    }

    /**
     * Returns a LinearLayout row carrying the given id, whose click reaches this view's onClick
     * and from there clickListener; createAccountPage relies on the LinearLayout type when it
     * casts the result. The background selector is built from bg_pressed.9.png and the given
     * image.
     */
    public View createMenuItem(String text, String backgroundImage, int id) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        
        // Container
        LinearLayout container = new LinearLayout(context);
        container.setOnClickListener(this);
        container.setOrientation(0); // Horizontal
        container.setGravity(3); // Left gravity
        
        // Text view
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setSingleLine(true);
        // The id goes on the container because the container, not the text, is the view passed to
        // onClick.
        container.setId(id);
        textView.setTextColor(0xff4e4d4d);
        textView.setTextSize(18.0F);
        textView.setGravity(3); // Left gravity
        textView.setPadding(
            DensityUtil.dpToPx(context, 5), 
            DensityUtil.dpToPx(context, 10), 
            0, 
            DensityUtil.dpToPx(context, 10)
        );
        
        // Background drawable
        Drawable bgDrawable = ToastUtil.getSelector(context, "bg_pressed.9.png", backgroundImage);
        container.setBackgroundDrawable(bgDrawable);
        
        // This margin belongs to the text, indenting it 20dp inside the colored row.
        params.leftMargin = DensityUtil.dpToPx(context, 20);
        container.addView(textView, params);
        return container;
    }

    /**
     * Order matters here: both lists must be filled before the adapter is made, and the tab and
     * page listeners are bound before the first setCurrentItem call.
     */
    public void initViews() {
        // Header with tabs
        LinearLayout header = new LinearLayout(context);
        header.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/bg_phead.png"));
        header.setOrientation(1); // Vertical
        header.setGravity(3); // Left gravity
        addView(header, new LinearLayout.LayoutParams(-1, -2));
        
        // Tab row
        LinearLayout tabRow = new LinearLayout(context);
        tabRow.setOrientation(0); // Horizontal
        tabRow.setGravity(3); // Left gravity
        header.addView(tabRow, new LinearLayout.LayoutParams(-1, -2));
        
        // Account tab
        accountTab = createTabView("帐号管理");
        LinearLayout.LayoutParams tabParams1 = new LinearLayout.LayoutParams(-1, -2);
        tabParams1.weight = 1.0F;
        tabRow.addView(accountTab, tabParams1);
        
        // Service tab
        serviceTab = createTabView("游戏客服");
        LinearLayout.LayoutParams tabParams2 = new LinearLayout.LayoutParams(-1, -2);
        tabParams2.weight = 1.0F;
        tabRow.addView(serviceTab, tabParams2);
        
        // More games tab
        moreGamesTab = createTabView("更多游戏");
        LinearLayout.LayoutParams tabParams3 = new LinearLayout.LayoutParams(-1, -2);
        tabParams3.weight = 1.0F;
        tabRow.addView(moreGamesTab, tabParams3);
        
        // Indicator line
        indicatorLine = new ImageView(context);
        indicatorLine.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/navigation_line3.png"));
        indicatorLine.setScaleType(ImageView.ScaleType.MATRIX);
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(-1, -2);
        indicatorParams.topMargin = DensityUtil.dpToPx(context, 10);
        header.addView(indicatorLine, indicatorParams);
        
        // ViewPager
        pager = new ViewPager(context);
        addView(pager);
        
        // Tab views list
        tabViews = new ArrayList<TextView>();
        tabViews.add(accountTab);
        tabViews.add(serviceTab);
        tabViews.add(moreGamesTab);
        
        // Page views list
        pageViews = new ArrayList<View>();
        // Insertion order fixes the page index: account 0, help 1, games 2, the same order as the
        // tabs.
        pageViews.add(createAccountPage());
        pageViews.add(createHelpPage());
        pageViews.add(createGamePage());
        
        pagerAdapter = new TabPagerAdapter(this, pageViews);
        pager.setAdapter(pagerAdapter);
        bindTabClicks();
        indicatorLine.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/navigation_line3.png"));
        // The panel opens on the games page, so the indicator image and the orange tab are set
        // here to match it.
        currentPage = 2;
        pager.setCurrentItem(currentPage);
        ((TextView)tabViews.get(currentPage)).setTextColor(0xffd97a00);
    }

    /**
     * Swaps the indicator image for the selected page and starts the game list load at most once.
     * Example: choosing games, then account, then games again runs one GameListLoadTask, because
     * serverListLoaded is already true the second time. Any position outside 0 to 2 shows the
     * first image.
     */
    public void updateIndicator(int position) {
        switch (position) {
            case 0:
                indicatorLine.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/navigation_line1.png"));
                break;
            case 1:
                indicatorLine.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/navigation_line2.png"));
                break;
            case 2:
                indicatorLine.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/navigation_line3.png"));
                if (!serverListLoaded) {
                    serverListLoaded = true;
                    loadingView.showLoading();
                    new GameListLoadTask(this).execute();
                }
                break;
            default:
                // Default to first tab
                indicatorLine.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/navigation_line1.png"));
                break;
        }
    }

    public void setClickListener(OnClickListener event) {
        clickListener = event;
    }

    /**
     * gameListView exists once the constructor has run, and the listener stays on it when
     * GameListLoadTask later sets the adapter.
     */
    public void setGameItemClickListener(AdapterView.OnItemClickListener event) {
        gameListView.setOnItemClickListener(event);
    }

    public void bindTabClicks() {
        accountTab.setOnClickListener(new TabClickListener(this, 0));
        serviceTab.setOnClickListener(new TabClickListener(this, 1));
        moreGamesTab.setOnClickListener(new TabClickListener(this, 2));
        pager.setOnPageChangeListener(new TabPageChangeListener(this));
    }

    /**
     * Ids 1 to 4 identify the account actions to the outer listener. updateBindButtons runs only
     * after all four item fields are assigned, so the first visibility state is right.
     */
    public View createAccountPage() {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(0xffE9E9E9);
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-1, -2);
        containerParams.bottomMargin = DensityUtil.dpToPx(context, 10);
        containerParams.topMargin = DensityUtil.dpToPx(context, 5);
        containerParams.rightMargin = DensityUtil.dpToPx(context, 5);
        containerParams.leftMargin = DensityUtil.dpToPx(context, 5);
        containerParams.weight = 1.0F;
        
        LinearLayout menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(1); // Vertical
        
        View changePassword = createMenuItem("修改密码", "bg_porange.9.png", 1);
        menuLayout.addView(changePassword, containerParams);
        
        bindPhoneItem = (LinearLayout)createMenuItem("绑定手机", "bg_pgreen.9.png", 2);
        menuLayout.addView(bindPhoneItem, containerParams);
        
        changeBindItem = (LinearLayout)createMenuItem("更换绑定手机", "bg_pyellow.9.png", 3);
        menuLayout.addView(changeBindItem, containerParams);
        
        unbindItem = (LinearLayout)createMenuItem("解除手机绑定", "bg_pgreen.9.png", 4);
        menuLayout.addView(unbindItem, containerParams);
        
        updateBindButtons();
        container.addView(menuLayout, containerParams);
        scrollView.addView(container);
        return scrollView;
    }
    
    /**
     * Shows either the bind item or the change and unbind items. Example: no account, or a phone
     * that StringUtil.isEmpty reports empty, shows only bind; a non-empty phone hides bind and
     * shows change and unbind. It returns early until createAccountPage has set the fields, and
     * UserCenterView.refreshUserInfo calls it again after the phone changes.
     */
    public void updateBindButtons() {
        if (bindPhoneItem == null || changeBindItem == null) {
            return;
        }
        
        boolean isBinded = CmgeAppService.account != null && !StringUtil.isEmpty(CmgeAppService.account.phone);
        
        if (isBinded) {
            bindPhoneItem.setVisibility(GONE);
            changeBindItem.setVisibility(VISIBLE);
            unbindItem.setVisibility(VISIBLE);
        } else {
            bindPhoneItem.setVisibility(VISIBLE);
            changeBindItem.setVisibility(GONE);
            unbindItem.setVisibility(GONE);
        }
    }

    /**
     * Returns null until GameListLoadTask has set an adapter, since ListView.getAdapter returns
     * null before setAdapter.
     */
    public BaseAdapter getGameAdapter() {
        if (gameListView != null) {
            return (BaseAdapter) gameListView.getAdapter();
        }
        return null;
    }

    @Override
    public void onClick(View clickView) {
        // Each menu click is passed on unchanged; the receiver tells items apart by getId: 1 to 4
        // for account items, and 5, 7, 8 and 9 for help items.
        if (clickListener != null) {
            clickListener.onClick(clickView);
        }
    }



}
