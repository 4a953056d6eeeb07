/*
 * GLSurfaceView that wires up the game's renderer, message handler and input. It owns GameThread,
 * which runs runLoop. While the quit dialog is up, the view is paused, or the first frame is not
 * done, the loop only resets input and keeps requesting frames. Otherwise it waits for the
 * renderer's frameIdle, advances game state, requests a frame, and sleeps out the rest of
 * Metrics.mode milliseconds. Key events become bit flags recorded in GameState, and the back key
 * opens a quit dialog.
 */
package zenlavia.wom.cmge;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

import app.base.GameContext;
import app.base.GameController;
import app.geo.MapController2;
import app.platform.GameState;
import app.platform.Metrics;

import core.timer.TimerService;

public final class GameView extends GLSurfaceView
{
    public GameView(Context context)
    {
        super(context);
        
        GameContext.renderer = new TimerService();
        GameContext.rootView = this;
        GameContext.mainHandler = new MessageHandlerImpl(this);
        
        setFocusable(true);
        setFocusableInTouchMode(true);
        setZOrderOnTop(true);
        // RGBA at 8 bits each, a 16-bit depth buffer for the depth test and no stencil; the alpha
        // channel pairs with the transparent format set below.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        this.renderer = new GameRenderer();
        GameContext.contextRef = new WeakReference(this.renderer);

        setRenderer(this.renderer);

        // The logic thread is always created but only started when GameContext.enabled is false;
        // MainActivity sets it false before constructing this view.
        this.gameThread = new GameThread(this);
        if (! GameContext.enabled)
        {
            this.gameThread.start();
        }
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    // 退出框
    public AlertDialog quitDialog;
    // 退出框是否显示
    public boolean quitDialogShown = false;
    /**
     * Set by MainActivity in onPause and cleared in onResume; while it is true, runLoop skips game
     * updates.
     */
    public boolean paused = false;

    /**
     * Maps a key code to a single-bit flag, with Integer.MIN_VALUE as the sentinel for unmapped
     * keys. KEYCODE_0 and BUTTON_SELECT share 1, 7 and 8 share 256, and DPAD_CENTER and ENTER
     * share 262144.
     */
    private static int keyToFlag(int keyCode)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                return 131072;
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                return 1;
            case KeyEvent.KEYCODE_1:
                return 2;
            case KeyEvent.KEYCODE_2:
                return 4;
            case KeyEvent.KEYCODE_3:
                return 8;
            case KeyEvent.KEYCODE_4:

                return 16;
            case KeyEvent.KEYCODE_5:
                return 32;
            case KeyEvent.KEYCODE_6:
                return 64;
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
                return 256;
            case KeyEvent.KEYCODE_9:
                return 512;
            case KeyEvent.KEYCODE_STAR:
                return 1024;
            case KeyEvent.KEYCODE_POUND:
                return 2048;
            case KeyEvent.KEYCODE_DPAD_UP:
                return 4096;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 8192;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 16384;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 32768;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            	return 262144;
            case KeyEvent.KEYCODE_MENU:
                return 65536;

            default:
                return Integer.MIN_VALUE;

        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = false;
        boolean flag2 = true;
        int flagByKeyCode = keyToFlag(keyCode);
        
        // Every key is recorded, mapped or not, so GameState also receives the MIN_VALUE sentinel.
        GameState.recordDown(flagByKeyCode);
        
        if (flagByKeyCode != Integer.MIN_VALUE)
        {
            // Back key: a dialog is built only when none is showing, so repeated presses do not
            // stack dialogs. The event is consumed either way.
            if (flagByKeyCode == 131072)
            {
                // 退出对话框未显示
                if (! quitDialogShown)
                {
                    // 按下返回键
                    GameContext.handler.postMessage(18, null);
                    
                    quitDialogShown = true;
                    
                    AlertDialog.Builder builder = new AlertDialog.Builder(GameContext.getActivity());
                    //flag = false
                    builder.setMessage("您确定要退出游戏？")
                            .setCancelable(flag)
                            .setPositiveButton("是", new QuitClickListener(this))
                            .setNegativeButton("否", new CancelClickListener(this));
                    // The dialog is not cancelable, so only its two buttons close it.
                    // CancelClickListener resets quitDialogShown, and QuitClickListener ends the
                    // process.
                    this.quitDialog = builder.create();
                    this.quitDialog.show();
                }
                flag = flag2;
            }
            else
            {
                flag = flag2;
            }
        }

        return flag;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        int flag = keyToFlag(keyCode);
        
        GameState.recordUp(flag);

        // Back and unmapped keys return false, so their up events reach default handling.
        return (flag != Integer.MIN_VALUE) && (flag != 131072);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches are consumed unless the map controller is active; game touch input is read
        // earlier, in TouchLayout.dispatchTouchEvent.
        return !MapController2.isActive;
    }

    public final void runLoop()
    {
        // Runs until stopped becomes true.
        while (!this.stopped)
        {
            this.frameStart = System.currentTimeMillis();

            // No sleep happens in this branch, so the loop keeps requesting frames with only a
            // yield between passes.
            if ((this.quitDialogShown) || (this.paused) || (this.renderer.firstFrame))
            {
                GameState.reset();
                synchronized (this.renderer.lock)
                {
                    this.renderer.frameRequested = true;
                    this.renderer.frameIdle = false;
                    this.renderer.lock.notifyAll();
                }
                Thread.yield();
            }
            else
            {
                synchronized (this.renderer.lock)
                {
                    // Waits only if the renderer has not finished the previous frame; onDrawFrame
                    // calls notifyAll after setting frameIdle, which wakes it.
                    if (!this.renderer.frameIdle)
                    {
                        try
                        {
                            this.renderer.lock.wait();
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                GameState.update();
                GameController.pump();

                synchronized (this.renderer.lock)
                {
                    this.renderer.frameRequested = true;
                    this.renderer.frameIdle = false;
                    this.renderer.lock.notifyAll();
                }

                // Pacing example: with Metrics.mode at 33 and 8 ms of work, the loop sleeps 25 ms;
                // at or over budget it only yields.
                this.frameStart = (System.currentTimeMillis() - this.frameStart);
                if (this.frameStart < Metrics.mode)
                {
                    try
                    {
                        Thread.sleep(Metrics.mode - this.frameStart);
                    }
                    catch (InterruptedException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                else
                {
                    Thread.yield();
                }
            }
        }
    }

    /**
     * Holds the start time of the current pass, then is reused to hold its elapsed time.
     */
    long frameStart = 0L;

    public GameRenderer renderer;

    boolean stopped = false;

    Thread gameThread;
}
