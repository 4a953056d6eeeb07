package app.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.base.BaseState;
import app.base.GameContext;

/**
 * Small app-wide helpers: log lines and opening a web page in the browser.
 */
public final class AppUtil extends BaseState
{
    private static final String TAG = "game";

    private AppUtil()
    {
    }

    public static void print(String message)
    {
        Log.i(TAG, message);
    }

    public static void logDebug(Text message)
    {
        Log.d(TAG, message == null ? "null" : message.value);
    }

    /**
     * Opens url in the browser through the current activity; does nothing while no activity is
     * set. Returns whether the page was handed to the system.
     */
    public static boolean openUrl(Text url)
    {
        Activity activity = GameContext.activityRef == null ? null : (Activity) GameContext.activityRef.get();
        if (activity == null || url == null || url.value.length() == 0)
        {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.value.trim()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            activity.startActivity(intent);
            return true;
        }
        catch (RuntimeException e)
        {
            Log.w(TAG, "no activity for " + url.value, e);
            return false;
        }
    }
}
