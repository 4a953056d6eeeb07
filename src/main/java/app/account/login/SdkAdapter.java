package app.account.login;

import android.app.Activity;
import android.content.Context;

import app.base.GameContext;

/**
 * Base of the account SDK adapters: the SDK is given the application's context, which outlives
 * the game activity.
 */
public abstract class SdkAdapter extends GameContext {

    /**
     * The application context of the game activity; null before the activity is set or after it
     * has been collected.
     */
    public static Context getContext() {
        if (GameContext.activityRef == null) {
            return null;
        }
        Activity activity = (Activity) GameContext.activityRef.get();
        return activity != null ? activity.getApplicationContext() : null;
    }
}
