/*
 * Robolectric tests of the SDK's login screen, driven the way the game reaches it: each test asks
 * SolvarioSDKManager for the screen, builds the LoginActivity from the intent it started, and acts
 * on its views by id against a local AccountServer. Results come back as messages to a
 * GameHandler, read by result(), while CmgeAppService's static account and loggedIn show what the
 * SDK kept. Sdk.reset must run before the server starts so that no singleton still points at the
 * previous test's application or server.
 */
package cn.solvario.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.solvario.server.AccountServer;
import cn.solvario.sdk.util.ApiClient;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 22: the SDK's login screen, as the game opens it through SolvarioSDKManager.showLoginView. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * A new server per test, started in setUp and stopped in tearDown; tests also edit its
	 * accounts directly.
	 */
	private AccountServer server;
	private Application app;
	/**
	 * JUnit makes a new instance for each test, so this handler's message list starts empty every
	 * time.
	 */
	private final Sdk.GameHandler game = new Sdk.GameHandler();

	@Before
	public void setUp() throws Exception {
		Sdk.reset();
		server = new AccountServer();
		// start() gives the server's base URL, and the SDK's client is pointed at it before any
		// screen is opened.
		ApiClient.setServerUrl(server.start());
		server.setBindReminder(false, 7);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
		// Cleared so that no later test's client reaches this stopped server.
		ApiClient.setServerUrl(null);
	}

	/** The game's call: opens the login screen and returns it once started. */
	private LoginActivity open() {
		// The 20 is the message code the SDK answers with; result() checks what == 20 on the first
		// message.
		SolvarioSDKManager.getInstance(app).showLoginView(game, 20);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not launch started activities itself, so the screen is built from the
		// captured intent, and setup() takes it to the resumed state.
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** An account signed in on this device earlier, as the SDK stores it; then a new start. */
	private void earlierAccount(String name, String password) {
		// Code 0 is a successful registration; clearing only the in-memory account and flag leaves
		// what the SDK stored, which the next open() picks up, as the prefilled name at 99 shows.
		assertEquals(0, ApiClient.getInstance(app).register(name, password).code);
		CmgeAppService.account = null;
		CmgeAppService.loggedIn = false;
	}

	private static void type(LoginActivity activity, String name, String password) {
		((EditText) activity.findViewById(100)).setText(name);
		((EditText) activity.findViewById(102)).setText(password);
	}

	private LoginCallbackInfo result() throws Exception {
		// The sign-in runs off the main thread, so this idles the main looper until the game's
		// handler has a message, failing after 60 seconds.
		Sdk.waitUntil(() -> !game.messages.isEmpty());
		assertEquals(20, game.messages.get(0).what);
		return (LoginCallbackInfo) game.messages.get(0).obj;
	}

	@Test
	public void registeringReportsTheSignedInAccountToTheGame() throws Exception {
		LoginActivity activity = open();
		type(activity, "hero_01", "secret1");
		activity.findViewById(101).performClick();

		LoginCallbackInfo info = result();
		assertEquals(0, info.statusCode);
		assertEquals("hero_01", info.userName);
		assertTrue(server.verify(info.userId, info.timestamp, info.sign));
		assertEquals("secret1", server.account("hero_01").password);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void storedAccountSignsInByItselfAfterTheWait() throws Exception {
		earlierAccount("hero_02", "secret2");
		LoginActivity activity = open();
		assertEquals("hero_02", ((EditText) activity.findViewById(100)).getText().toString());

		// Advances the main looper's clock so the automatic sign-in the screen posts for a stored
		// account comes due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		LoginCallbackInfo info = result();
		assertEquals(0, info.statusCode);
		assertEquals("hero_02", info.userName);
		assertTrue(CmgeAppService.loggedIn);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		earlierAccount("hero_03", "secret3");
		LoginActivity activity = open();
		type(activity, "hero_03", "wrong33");
		activity.findViewById(105).performClick();

		Sdk.waitUntil(() -> "登录失败： 帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused sign-in sends nothing to the game and leaves the screen open.
		assertTrue(game.messages.isEmpty());
		assertFalse(CmgeAppService.loggedIn);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void quickLoginSignsInWithAnAccountTheServerMakes() throws Exception {
		LoginActivity activity = open();
		activity.findViewById(103).performClick();

		LoginCallbackInfo info = result();
		assertEquals(0, info.statusCode);
		AccountServer.Account made = server.account(info.userName);
		assertNotNull(made);
		assertEquals(info.userName, ((EditText) activity.findViewById(100)).getText().toString());
		// The password the server made is what the SDK keeps as the current account's password.
		assertEquals(made.password, CmgeAppService.account.password);
	}

	@Test
	public void allDigitAccountNameIsRefused() throws Exception {
		LoginActivity activity = open();
		type(activity, "12345678", "secret1");
		activity.findViewById(101).performClick();

		// No wait is needed: the all-digit name is refused on the screen before any request, and
		// the server holds no such account.
		assertEquals("帐号不能为纯数字", ShadowToast.getTextOfLatestToast());
		assertNull(server.account("12345678"));
	}

	@Test
	public void closingTheScreenTellsTheGameItWasClosed() throws Exception {
		LoginActivity activity = open();
		activity.onBackPressed();

		// Leaving the screen is reported as status -2, and the screen finishes.
		assertEquals(-2, result().statusCode);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void accountRecoverySendsTheAccountToTheBoundPhone() throws Exception {
		earlierAccount("hero_05", "secret5");
		// The phone is set on the server's record after registration, so recovery has a bound
		// number to compare with.
		server.account("hero_05").phone = "13800138000";
		LoginActivity activity = open();
		activity.findViewById(108).performClick();

		View content = activity.findViewById(android.R.id.content);
		// The recovery form is built later, so the test waits for a clickable view 160; the number
		// is typed into the second child of that view's parent.
		Sdk.waitUntil(() -> Sdk.find(content, 160) != null);
		View send = Sdk.find(content, 160);
		((EditText) ((ViewGroup) send.getParent()).getChildAt(1)).setText("13800138000");
		send.performClick();
		Sdk.waitUntil(() -> "帐号信息已发送到您的手机，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
	}
}
