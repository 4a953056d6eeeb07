/*
 * Runs recharge against two local servers, AccountServer for orders and BillingServer behind the
 * UnionPay plug-in, with the billing server registered as the account server's order listener.
 * order() makes the game's payment call, picks the first channel and confirms; payThroughThePlugin
 * waits for the plug-in to be started, sets the bank's answer for the first order, then uses
 * PayActivityTest's sign-in and pay steps. The tests check whether the order was reported after
 * the plug-in's result page. Two tests cover refusals where no plug-in opens at all.
 */
package cn.solvario.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.solvario.server.AccountServer;
import cn.solvario.sdk.util.ApiClient;

import com.ralsadex.hyt.unionpay.plugin.PayActivity;
import com.ralsadex.hyt.unionpay.plugin.PayActivityTest;
import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.net.BaseRequest;
import com.ralsadex.hyt.unionpay.plugin.server.BillingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 25: recharge as the game asks for it through SolvarioSDKManager.showPaymentView: the
 * channel, the order, the UnionPay plug-in, and the report to the account server of a paid order
 * only. The bank stand-in answers unpaid unless the test marks the order paid.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {

	private AccountServer server;
	private BillingServer billing;
	private Application app;

	@Before
	public void setUp() throws Exception {
		Sdk.reset();
		server = new AccountServer();
		billing = new BillingServer();
		ApiClient.setServerUrl(server.start());
		BaseRequest.setServerUrl(billing.start());
		server.setOrderListener(billing);
		// Registers the bank user with PayActivityTest's credentials, so its signIn and pay
		// helpers can succeed against this billing server.
		billing.addUser(PayActivityTest.BANK_USER, PayActivityTest.BANK_PASSWORD, PayActivityTest.BANK_MOBILE,
				"6222020200112233445");
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
		billing.stop();
		ApiClient.setServerUrl(null);
		BaseRequest.setServerUrl(null);
	}

	private void signedIn() {
		assertEquals(0, ApiClient.getInstance(app).register("hero_41", "secret1").code);
	}

	/** The game's call, then the first channel and the confirm button on the payment screen. */
	private ChargeActivity order(int amount) throws Exception {
		// "G-41" is the game's order number, which later comes back as the server order's orderNo.
		SolvarioSDKManager.getInstance(app).showPaymentView(3, "60钻石", amount, "G-41", "role=7");
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		GridView channels = grid(charge.getWindow().getDecorView());
		// The channel list fills asynchronously; clicking item 0 before the adapter holds any
		// entry would select nothing.
		Sdk.waitUntil(() -> channels.getAdapter() != null && channels.getAdapter().getCount() > 0);
		channels.performItemClick(null, 0, 0);
		Sdk.click(charge.getWindow().getDecorView(), 80001);
		return charge;
	}

	/**
	 * Depth-first search of the view tree, returning the first GridView found or null when there
	 * is none; a view that is not a ViewGroup ends its branch.
	 */
	private static GridView grid(View view) {
		if (view instanceof GridView) {
			return (GridView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			GridView found = grid(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Orders, then signs in to the bank and pays with the texted code. */
	private PayActivity payThroughThePlugin(ChargeActivity charge, boolean bankTakesIt) throws Exception {
		// The plug-in being started shows the order exists, so only after this wait is
		// server.orders().get(0) there to read.
		Sdk.waitUntil(() -> shadowOf(charge).peekNextStartedActivity() != null);
		AccountServer.Order order = server.orders().get(0);
		// The bank's answer is fixed before the plug-in opens: true pays the order, false leaves
		// it unpaid.
		billing.setPaid(order.orderId, bankTakesIt);
		PayActivity bank = PayActivityTest.opened(charge, billing);
		PayActivityTest.signIn(bank, billing, true);
		PayActivityTest.pay(bank, billing, true);
		return bank;
	}

	@Test
	public void paidOrderIsReportedToTheAccountServer() throws Exception {
		signedIn();
		ChargeActivity charge = order(6);
		PayActivity bank = payThroughThePlugin(charge, true);
		AccountServer.Order order = server.orders().get(0);
		// The amount is the 6 passed to order(); orderNo is the game's number, distinct from the
		// server's own orderId.
		assertEquals(6, order.amount);
		assertEquals("G-41", order.orderNo);

		Sdk.waitUntil(() -> PayActivityTest.showing(bank, R.id.tcl_pay_succ_back_mer));
		bank.findViewById(R.id.tcl_pay_succ_back_mer).performClick();
		// The report is awaited only after leaving the success page through its back-to-merchant
		// button.
		Sdk.waitUntil(() -> order.reported);
	}

	@Test
	public void unpaidOrderIsNotReported() throws Exception {
		signedIn();
		ChargeActivity charge = order(6);
		PayActivity bank = payThroughThePlugin(charge, false);

		Sdk.waitUntil(() -> PayActivityTest.showing(bank, R.id.tcl_pay_failed_back_mer));
		assertEquals("银行未确认扣款，订单未支付",
				((TextView) bank.findViewById(R.id.tcl_pay_failed_reason)).getText().toString());
		bank.findViewById(R.id.tcl_pay_failed_back_mer).performClick();
		Sdk.waitUntil(() -> "支付未完成，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// Gives a late report time to arrive, so the assertion that none happened is meaningful.
		Thread.sleep(300);
		assertFalse(server.orders().get(0).reported);
	}

	@Test
	public void orderTheServerRefusesOpensNoPayment() throws Exception {
		signedIn();
		// An amount of 0 is refused by the server, which shows a toast and starts no payment
		// activity.
		ChargeActivity charge = order(0);

		Sdk.waitUntil(() -> "订单生成失败：金额不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(charge).getNextStartedActivity());
	}

	@Test
	public void paymentNeedsASignedInAccount() {
		// No account is signed in here, so the call is refused at once with a toast and starts
		// nothing.
		SolvarioSDKManager.getInstance(app).showPaymentView(3, "60钻石", 6, "G-41", "role=7");

		assertEquals("请先登录游戏！！！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
