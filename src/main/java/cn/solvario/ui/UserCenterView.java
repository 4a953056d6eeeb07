/*
 * Builds a white screen with a header holding a logo and a back button, a slogan bar at the
 * bottom, and a column between them. The column shows the player's name and phone above an
 * AccountTabsView. Layout rules tie the column to the header and slogan bar through ids 1 and 2.
 * Clicks from the back button (id 15), the slogan logo (id 19) and the panel's menu items all
 * reach the one listener given to setClickListener. refreshUserInfo re-reads the phone after it
 * changes.
 */
package cn.solvario.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solvario.sdk.CmgeAppService;
import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.DrawableLoader;
import cn.solvario.sdk.util.ToastUtil;

public class UserCenterView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    public AccountTabsView panel;
    public View userInfoView;
    /**
     * Kept so refreshUserInfo can rewrite the phone; the nickname is not refreshed.
     */
    TextView phoneText;
    private OnClickListener clickListener;
    /**
     * Passed to AccountTabsView as its initialPage.
     */
    private int sourceType;

    public UserCenterView(Context context, int type) {
        super(context);
        this.context = context;
        // Must be set before initViews, which passes it to the panel.
        this.sourceType = type;
        setBackgroundColor(0xffffffff);
        initViews();
    }

    private void initViews() {
        // Header section
        RelativeLayout header = new RelativeLayout(context);
        // Id 1 lets the content column be placed below the header. RelativeLayout rules resolve
        // only among this layout's own children, so the menu item with id 1 inside the panel does
        // not interfere.
        header.setId(1);
        header.setBackgroundDrawable(DrawableLoader.loadNinePatch(context, "header_bg.9.png"));
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(-1, -2);
        // ALIGN_PARENT_TOP pins the header to the top edge.
        headerParams.addRule(10);
        addView(header, headerParams);
        
        // Logo container
        LinearLayout logoContainer = new LinearLayout(context);
        logoContainer.setGravity(17); // Center gravity
        logoContainer.setPadding(0, DensityUtil.dpToPx(context, 10), 0, DensityUtil.dpToPx(context, 10));
        
        LinearLayout logoRow = new LinearLayout(context);
        logoRow.setGravity(17);
        ImageView logo = new ImageView(context);
        logo.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/cmge_logo.png"));
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(-2, -2);
        logoParams.bottomMargin = DensityUtil.dpToPx(context, 2);
        logoRow.addView(logo, logoParams);
        logoContainer.addView(logoRow);

        RelativeLayout.LayoutParams logoContainerParams = new RelativeLayout.LayoutParams(-2, -2);
        logoContainerParams.addRule(13); // Center in parent
        logoContainerParams.bottomMargin = DensityUtil.dpToPx(context, 20);
        header.addView(logoContainer, logoContainerParams);
        
        // Back button
        ImageView backButton = new ImageView(context);
        Drawable backDrawable = ToastUtil.getSelector(context, "fanhui2_03.png", "fanhui_03.png");
        backButton.setImageDrawable(backDrawable);
        // Id 15 is how the outer listener recognizes the back button.
        backButton.setId(15);
        backButton.setOnClickListener(this);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(-2, -2);
        backParams.addRule(9); // Align to left
        backParams.leftMargin = DensityUtil.dpToPx(context, 15);
        backParams.bottomMargin = DensityUtil.dpToPx(context, 5);
        backParams.topMargin = DensityUtil.dpToPx(context, 8);
        header.addView(backButton, backParams);
        
        // Bottom slogan section
        LinearLayout sloganRow = new LinearLayout(context);
        sloganRow.setOrientation(0); // Horizontal
        // Id 2 anchors the content column above this bar.
        sloganRow.setId(2);
        sloganRow.setGravity(17); // Center
        Drawable sloganBg = DrawableLoader.loadDrawable(context, "solvario_res/endbg_29.png");
        sloganRow.setBackgroundDrawable(sloganBg);
        RelativeLayout.LayoutParams sloganRowParams = new RelativeLayout.LayoutParams(-1, -2);
        sloganRowParams.addRule(12); // Align to bottom
        
        // Slogan text
        TextView sloganText = new TextView(context);
        sloganText.setText("精品手机游戏，尽在");
        sloganText.setTextSize(16.0F);
        sloganText.setGravity(5); // Right gravity
        sloganText.setTextColor(0xffffffff);
        LinearLayout.LayoutParams sloganTextParams = new LinearLayout.LayoutParams(-2, -2);
        sloganRow.addView(sloganText, sloganTextParams);
        
        // Slogan logo
        ImageView sloganLogo = new ImageView(context);
        sloganLogo.setImageDrawable(DrawableLoader.loadDrawable(context, "solvario_res/logoend_29.png"));
        LinearLayout.LayoutParams sloganLogoParams = new LinearLayout.LayoutParams(-2, -2);
        // Id 19 identifies the slogan logo to the outer listener; it is the only clickable view in
        // the slogan bar.
        sloganLogo.setId(19);
        sloganLogo.setOnClickListener(this);
        sloganRow.addView(sloganLogo, sloganLogoParams);
        addView(sloganRow, sloganRowParams);
        
        // Content section
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(1); // Vertical
        // The MATCH_PARENT height is bounded by the BELOW and ABOVE rules, so the column fills the
        // space between the header and the slogan bar.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-1, -1);
        contentParams.addRule(3, 1); // Below header
        contentParams.addRule(2, 2); // Above slogan section
        contentParams.topMargin = 0;
        addView(contentLayout, contentParams);
        
        // User info view
        userInfoView = createUserInfoView();
        userInfoView.setBackgroundDrawable(DrawableLoader.loadDrawable(context, "solvario_res/bg_phead.png"));
        userInfoView.setPadding(
            DensityUtil.dpToPx(context, 20), 
            DensityUtil.dpToPx(context, 8), 
            DensityUtil.dpToPx(context, 20), 
            DensityUtil.dpToPx(context, 8)
        );
        contentLayout.addView(userInfoView, -1, -2); // Full width, wrap content
        
        // The panel's menu clicks reach clickListener only after setClickListener passes the
        // listener on.
        panel = new AccountTabsView(context, this.sourceType);
        contentLayout.addView(panel, -1, -2); // Full width, wrap content
    }

    /**
     * CmgeAppService.account must be non-null when this runs, since userName and phone are read
     * from it directly. One params object serves both the avatar and the info column.
     */
    public View createUserInfoView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        
        // Horizontal layout
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(0); // Horizontal
        contentLayout.setGravity(16); // Center vertical
        
        // Avatar image
        ImageView avatar = new ImageView(context);
        avatar.setImageDrawable(DrawableLoader.loadDrawable(context, "solvario_res/phead.png"));
        avatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
        contentLayout.addView(avatar, params);
        
        // Info column
        LinearLayout infoColumn = new LinearLayout(context);
        infoColumn.setOrientation(1); // Vertical
        
        // Nickname row
        LinearLayout nicknameRow = new LinearLayout(context);
        nicknameRow.setOrientation(0); // Horizontal
        
        TextView nicknameLabel = new TextView(context);
        nicknameLabel.setText("  玩家：  ");
        nicknameLabel.setTextSize(15.0F);
        nicknameLabel.setTextColor(0xff4e4d4d);
        nicknameRow.addView(nicknameLabel);
        
        TextView nicknameText = new TextView(context);
        nicknameText.setText(CmgeAppService.account.userName);
        nicknameText.setTextSize(15.0F);
        nicknameText.setTextColor(0xff048cd1);
        nicknameRow.addView(nicknameText);
        
        // Phone row
        LinearLayout phoneRow = new LinearLayout(context);
        phoneRow.setOrientation(0); // Horizontal
        
        TextView uidLabel = new TextView(context);
        uidLabel.setText("  手机： ");
        uidLabel.setTextSize(15.0F);
        uidLabel.setTextColor(0xff4e4d4d);
        phoneRow.addView(uidLabel);
        
        phoneText = new TextView(context);
        // This red phone text is the value refreshUserInfo later rewrites.
        phoneText.setText(CmgeAppService.account.phone);
        phoneText.setTextSize(15.0F);
        phoneText.setTextColor(0xffff0000);
        phoneRow.addView(phoneText);
        
        // Add rows to info column
        infoColumn.addView(nicknameRow);
        infoColumn.addView(phoneRow);
        
        // Add info column to main layout
        contentLayout.addView(infoColumn, params);
        
        return contentLayout;
    }

    /**
     * Hands the same listener to the panel, so one receiver sees ids 15 and 19 from this view and
     * the menu ids 1 to 9 from the panel; panel exists once the constructor has run.
     */
    public void setClickListener(OnClickListener clickEvent) {
        clickListener = clickEvent;
        panel.setClickListener(clickEvent);
    }

    /**
     * Call after the account's phone changes, for example after binding. It rewrites the phone
     * text and lets the panel switch between the bind item and the change and unbind items. Each
     * step is skipped when its view or the account is null.
     */
    public void refreshUserInfo() {
        if (phoneText != null && CmgeAppService.account != null) {
            phoneText.setText(CmgeAppService.account.phone);
        }
        
        if (panel != null) {
            panel.updateBindButtons();
        }
    }

    @Override
    public void onClick(View view) {
        // Header clicks pass on unchanged, and the receiver tells them apart by getId.
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }



}
