/*
 * Static hooks that tie the shake detector and the SDK manager's floating view to activity
 * lifecycle events. showFloatView2 and hideFloatView run from onResume and onPause. destroy runs
 * from onDestroy, where it removes the view and recycles the manager.
 */
package zenlavia.wom.cmge;

import app.account.login.SdkAdapter;
import app.base.GameContext;
import app.map.ShakeDetector;

import cn.solvario.sdk.SolvarioSDKManager;

public final class GameSdk extends GameContext
{
    public static void init()
    {
        ShakeDetector.ensureCreated();
    }

    public static void start()
    {
    }

    public static void showFloatView2()
    {
        ShakeDetector.startListening();
        SolvarioSDKManager.getInstance(getActivity()).showFloatView();
    }

    public static void hideFloatView()
    {
        ShakeDetector.stopListening();
        SolvarioSDKManager.getInstance(getActivity()).removeFloatView();
    }

    protected static void stop()
    {
        ShakeDetector.stopListening();
    }

    protected static void destroy()
    {
        SolvarioSDKManager.getInstance(getActivity()).removeFloatView();
        SolvarioSDKManager.getInstance(SdkAdapter.getContext()).recycle();
    }
}
