package cn.solvario.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import cn.solvario.sdk.network.AccountStore;
import cn.solvario.sdk.util.ApiClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the SDK tests share: a fresh SDK for each test (its singletons outlive Robolectric's
 * application otherwise), a handler that keeps what the SDK sends the game, and a wait for work
 * on the SDK's own threads.
 */
public final class Sdk {

	private Sdk() {
	}

	/** Forgets the previous test's application, account and settings. */
	public static void reset() throws Exception {
		SolvarioSDKManager.instance = null;
		CmgeAppService.account = null;
		CmgeAppService.loggedIn = false;
		CmgeAppService.config = null;
		CmgeAppService.items = null;
		clear(ApiClient.class, "instance");
		clear(AccountStore.class, "instance");
		endLoadingDots();
	}

	/**
	 * Ends the loading dots' threads that earlier tests left: each Loading view's thread posts to
	 * the main looper while the view stays visible, also after its dialog has gone, and hundreds
	 * of them slow every later test's main looper to a stop.
	 */
	private static void endLoadingDots() throws Exception {
		List<Thread> dots = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals("cn.solvario.ui.LoadingAnimThread")) {
				Field loading = thread.getClass().getDeclaredField("loading");
				loading.setAccessible(true);
				Object view = loading.get(thread);
				Field hidden = view.getClass().getDeclaredField("hidden");
				hidden.setAccessible(true);
				hidden.setBoolean(view, true);
				dots.add(thread);
			}
		}
		// All are told first, so that they end within the same half second.
		for (Thread thread : dots) {
			thread.join(2000);
		}
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main looper until the condition holds, while the SDK's threads work. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** Clicks the view with this id that takes clicks (ids repeat on plain layouts). */
	public static void click(View root, int id) {
		View view = find(root, id);
		if (view == null) {
			fail("no clickable view " + id);
		}
		view.performClick();
	}

	/** The view with this id that takes clicks, or null. */
	public static View find(View view, int id) {
		if (view.getId() == id && view.hasOnClickListeners()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A code of the same length that is not this one. */
	public static String otherThan(String code) {
		return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
	}

	/** The game's side: keeps each message the SDK sends it. */
	public static class GameHandler extends Handler {
		public final List<Message> messages = new ArrayList<Message>();

		public GameHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Message copy = Message.obtain();
			copy.copyFrom(msg);
			messages.add(copy);
		}
	}
}
