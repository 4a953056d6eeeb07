/*
 * Takes one purchase through a stack of views. onCreate copies the intent extras into a PayInfo,
 * shows the channel list and fills it from the channels cached on CmgeAppService or, when none are
 * cached, from a background ChannelLoadTask. Picking a channel stores its type in the PayInfo and
 * pushes a confirmation view, whose button with id 80001 starts an OrderTask. The ordering flag
 * lets only one OrderTask run at a time. An order reply with code 0 and a url goes to RemoteCall
 * with the chosen channel type.
 */
package cn.solvario.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.solvario.sdk.network.ApiResponse;
import cn.solvario.sdk.network.ConfigItem;
import cn.solvario.sdk.network.PayInfo;
import cn.solvario.sdk.util.ApiClient;
import cn.solvario.sdk.util.LogUtil;
import cn.solvario.sdk.util.ToastUtil;
import cn.solvario.ui.ConfirmPayView;
import cn.solvario.ui.Dialogs;
import cn.solvario.ui.PaymentChannelView;

import java.util.Stack;

/**
 * 充值: the game's payment screen. It lists the payment channels, confirms the chosen one, makes
 * the order with the account server and calls its billing page. The SDK credits nothing itself:
 * the game asks its own server for the result.
 */
public class ChargeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * These keys are shared by start and onCreate; if one side renames a key, onCreate reads that
	 * value as its default, 0 or null.
	 */
	static final String EXTRA_SERVER_ID = "serverId";
	static final String EXTRA_PRODUCT = "productName";
	static final String EXTRA_AMOUNT = "amount";
	static final String EXTRA_ORDER = "orderNo";
	static final String EXTRA_EXTRA = "extra";

	/**
	 * Holds the views in the order they were shown; the channel list stays at the bottom.
	 */
	private final Stack<View> viewStack = new Stack<View>();
	private PaymentChannelView channelView;
	private PayInfo payInfo;
	private ConfigItem[] channels;
	private ConfigItem channel;
	/**
	 * Set when an order request starts and cleared in OrderTask.onPostExecute; while it is true,
	 * further pay clicks are ignored.
	 */
	private boolean ordering;

	/**
	 * Opens the payment screen for one purchase of the game.
	 */
	public static void start(Context context, int serverId, String productName, int amount, String orderNo,
			String extra) {
		Intent intent = new Intent(context, ChargeActivity.class);
		// Needed when context is not an activity, such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_SERVER_ID, serverId);
		intent.putExtra(EXTRA_PRODUCT, productName);
		intent.putExtra(EXTRA_AMOUNT, amount);
		intent.putExtra(EXTRA_ORDER, orderNo);
		intent.putExtra(EXTRA_EXTRA, extra);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a signed-in account no order can be made, so the screen closes at once.
		if (CmgeAppService.account == null || !CmgeAppService.loggedIn) {
			ToastUtil.showToast(this, "请先登录游戏！！！");
			finish();
			return;
		}
		Intent intent = getIntent();
		payInfo = new PayInfo();
		payInfo.serverId = intent.getIntExtra(EXTRA_SERVER_ID, 0);
		payInfo.productName = intent.getStringExtra(EXTRA_PRODUCT);
		payInfo.amount = intent.getIntExtra(EXTRA_AMOUNT, 0);
		payInfo.orderNo = intent.getStringExtra(EXTRA_ORDER);
		payInfo.extra = intent.getStringExtra(EXTRA_EXTRA);

		channelView = new PaymentChannelView(this);
		channelView.setOnItemClickListener(this);
		showView(channelView);
		// A non-empty cached list is used without a request.
		if (CmgeAppService.items != null && CmgeAppService.items.length > 0) {
			setChannels(CmgeAppService.items);
		} else {
			new ChannelLoadTask().execute();
		}
	}

	void setChannels(ConfigItem[] items) {
		// A null or empty list hides the channel view and leaves channels unset, so onItemClick
		// ignores every tap.
		if (items == null || items.length == 0) {
			channelView.switchView(View.GONE);
			return;
		}
		channels = items;
		// Caching the list lets later payment screens skip the fetch.
		CmgeAppService.items = items;
		channelView.setChannels(items);
		channelView.switchView(View.VISIBLE);
	}

	private void showView(View view) {
		if (!viewStack.isEmpty()) {
			viewStack.peek().clearFocus();
		}
		viewStack.push(view);
		setContentView(view);
		view.requestFocus();
	}

	@Override
	public void onBackPressed() {
		// For example, with the list and a confirmation view (size 2), back pops the confirmation
		// and shows the list again; at size 1 the activity finishes.
		if (viewStack.size() > 1) {
			viewStack.pop().clearFocus();
			View view = viewStack.peek();
			setContentView(view);
			view.requestFocus();
		} else {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (channels == null || position < 0 || position >= channels.length) {
			return;
		}
		channel = channels[position];
		payInfo.channel = channel.type;
		ConfirmPayView confirm = new ConfirmPayView(this, channel);
		// A null product name shows as empty; the amount is shown as passed in.
		confirm.setInfo("您将购买<font color='#fbf410'>" + (payInfo.productName == null ? "" : payInfo.productName)
				+ "</font>，支付金额<font color='#fbf410'>" + payInfo.amount + "</font>元");
		confirm.setOnClickListener(this);
		showView(confirm);
	}

	@Override
	public void onClick(View view) {
		// Only the click on view id 80001 places an order; other clicks do nothing.
		if (view.getId() == 80001) {
			if (ordering) {
				return;
			}
			ordering = true;
			new OrderTask().execute();
		}
	}

	/**
	 * Fetches the channels when the SDK has none yet.
	 */
	private class ChannelLoadTask extends AsyncTask<Void, Void, ConfigItem[]> {
		@Override
		protected ConfigItem[] doInBackground(Void... params) {
			return ApiClient.getInstance(ChargeActivity.this).fetchPayChannels();
		}

		@Override
		protected void onPostExecute(ConfigItem[] items) {
			// If the activity is already closing, the result is dropped.
			if (!isFinishing()) {
				setChannels(items);
			}
		}
	}

	/**
	 * Makes the order, then hands it to RemoteCall for the billing page.
	 */
	private class OrderTask extends AsyncTask<Void, Void, ApiResponse> {
		private android.app.Dialog waitDialog;

		@Override
		protected void onPreExecute() {
			waitDialog = Dialogs.showMessage(ChargeActivity.this, "正在生成订单...", false);
		}

		@Override
		protected ApiResponse doInBackground(Void... params) {
			return ApiClient.getInstance(ChargeActivity.this).createOrder(payInfo);
		}

		@Override
		protected void onPostExecute(ApiResponse order) {
			// Cleared before any other check, so after a failed order the user can press pay
			// again.
			ordering = false;
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
			if (isFinishing()) {
				return;
			}
			// An order fails on a null reply, a nonzero code or a missing url; only a null reply
			// gets the network message.
			if (order == null || order.code != 0 || order.url == null) {
				LogUtil.log("order failed: " + order);
				ToastUtil.showToast(ChargeActivity.this,
						order == null ? "网络连接失败，请检查网络设置" : "订单生成失败：" + order.message);
				return;
			}
			new RemoteCall(ChargeActivity.this, order, payInfo.channel).send();
		}
	}
}
