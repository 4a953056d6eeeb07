/*
 * Robolectric tests of the UnionPay plug-in's screens: a wrong picture code, a wrong SMS code, and
 * leaving by the back key. setUp starts an account server and a billing server, links them, adds a
 * bank user, registers a player and creates an order whose URL the plug-in is started with. Tests
 * read the codes the billing server issued and type them, or a changed copy, into the steps of the
 * screen's ViewFlipper. The public static helpers take the screen and billing server as arguments,
 * so they hold no state of this class.
 */
package com.ralsadex.hyt.unionpay.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.solvario.sdk.Sdk;
import cn.solvario.sdk.network.PayInfo;
import cn.solvario.sdk.util.ApiClient;
import cn.solvario.server.AccountServer;

import com.ralsadex.hyt.unionpay.plugin.data.net.BaseRequest;
import com.ralsadex.hyt.unionpay.plugin.data.net.SessionHolder;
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
 * Job 25, the UnionPay plug-in's screens: what they refuse and how they are left. The way through
 * them to a paid or unpaid order is in cn.solvario.sdk.ChargeActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	/**
	 * The bank user added to the billing server in setUp; signIn and pay type these values.
	 */
	public static final String BANK_USER = "upay_user";
	public static final String BANK_PASSWORD = "bankpass";
	public static final String BANK_MOBILE = "13700137000";

	private AccountServer account;
	private BillingServer billing;
	private final Sdk.GameHandler merchant = new Sdk.GameHandler();
	private String orderUrl;

	@Before
	public void setUp() throws Exception {
		Sdk.reset();
		account = new AccountServer();
		billing = new BillingServer();
		ApiClient.setServerUrl(account.start());
		BaseRequest.setServerUrl(billing.start());
		// The servers are linked before the order is created at 537.
		account.setOrderListener(billing);
		billing.addUser(BANK_USER, BANK_PASSWORD, BANK_MOBILE, "6222020200112233445");
		ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(0, client.register("hero_31", "secret1").code);
		PayInfo pay = new PayInfo();
		pay.productName = "60钻石";
		pay.amount = 6;
		pay.orderNo = "G-31";
		// The order's URL ends with the bill's id, which 609 takes as everything after the last
		// slash, so "…/abc" gives "abc".
		orderUrl = client.createOrder(pay).url;
	}

	@After
	public void tearDown() {
		account.stop();
		billing.stop();
		ApiClient.setServerUrl(null);
		BaseRequest.setServerUrl(null);
	}

	/** The plug-in's screen once it shows the sign-in step with its picture code. */
	public static PayActivity opened(Activity from, BillingServer billing) throws Exception {
		// The plug-in screen is built from the intent the calling activity started, as Robolectric
		// does not launch it.
		PayActivity screen = Robolectric.buildActivity(PayActivity.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
		// Waits until the billing server has issued a picture code for the plug-in's current
		// session, which signIn then reads.
		Sdk.waitUntil(() -> billing.pictureCode(SessionHolder.getInstance().getSession().getSessionID()) != null);
		return screen;
	}

	private PayActivity open() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The merchant handler is what gets the plug-in's result, as
		// backKeyLeavesWithTheOrderUnpaid checks.
		PayPlugin.start(game, orderUrl, merchant);
		return opened(game, billing);
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Signs in on the first step with the picture code shown, or with another code. */
	public static void signIn(PayActivity screen, BillingServer billing, boolean rightCode) {
		String code = billing.pictureCode(SessionHolder.getInstance().getSession().getSessionID());
		type(screen, R.id.tcl_fastpay_step1_login_name, BANK_USER);
		type(screen, R.id.tcl_fastpay_step1_login_password, BANK_PASSWORD);
		// Sdk.otherThan replaces the first character with "1", or with "2" if it was "1", so a
		// code 4821 becomes 1821 and 1821 becomes 2821, always the same length and always wrong.
		type(screen, R.id.tcl_fastpay_step1_valid_code, rightCode ? code : Sdk.otherThan(code));
		screen.findViewById(R.id.tcl_fastpay_step1_login_btn).performClick();
	}

	/** On the card step: asks for the SMS code and confirms with it, or with another code. */
	public static void pay(PayActivity screen, BillingServer billing, boolean rightCode) throws Exception {
		// The card step shows only after the sign-in reply, so pay waits for its confirm button
		// before asking for the SMS code.
		Sdk.waitUntil(() -> showing(screen, R.id.tcl_fastpay_step2_confirm));
		screen.findViewById(R.id.tcl_fastpay_step2_shortMsgRepeatBtn).performClick();
		// The SMS code exists on the server only after the request at 578 went through.
		Sdk.waitUntil(() -> billing.smsCode(BANK_MOBILE) != null);
		String code = billing.smsCode(BANK_MOBILE);
		type(screen, R.id.tcl_fastpay_step2_shortMsgCode, rightCode ? code : Sdk.otherThan(code));
		screen.findViewById(R.id.tcl_fastpay_step2_confirm).performClick();
	}

	/** Whether the step in front holds the view with this id. */
	public static boolean showing(PayActivity screen, int id) {
		// getCurrentView is null while the flipper has no child, hence the null check below.
		View step = ((ViewFlipper) screen.findViewById(R.id.tcl_flipper)).getCurrentView();
		return step != null && step.findViewById(id) != null;
	}

	@Test
	public void wrongPictureCodeIsRefused() throws Exception {
		PayActivity screen = open();
		signIn(screen, billing, false);

		Sdk.waitUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// The refused sign-in leaves the first step in front.
		assertTrue(showing(screen, R.id.tcl_fastpay_step1_login_btn));
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		PayActivity screen = open();
		signIn(screen, billing, true);
		pay(screen, billing, false);

		Sdk.waitUntil(() -> showing(screen, R.id.tcl_pay_failed_back_mer));
		assertEquals("短信验证码不正确",
				((TextView) screen.findViewById(R.id.tcl_pay_failed_reason)).getText().toString());
		// A wrong SMS code fails before the bill is attempted on the billing server.
		assertFalse(billing.bill(orderUrl.substring(orderUrl.lastIndexOf('/') + 1)).attempted);
	}

	@Test
	public void backKeyLeavesWithTheOrderUnpaid() throws Exception {
		PayActivity screen = open();
		// The back key is sent straight to onKeyDown rather than through the window.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		Sdk.waitUntil(() -> !merchant.messages.isEmpty());
		// Leaving is reported to the merchant as WHAT_UNPAID, and the screen finishes.
		assertEquals(PayPlugin.WHAT_UNPAID, merchant.messages.get(0).what);
		assertTrue(screen.isFinishing());
	}
}
