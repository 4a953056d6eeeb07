/*
 * Builds the confirmation screen shown after a payment channel is picked. Inside the panel
 * inherited from BasePayView it places a scrollable column with a title naming the channel, an
 * info text, a pay button and a row of two small labels. The constructor stores the channel before
 * building the views, so payButton and infoText exist before setInfo or setOnClickListener is
 * called. One click listener serves both the whole view and the pay button.
 */
package cn.solvario.ui;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.solvario.sdk.CmgeAppService;
import cn.solvario.sdk.network.ConfigItem;
import cn.solvario.sdk.network.PayInfo;
import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.ToastUtil;

public class ConfirmPayView extends BasePayView {

    private Button payButton;
    private TextView infoText;
    private ConfigItem channel;

    /**
     * Channel may be null, in which case the title falls back to a fixed name. It must be assigned
     * before initView, which reads it.
     */
    public ConfirmPayView(Activity activity, ConfigItem channel) {
        super(activity);
        this.channel = channel;
        initView(activity);
    }

    /**
     * This screen collects no input, so it always returns null.
     */
    @Override
    public PayInfo getPayInfo() {
        return null;
    }

    /**
     * The scroll view fills contentPanel and holds one vertical column with 10 dp margins on every
     * side. The title, info text, pay button and label row are added to it top to bottom.
     */
    @Override
    protected void initView(Activity activity) {
        super.initView(activity);

        ScrollView scrollView = new ScrollView(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.
                LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        this.contentPanel.addView(scrollView, lp);

        LinearLayout mainLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams lp2 = new LinearLayout.
                LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp2.setMargins(DensityUtil.dpToPx(activity,
                10), DensityUtil.dpToPx(activity, 10), DensityUtil.dpToPx(activity, 10),
                DensityUtil.dpToPx(activity, 10));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mainLayout, lp2);

        TypeTitleView title = new TypeTitleView(this, activity);
        // The title is HTML so the channel name can be coloured. With channel null it shows the
        // fixed fallback name instead of channel.name.
        title.titleText.setText(Html
                .fromHtml("你已选择<font color='#fbf410'>\""
                        + (channel == null ? "话费支付" : channel.name)
                        + "\"</font>支付"));
        LinearLayout.LayoutParams _lp3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        _lp3.leftMargin = DensityUtil.dpToPx(activity, 20);
        _lp3.rightMargin = DensityUtil.dpToPx(activity, 15);
        _lp3.topMargin = DensityUtil.dpToPx(activity, 30);
        mainLayout.addView(title, _lp3);

        infoText = new TextView(activity);
        infoText.setTextSize(18);
        infoText.setTextColor(0xFF612D08);
        LinearLayout.LayoutParams _lp4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        _lp4.leftMargin = DensityUtil.dpToPx(activity, 30);
        _lp4.rightMargin = DensityUtil.dpToPx(activity, 30);
        _lp4.topMargin = DensityUtil.dpToPx(activity, 30);

        mainLayout.addView(infoText, _lp4);
        payButton = new Button(activity);
        LinearLayout.LayoutParams _lp8 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Gravity 1 is CENTER_HORIZONTAL, centring the button in the column.
        _lp8.gravity = 1;
        _lp8.topMargin = DensityUtil.dpToPx(activity, 30);
        payButton.setId(80001);
        payButton.setBackgroundDrawable(ToastUtil.getSelector(context, "renque_confim1.png", "renque_confim.png"));
        payButton.setTextSize(18.0f);
        mainLayout.addView(payButton, _lp8);
        // Row holding two labels side by side, the second 10 dp after the first.
        LinearLayout receiptLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams _lp7 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        _lp7.topMargin = DensityUtil.dpToPx(activity, 5);
        receiptLayout.setGravity(Gravity.CENTER);
        _lp7.leftMargin = DensityUtil.dpToPx(activity, 30);
        mainLayout.addView(receiptLayout, _lp7);
        TextView receiptLabel = new TextView(context);
        LinearLayout.LayoutParams _lp5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Reads the static CmgeAppService.clientId once, at build time; a later change to that
        // field does not update this label. The next label does the same with clientSecret.
        receiptLabel.setText(CmgeAppService.clientId);
        receiptLabel.setTextSize(14.0f);
        receiptLabel.setTextColor(0xFFCBA16F);
        receiptLabel.setLineSpacing(DensityUtil.dpToPx(activity, 1), 1.0f);
        receiptLayout.addView(receiptLabel, _lp5);
        TextView totalAmountValue = new TextView(context);
        LinearLayout.LayoutParams _lp6 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        totalAmountValue.setText(CmgeAppService.clientSecret);
        totalAmountValue.setTextSize(14.0f);
        totalAmountValue.setTextColor(0xFFCBA16F);
        totalAmountValue.setLineSpacing(DensityUtil.dpToPx(activity, 1), 1.0f);
        _lp6.leftMargin = DensityUtil.dpToPx(context, 10);
        receiptLayout.addView(totalAmountValue, _lp6);
    }

    /**
     * The same listener goes to this view and to payButton. payButton exists because the
     * constructor has already run initView.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        payButton.setOnClickListener(listener);
    }

    /**
     * Null or empty info is ignored and the current text is kept. Otherwise info is parsed as HTML
     * with phone numbers linked (mask 4 is Linkify.PHONE_NUMBERS). The two CmgeAppService values
     * are appended on a new line, separated by two spaces.
     */
    public void setInfo(String info) {
        if ((info == null) || ("".equals(info)))
            return;
        this.infoText.setAutoLinkMask(4);
        this.infoText.setLinkTextColor(-5632);
        // Nulls are replaced by empty strings in CmgeAppService itself, not just locally, so the
        // appended line never shows "null" and later readers of these fields see "" too.
        if(CmgeAppService.clientId == null)
           CmgeAppService.clientId = "";
        if(CmgeAppService.clientSecret == null)
           CmgeAppService.clientSecret = "";
        this.infoText.setText(Html.fromHtml(info + "<br>" + CmgeAppService.clientId + "  " + CmgeAppService.clientSecret));
    }
}
