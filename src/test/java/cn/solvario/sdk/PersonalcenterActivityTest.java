/*
 * Robolectric tests of the personal centre: opening it from the floating icon, changing the
 * password on its account tab, and its contact and more-games tabs, each against a local
 * AccountServer. setUp registers hero_11, which both the server and CmgeAppService.account then
 * hold, so every test starts signed in with password secret1. Tabs are switched by clicking their
 * views and idling the main looper, and clickable views are found by id through Sdk.click because
 * ids repeat in the layouts.
 */
package cn.solvario.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.solvario.server.AccountServer;
import cn.solvario.sdk.util.ApiClient;
import cn.solvario.sdk.network.GameInfo;
import cn.solvario.ui.AccountTabsView;
import cn.solvario.ui.ContactPanel;
import cn.solvario.ui.FloatingIconView;
import cn.solvario.ui.UserCenterView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 23: the personal centre that the floating icon opens; changing the password there. */
@RunWith(RobolectricTestRunner.class)
public class PersonalcenterActivityTest {

	private AccountServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		Sdk.reset();
		server = new AccountServer();
		ApiClient.setServerUrl(server.start());
		app = RuntimeEnvironment.getApplication();
		// Registering also makes hero_11 the SDK's current account, which the password tests
		// compare against.
		assertEquals(0, ApiClient.getInstance(app).register("hero_11", "secret1").code);
	}

	@After
	public void tearDown() {
		// The floating icon lives in statics, so it is removed and forgotten for the next test's
		// showFloatView to make a new one.
		FloatingIconView.remove();
		FloatingIconView.instance = null;
		server.stop();
		ApiClient.setServerUrl(null);
	}

	private PersonalcenterActivity centre() {
		return Robolectric.buildActivity(PersonalcenterActivity.class).setup().get();
	}

	private static void tap(View view, int action) {
		// Down time and event time are the same instant, at point (20, 20) inside the view; a DOWN
		// then an UP with no move between them is how the test taps the icon.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 20, 20, 0));
	}

	private static View shown(PersonalcenterActivity centre) {
		// The first child of the content frame is whatever the centre shows now; it changes, as
		// with the ContactPanel awaited at 302.
		return ((ViewGroup) centre.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static AccountTabsView tabs(PersonalcenterActivity centre) {
		return ((UserCenterView) shown(centre)).panel;
	}

	/** Presses a tab of the centre and returns the screen, with that tab's page laid out. */
	private static View page(PersonalcenterActivity centre, View tab) {
		tab.performClick();
		// 100 ms of looper time lets the tab's page switch finish before its views are searched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return centre.findViewById(android.R.id.content);
	}

	/** The centre's "帐号管理" tab, where the account items are. */
	static View accountPage(PersonalcenterActivity centre) {
		return page(centre, tabs(centre).accountTab);
	}

	/** Opens the password form and confirms newPassword on it. */
	private static void changePassword(PersonalcenterActivity centre, String newPassword) {
		View root = accountPage(centre);
		// The click on view 1 brings up the password form reached through centre.passwordView;
		// then 0x11 confirms it.
		Sdk.click(root, 1);
		centre.passwordView.newPasswordField.setText(newPassword);
		Sdk.click(root, 0x11);
	}

	@Test
	public void floatingIconOpensTheCentreWhereThePasswordChanges() throws Exception {
		SolvarioSDKManager.getInstance(app).showFloatView();
		// Touches go to the icon's parent view, which the SDK placed for it.
		View icon = (View) FloatingIconView.instance.getParent();
		tap(icon, MotionEvent.ACTION_DOWN);
		tap(icon, MotionEvent.ACTION_UP);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PersonalcenterActivity.class.getName(), intent.getComponent().getClassName());

		PersonalcenterActivity centre = Robolectric.buildActivity(PersonalcenterActivity.class, intent).setup().get();
		changePassword(centre, "newpass1");
		Sdk.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("newpass1", server.account("hero_11").password);
		// A successful change updates the server's record and the SDK's kept password alike.
		assertEquals("newpass1", CmgeAppService.account.password);
	}

	@Test
	public void newPasswordEqualToTheOldIsRefused() throws Exception {
		// No wait: a new password equal to the old is refused on the screen and the server is not
		// asked.
		changePassword(centre(), "secret1");

		assertEquals("新密码不能与旧密码相同", ShadowToast.getTextOfLatestToast());
		assertEquals("secret1", server.account("hero_11").password);
	}

	@Test
	public void refusedChangeKeepsTheStoredPassword() throws Exception {
		// With the server's password changed behind the SDK's back, the request carrying secret1
		// as the old password fails, and the kept password stays secret1.
		server.account("hero_11").password = "changedElsewhere";
		changePassword(centre(), "newpass2");

		Sdk.waitUntil(() -> "修改密码失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("changedElsewhere", server.account("hero_11").password);
		assertEquals("secret1", CmgeAppService.account.password);
	}

	@Test
	public void contactFetchesTheServiceSettingsFirst() throws Exception {
		server.setConfig("phone", "4001234567");
		PersonalcenterActivity centre = centre();
		Sdk.click(page(centre, tabs(centre).serviceTab), 5);

		Sdk.waitUntil(() -> shown(centre) instanceof ContactPanel);
		// The contact panel shows only after the service settings arrived into
		// CmgeAppService.config.
		assertEquals("4001234567", CmgeAppService.config.phone);
	}

	@Test
	public void moreGamesListsTheServersGames() throws Exception {
		server.addGame(7, "示例游戏二", "com.example.two", server.getBaseUrl() + "/page/apk", "说明", "", "");
		PersonalcenterActivity centre = centre();

		// The games list loads when the centre opens; its adapter appears only once the reply is
		// back, and with one game added it holds one item.
		Sdk.waitUntil(() -> tabs(centre).getGameAdapter() != null);
		assertEquals(1, tabs(centre).getGameAdapter().getCount());
		assertEquals("示例游戏二", ((GameInfo) tabs(centre).getGameAdapter().getItem(0)).title);
	}
}
