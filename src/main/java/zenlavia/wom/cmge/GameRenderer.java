/*
 * GL renderer that clears and draws every frame, using a y-down orthographic projection in
 * Screen's logical units. When GameContext.enabled is true, the render thread itself advances game
 * state, draws, and sleeps to pad the frame to Metrics.mode milliseconds. Otherwise it runs
 * RenderBase's handshake: it blocks on lock until GameThread sets frameRequested, drains the
 * texture and task queues, draws, then sets frameIdle and wakes GameThread to compute the next
 * step. GameController.init runs once, on the first frame of either path.
 */
package zenlavia.wom.cmge;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.base.GameContext;
import app.base.GameController;
import app.platform.GameState;
import app.platform.LoadingScreen;
import app.platform.Metrics;
import app.platform.Painter;
import app.platform.Screen;
import app.platform.ObjectList;
import app.text.Scene;

import graphics.Viewport;

import zenlavia.render.RenderBase;

public final class GameRenderer extends RenderBase
{
 
    // 屏幕宽度
    public static int screenWidth = 0;
    // 屏幕高度
    public static int screenHeight = 0;

    public GameRenderer()
    {
    }

    public long frameStart = 0L;

    int counter = 0;
    long startTime = 0L;
    Scene scene = Scene.instance;

    long frameElapsed = 0L;

    ObjectList itemList = new ObjectList(10000);
    int frameIndex = 0;

    public final void onDrawFrame(GL10 gl)
    {
        // Renames the calling thread only when needed; the comparison ignores case, so a thread
        // already named glthread is left alone.
        String threadName = Thread.currentThread().getName();
        if ((threadName == null) || 
        		!threadName.equalsIgnoreCase("glthread"))
        {
            Thread.currentThread().setName("glthread");
        }

        this.frameElapsed = System.currentTimeMillis();

        // Published before any drawing so that deleteTextures, updateTasks and the draw calls in
        // this frame use the current context.
        GameContext.gl = gl;

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        if (GameContext.enabled)
        {
        	this.frameElapsed = System.currentTimeMillis();
        	this.frameStart = System.currentTimeMillis();
        	this.stepStart = System.currentTimeMillis();

        	this.frameStart = System.currentTimeMillis();

            Painter.scale = 1024.0F;

            Painter painter = new Painter();

            painter.gl2 = gl;

            deleteTextures();
            updateTasks();

            if (this.firstFrame)
            {
                GameController.init();
                this.firstFrame = false;
            }

            // While loading, only the deferred draw runs and game state does not advance.
            if (LoadingScreen.isLoading())
            {
                GameController.drawDeferred(painter);
            }
            else
            {
                GameState.update();
                GameController.pump();

                this.stepStart = System.currentTimeMillis();
                this.frameStart = System.currentTimeMillis();

                GameController.draw(painter);

                this.stepStart = System.currentTimeMillis();

                this.frameStart = System.currentTimeMillis();
            }
            this.scene.draw(painter);

            this.stepStart = System.currentTimeMillis();
            this.frameStart = System.currentTimeMillis();

            // Pads the frame: with Metrics.mode at 33 and 12 ms spent, the thread sleeps 21 ms; an
            // overrun only yields.
            this.frameElapsed = (System.currentTimeMillis() - this.frameElapsed);
            if (this.frameElapsed < Metrics.mode)
            {
                try
                {
                    Thread.sleep(Metrics.mode - this.frameElapsed);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                Thread.yield();
            }
        }
        else
        {
            Painter.scale = 1024.0F;
            Painter painter1 = new Painter();
            painter1.gl2 = gl;
            // In this mode init is followed by one pump here, because GameThread does not pump
            // while firstFrame is still true.
            if (this.firstFrame)
            {
                GameController.init();
                GameController.pump();
                this.firstFrame = false;
            }
            // While loading, frames are drawn without waiting for GameThread, and frameIdle is set
            // true so GameThread's next check does not block.
            if (LoadingScreen.isLoading())
            {
                GameController.drawDeferred(painter1);
                this.scene.draw(painter1);
                this.frameIdle = true;
            }
            else
            {
                synchronized (this.lock)
                {
                    // Blocks until GameThread posts a frame request; if a request is already
                    // pending, drawing goes ahead at once.
                    if (!this.frameRequested) {
                        try
                        {
                            this.lock.wait();
                        }
                        catch (InterruptedException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                }
                deleteTextures();
                updateTasks();
                if (GameController.isInitialized()) {
                    if (LoadingScreen.isLoading())
                    {
                        GameController.drawDeferred(painter1);
                    }
                    else
                    {
                        // Drawing holds lock, so GameThread's flag updates wait until the draw
                        // ends.
                        synchronized (this.lock)
                        {
                            GameController.draw(painter1);
                        }
                    }
                }
                this.scene.draw(painter1);
                // Marks the frame done and wakes GameThread, which is waiting for frameIdle before
                // it computes the next step.
                synchronized (this.lock)
                {
                    this.frameIdle = true;
                    this.frameRequested = false;
                    this.lock.notifyAll();
                }
            }
        }
        // Resets the viewport to the whole surface after every frame, in both modes.
        Viewport.set(0, 0, screenWidth, screenHeight);
    }

    public final void onSurfaceChanged(GL10 gl, int w, int h)
    {
        screenWidth = w;
        screenHeight = h;

        gl.glViewport(0, 0, screenWidth, screenHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        float cellCount = Screen.getCellCount();
        float tileSize = Screen.getTileSize();

        // Maps getCellCount units across and getTileSize units down, with the top at 0, so y grows
        // downward. TouchLayout maps touches into the same units. Near is 1024 and far is -1024.
        gl.glOrthof(0.0F, cellCount, tileSize, 0.0F, 1024.0F, -1024.0F);
        
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        Viewport.set(0, 0, screenWidth, screenHeight);
        // Clearing to zero alpha leaves undrawn pixels transparent, which matches the translucent
        // surface format that GameView requests.
        gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);

        // Client arrays for positions, texture coordinates and colors stay enabled for all later
        // draws.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    }

    public final void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        GameContext.gl = gl;
        
        gl.glEnable(GL10.GL_SCISSOR_TEST);
        gl.glEnable(GL10.GL_BLEND);
        // Using GL_ONE for the source means colors are expected to be premultiplied by alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    long stepStart = 0L;
    /**
     * Cleared by onDrawFrame after GameController.init. GameView.runLoop reads it and keeps
     * skipping game updates until it is false.
     */
    boolean firstFrame = true;
}
