/*
 * Activity that builds the game window: it sizes Screen from the display, places a GameView inside
 * a TouchLayout, and forwards lifecycle changes as messages through GameContext.handler. Pause,
 * resume and screen on/off all go through enterBackground and enterForeground. These share
 * resumeCount, so the resume message fires only once both conditions have cleared. A
 * ScreenReceiver is registered in onCreate and unregistered in onDestroy.
 */
package zenlavia.wom.cmge;

import app.base.GameContext;
import app.map.ImagePicker;
import app.platform.AppUtil;
import app.platform.Screen;
import app.platform.SpriteCache;
import app.text.TextSprite;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.widget.FrameLayout;

import com.baidu.mapapi.MapActivity;

import java.lang.ref.WeakReference;

import app.resource.ResourceLoader;

public class MainActivity extends MapActivity
{
    public GameSdk sdk = new GameSdk();

    public MainActivity()
    {
    }

    @Override
    protected boolean isRouteDisplayed()
    {
        return false;
    }

    /**
     * Balances background and foreground calls. Example: screen off fires both the SCREEN_OFF
     * broadcast and onPause, taking the count from 1 to -1. onResume then only reaches 0, and the
     * unlock's call, reaching 1, posts 19.
     */
    int resumeCount = 0;

    final void enterForeground()
    {
        resumeCount += 1;
        // 从后台返回
        if (resumeCount == 1)
        {
            // Not posted while the quit dialog is up; CancelClickListener posts 19 itself when the
            // dialog is dismissed.
            if ((GameContext.handler != null) && !((GameView) GameContext.getGLSurfaceView()).quitDialogShown)
            {
                // 退出后台
                GameContext.handler.postMessage(19, null);
            }
        }
    }

    final void enterBackground()
    {
        resumeCount -= 1;

        // 进入后台
        if (GameContext.handler != null)
        {
            // Posted on every call, unlike the resume message, which depends on the count.
            GameContext.handler.postMessage(18, null);
        }

    }

    private static FrameLayout.LayoutParams fullScreenLayout()
    {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.gravity = 17;
        return layoutParams;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request codes 10 and 11 fall through to ImagePicker; all other codes return.
        switch (requestCode)
        {
            default:
                return;
            case 10:
            case 11:
        }
        ImagePicker.onActivityResult(resultCode, data);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        // Must come before GameView is constructed so that its logic thread gets started.
        GameContext.enabled = false;

        SpriteCache.clearCurrent();
        TextSprite.clearCache();
        // Window features have to be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(1);

        Display display = getWindowManager().getDefaultDisplay();

        Screen.setSize(display.getWidth(), display.getHeight());

        Log.i("view", "height:" + display.getHeight());
        Log.i("view", "width:" + display.getWidth());

        // Stores the maximum heap size in megabytes; for example, 268435456 bytes gives 256.
        GameContext.frameIntervalMs = Runtime.getRuntime().maxMemory() / 1024L / 1024L;

        System.out.println("maxMemory:" + GameContext.frameIntervalMs);

        // 隐藏状态栏
        getWindow().setFlags(1024, 1024);
        // 亮屏
        getWindow().setFlags(128, 128);

        super.onCreate(bundle);

        GameContext.setActivity(this);

        // Only a weak reference is kept here; after addView below, the frame layout's child
        // reference keeps the view alive.
        GameContext.glViewRef = new WeakReference(new GameView(this));
        GameContext.frameLayout = new TouchLayout(this);

        //使用游戏窗口填充整个屏幕
        GameContext.frameLayout.addView(GameContext.getGLSurfaceView(), fullScreenLayout());
        setContentView(GameContext.frameLayout, fullScreenLayout());
        AppUtil.print("游戏创建");

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        registerReceiver(this.screenReceiver, filter);
        
        sdk.init();
    }

    @Override
    protected void onDestroy()
    {
        // SDK teardown runs first; then the receiver registered in onCreate is unregistered and
        // the caches are cleared.
        sdk.destroy();
        
        unregisterReceiver(this.screenReceiver);

        ResourceLoader.reset();
        SpriteCache.clearCurrent();
        TextSprite.clearCache();

        if (GameContext.handler != null)
        {
            GameContext.handler.postMessage(20, null);
        }

        AppUtil.print("游戏退出");
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        sdk.hideFloatView();
        
        super.onPause();

        // Makes GameView.runLoop stop advancing game state until onResume clears the flag.
        GLSurfaceView surfaceView = GameContext.getGLSurfaceView();
        ((GameView)surfaceView).paused = true;

        enterBackground();
        AppUtil.print("游戏暂停");
    }

    @Override
    protected void onResume()
    {
    	sdk.showFloatView2();

        super.onResume();

        GLSurfaceView surfaceView = GameContext.getGLSurfaceView();
        ((GameView)surfaceView).paused = false;

        enterForeground();
    }

    @Override
    protected void onStart()
    {
        sdk.start();
        super.onStart();
        AppUtil.print("进入前台");
    }

    @Override
    protected void onStop()
    {
        sdk.stop();
        
        super.onStop();

        if (GameContext.handler != null)
        {
            // Message 16 is posted on each stop, separately from the 18 sent by enterBackground.
            GameContext.handler.postMessage(16, null);
        }

        AppUtil.print("进入后台");
    }

    /**
     * Set on SCREEN_OFF and cleared on USER_PRESENT by ScreenReceiver, so each pair of broadcasts
     * is handled once.
     */
    boolean screenOff = false;
    private final BroadcastReceiver screenReceiver = new ScreenReceiver(this);
}
