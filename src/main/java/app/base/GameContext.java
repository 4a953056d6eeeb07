/*
 * Shared static context for the Android and GL side. The activity, GL view and render context are
 * held through weak references, so this class does not keep them alive, and the getters cast
 * whatever is still referenced. Each getter dereferences its reference field, so that field must
 * be assigned before use. Once the referent is collected, the getter returns null.
 */
package app.base;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.opengles.GL10;

import role.base.RoleBase;
import zenlavia.render.RenderBase;

public abstract class GameContext extends BaseState
{
    public static RoleBase renderer;
    public static Dispatcher handler;
    public static View rootView;
    public static GL10 gl;
    public static WeakReference activityRef;
    public static WeakReference glViewRef;
    public static WeakReference contextRef;
    public static FrameLayout frameLayout;
    public static Handler mainHandler;
    public static boolean ready = true;
    public static long frameIntervalMs = 32L;
    public static boolean enabled = true;
    public static boolean paused = false;

    public static void setActivity(Activity activity)
    {
        activityRef = new WeakReference<>(activity);
    }

    public static Activity getActivity()
    {
        return (Activity) activityRef.get();
    }

    public static GLSurfaceView getGLSurfaceView()
    {
        return (GLSurfaceView) glViewRef.get();
    }

    public static RenderBase getGameContext()
    {
        return (RenderBase) contextRef.get();
    }
}
