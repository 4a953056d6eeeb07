/*
 * Tracks a loading percentage clamped to 0–100 and asks the GL surface view to redraw on each
 * update while loading. Reaching 100 ends loading, and after that setProgress is ignored.
 */
package app.platform;

import app.base.GameContext;

public final class LoadingScreen extends GameContext
{

    public static int getProgress()
    {
        return progress;
    }

    public static void setProgress(int value)
    {
        if (loading)
        {
            progress = value;

            if (progress > 100)
            {
                progress = 100;
            }
            else if (progress < 0)
            {
                progress = 0;
            }

            getGLSurfaceView().requestRender();

            if (progress >= 100)
            {
                loading = false;
            }
        }
    }

    public static boolean isLoading()
    {
        return loading;
    }

    /**
     * Sets loading first because setProgress does nothing otherwise, then starts the progress at
     * 0.
     */
    public static void start()
    {
        loading = true;
        progress = -1;
        setProgress(0);
    }

    static int progress;

    static boolean loading;

}
