/*
 * Static entry point that owns the single MainState and serves as the Dispatcher. init installs it
 * as GameContext.handler when none is set, hooks HttpSender's success and failure callbacks to it,
 * then creates and starts MainState. draw, pump, drawFrame and postDrawCallback share one lock, so
 * drawing, message processing and network results never overlap. drawDeferred, clearQueue,
 * postMessage and getState run unlocked. Every method except isInitialized and getState
 * dereferences state, so init must run first.
 */
package app.base;

import app.config.ConfigNode;

import app.game.MainState;
import app.platform.Painter;
import app.net.HttpSender;
import app.net.Request;

public final class GameController implements Dispatcher
{
    static StateHelper stateHelper = null;
    static BaseState lastState = null;
    public static MainState state = null;
    private static Object lock = new Object();
    static int frameDelay = 40;

    public static void draw(Painter painter)
    {
        Object syncLock = lock;
        synchronized (syncLock)
        {
            state.onDraw(painter);
        }
    }

    public static void drawDeferred(Painter painter)
    {
        state.drawLoadingScreen(painter);
    }

    public static boolean isInitialized()
    {
        return state != null;
    }

    public static void init()
    {
        if (GameContext.handler == null)
        {
            GameContext.handler = new GameController();
        }
        HttpSender.urlDecoder = new ForwardingCallback();
        HttpSender.decoderState = new ForwardingListener();
        state = new MainState();
        state.startGame();
    }

    /**
     * The value from processMessages is discarded; pump always returns 0.
     */
    public static int pump()
    {
        Object syncLock = lock;
        synchronized (syncLock)
        {
            state.processMessages();
        }
        return 0;
    }

    @Override
    public final void clearQueue()
    {
        state.postClear();
    }

    @Override
    public final void postMessage(int type, BaseState message)
    {
        state.dispatchMessage(type, message);
    }

    @Override
    public final void drawFrame(Request request)
    {
        Object syncLock = lock;
        synchronized (syncLock)
        {
            state.postRequest(request);
        }
    }

    @Override
    public final void postDrawCallback(Request request, ConfigNode callback)
    {
        Object syncLock = lock;
        synchronized (syncLock)
        {
            state.postDrawWithCallback(request, callback);
        }
    }

    @Override
    public final BaseState getState()
    {
        return state;
    }
}
