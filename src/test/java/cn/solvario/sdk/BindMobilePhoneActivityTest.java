/*
 * Drives BindMobilePhoneActivity under Robolectric against a local AccountServer. Each test signs
 * an account in through ApiClient, opens the screen from the personal centre's account page or
 * from the login screen's reminder, asks for a texted code and submits it. setUp points ApiClient
 * at the running server before any call, and tearDown clears that URL once the server stops.
 * Outcomes are checked on both sides: the server's account record and CmgeAppService.account, the
 * client's copy, with "" in both meaning no phone is bound.
 */
package cn.solvario.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import cn.solvario.server.AccountServer;
import cn.solvario.sdk.util.ApiClient;
import cn.solvario.ui.BindPhoneView;
import cn.solvario.ui.BindingPhoneView;
import cn.solvario.ui.PhoneVerifyView;
import cn.solvario.ui.UnbindPhoneView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 24: binding a phone (types 1 to 4 of BindMobilePhoneActivity), opened from the personal
 * centre's items and from the login screen's reminder. The codes are those the account server
 * texted.
 */
@RunWith(RobolectricTestRunner.class)
public class BindMobilePhoneActivityTest {

	/**
	 * Two different numbers, so the change test can tell the old binding from the new one on the
	 * server.
	 */
	private static final String PHONE = "13800138000";
	private static final String NEW_PHONE = "13900139000";

	private AccountServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		Sdk.reset();
		server = new AccountServer();
		// start() returns the address the server listens on, and every ApiClient call in the test
		// goes there.
		ApiClient.setServerUrl(server.start());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
		ApiClient.setServerUrl(null);
	}

	/**
	 * Registers hero_21 (code 0 is the success the assertion demands), then sets the same phone on
	 * the server record and on the client account so both agree on whether one is bound.
	 */
	private void signedIn(String phone) {
		assertEquals(0, ApiClient.getInstance(app).register("hero_21", "secret1").code);
		server.account("hero_21").phone = phone;
		CmgeAppService.account.phone = phone;
	}

	/** Presses an item of the personal centre's account page and opens the screen it starts. */
	private BindMobilePhoneActivity fromCentre(int item) {
		// setup() takes the centre through its lifecycle; the Intent its item click starts is then
		// handed to a new BindMobilePhoneActivity, so the screen gets whatever extras the centre
		// put on it.
		PersonalcenterActivity centre = Robolectric.buildActivity(PersonalcenterActivity.class).setup().get();
		Sdk.click(PersonalcenterActivityTest.accountPage(centre), item);
		Intent intent = shadowOf(centre).getNextStartedActivity();
		return Robolectric.buildActivity(BindMobilePhoneActivity.class, intent).setup().get();
	}

	/**
	 * A condition for Sdk.waitUntil that holds once the latest toast's text equals text exactly.
	 */
	private static Callable<Boolean> toast(String text) {
		return () -> text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Asks for a code and types what the server texted to phone. */
	private void codeFor(Activity screen, int sendButton, String phone, EditText codeInput) throws Exception {
		// The toast of an earlier code would pass the wait before this code is sent.
		ShadowToast.reset();
		Sdk.click(screen.getWindow().getDecorView(), sendButton);
		Sdk.waitUntil(toast("验证码已发送"));
		// The code is read from the server's record for that phone, so it is whatever the server
		// generated for this request.
		codeInput.setText(server.lastCode(phone));
	}

	@Test
	public void bindsThePhoneWithTheTextedCode() throws Exception {
		signedIn("");
		// Item 2 for an account without a phone shows BindPhoneView as the current page.
		BindMobilePhoneActivity screen = fromCentre(2);
		BindPhoneView page = (BindPhoneView) screen.currentPage;
		page.phoneInput.setText(PHONE);
		codeFor(screen, 20001, PHONE, page.codeInput);
		Sdk.click(page, 20002);

		// Finishing with RESULT_OK is how a successful bind is handed back to whoever started the
		// screen.
		Sdk.waitUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(PHONE, server.account("hero_21").phone);
		assertEquals(PHONE, CmgeAppService.account.phone);
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		signedIn("");
		BindMobilePhoneActivity screen = fromCentre(2);
		BindPhoneView page = (BindPhoneView) screen.currentPage;
		page.phoneInput.setText(PHONE);
		codeFor(screen, 20001, PHONE, page.codeInput);
		// The texted code is overwritten with one that differs from it, so only the code check can
		// fail.
		page.codeInput.setText(Sdk.otherThan(server.lastCode(PHONE)));
		Sdk.click(page, 20002);

		Sdk.waitUntil(toast("验证码不正确"));
		assertFalse(screen.isFinishing());
		// The refusal leaves the server record unbound.
		assertEquals("", server.account("hero_21").phone);
	}

	@Test
	public void changesTheBoundPhoneOnceTheOldOneIsConfirmed() throws Exception {
		signedIn(PHONE);
		// Item 3 with a bound phone first shows PhoneVerifyView, prefilled with that phone; only a
		// correct code for it switches the page to BindingPhoneView.
		BindMobilePhoneActivity screen = fromCentre(3);
		PhoneVerifyView check = (PhoneVerifyView) screen.currentPage;
		assertEquals(PHONE, check.phoneInput.getText().toString());
		codeFor(screen, 30001, PHONE, check.codeInput);
		Sdk.click(check, 30002);

		Sdk.waitUntil(() -> screen.currentPage instanceof BindingPhoneView);
		BindingPhoneView rebind = (BindingPhoneView) screen.currentPage;
		rebind.phoneInput.setText(NEW_PHONE);
		// The second code goes to the new number; codeFor's toast reset keeps the first send's
		// toast from ending this wait early.
		codeFor(screen, 40001, NEW_PHONE, rebind.codeInput);
		Sdk.click(rebind, 40002);

		Sdk.waitUntil(screen::isFinishing);
		assertEquals(NEW_PHONE, server.account("hero_21").phone);
	}

	@Test
	public void unbindsThePhoneWithACodeSentToIt() throws Exception {
		signedIn(PHONE);
		// Item 4 opens the unbind page, whose code is sent to the currently bound phone.
		BindMobilePhoneActivity screen = fromCentre(4);
		UnbindPhoneView page = (UnbindPhoneView) screen.currentPage;
		codeFor(screen, 50003, PHONE, page.codeEdit);
		Sdk.click(page, 50001);

		Sdk.waitUntil(screen::isFinishing);
		assertEquals("", server.account("hero_21").phone);
		assertEquals("", CmgeAppService.account.phone);
	}

	/** Signs in on the login screen with the stored account's password. */
	private LoginActivity signInOnLoginScreen(Sdk.GameHandler game) {
		// showLoginView starts LoginActivity through the application, so the started Intent is
		// taken from the application's shadow; button 105 signs in with the stored account.
		SolvarioSDKManager.getInstance(app).showLoginView(game, 20);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		login.findViewById(105).performClick();
		return login;
	}

	@Test
	public void loginReminderComesOnceWithinItsInterval() throws Exception {
		// Turns the server's bind reminder on with an interval of 7.
		server.setBindReminder(true, 7);
		signedIn("");
		// Marked logged out so the login screen runs a fresh sign-in.
		CmgeAppService.loggedIn = false;
		Sdk.GameHandler game = new Sdk.GameHandler();

		LoginActivity login = signInOnLoginScreen(game);
		Sdk.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent reminder = shadowOf(login).getNextStartedActivity();
		// The reminder opens with type 1, and the game gets no login message while it is showing.
		assertEquals(1, reminder.getIntExtra("type", 0));
		assertTrue(game.messages.isEmpty());
		BindMobilePhoneActivity screen = Robolectric.buildActivity(BindMobilePhoneActivity.class, reminder).setup().get();
		// Button 10002 dismisses the reminder; the login only reports success (statusCode 0) to
		// the game after it receives the canceled result.
		Sdk.click(screen.currentPage, 10002);
		assertTrue(screen.isFinishing());
		shadowOf(login).receiveResult(reminder, Activity.RESULT_CANCELED, null);
		Sdk.waitUntil(() -> game.messages.size() == 1);
		assertEquals(0, ((LoginCallbackInfo) game.messages.get(0).obj).statusCode);

		// A second sign-in within the interval reaches the game without starting any reminder.
		LoginActivity again = signInOnLoginScreen(game);
		Sdk.waitUntil(() -> game.messages.size() == 2);
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
