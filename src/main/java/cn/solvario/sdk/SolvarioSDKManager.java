/*
 * Lazily created singleton entry point to the SDK. Its constructor starts CmgeAppService and posts
 * a StartupTask to a background HandlerThread, while init and recycle run their tasks on new
 * threads. The floating icon and payment screen are shown only when CmgeAppService holds an
 * account and loggedIn is true, and the login screen loads the account first.
 */
package cn.solvario.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import cn.solvario.sdk.util.NetworkUtil;
import cn.solvario.sdk.util.ToastUtil;
import cn.solvario.ui.FloatingIconView;

public class SolvarioSDKManager {

	static SolvarioSDKManager instance;
	static Context mContext;
	public static final int WHAT_LOGIN_CALLBACK_DEFAULT = 20;
	public static final int WHAT_PAYMENT_CALLBACK_DEFAULT = 30;


	private SolvarioSDKManager(final Context paramContext) {
		// The application context is stored in a static field so that no Activity is kept alive
		// through it.
		mContext = paramContext.getApplicationContext();
		Intent localIntent = new Intent(mContext, CmgeAppService.class);
		mContext.startService(localIntent);

		HandlerThread localHandlerThread = new HandlerThread("cmgesdk",
				Process.THREAD_PRIORITY_BACKGROUND);
		localHandlerThread.start();
		Handler mHandler = new Handler(localHandlerThread.getLooper());
		mHandler.post(new StartupTask(this));
	}

	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static SolvarioSDKManager getInstance(Context paramContext) {
		if (instance == null) {
			instance = new SolvarioSDKManager(paramContext);
		}
		return instance;
	}

	final void init() {
		new Thread(new InitTask(this))
				.start();
	}

	public void recycle() {
		Intent localIntent = new Intent(mContext, CmgeAppService.class);
		// The icon is removed and the service stopped before the cleanup task starts on its own
		// thread.
		removeFloatView();
		mContext.stopService(localIntent);
		new Thread(new RecycleTask(this)).start();
	}

	public void removeFloatView() {
		FloatingIconView.remove();
	}

	public void showFloatView() {
		if ((CmgeAppService.account != null) && (CmgeAppService.loggedIn)) {
			SharedPreferences sharedPreferences = mContext.getSharedPreferences("SaveSetting", 0);
			// isFirst defaults to true, so only the first display passes true; it is then stored
			// as false and later calls pass false.
			boolean bool = sharedPreferences.getBoolean("isFirst", true);
			FloatingIconView.show(mContext, bool);
			if (bool) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("isFirst", false);
				editor.commit();
			}
		}
	}

	public void showLoginView(Handler paramHandler, int paramInt) {
		// The account is loaded before LoginActivity starts, so the screen can prefill stored
		// credentials.
		CmgeAppService.loadAccount(mContext);
		LoginActivity.start(mContext, paramHandler, paramInt);
	}

	public void showPaymentView(int paramInt1, String paramString1,
			int paramInt2, String paramString2, String paramString3) {
		// Network availability is checked before login state; each failed check shows a toast and
		// does not open ChargeActivity.
		boolean bool = NetworkUtil.isNetworkAvailable(mContext);
		if (!bool) {
			ToastUtil.showToast(mContext,
					"网络连接失败，请检查网络设置");
		} else if ((CmgeAppService.account == null)
				|| (!CmgeAppService.loggedIn)) {
			ToastUtil.showToast(mContext,
					"请先登录游戏！！！");
		} else {
			ChargeActivity.start(mContext, paramInt1, paramString1, paramInt2,
					paramString2, paramString3);
		}
	}
}
