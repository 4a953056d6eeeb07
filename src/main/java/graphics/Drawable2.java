package graphics;

import javax.microedition.khronos.opengles.GL10;

import app.base.BaseState;

/**
 * GL work queued from another thread with RenderBase.addTask and run on the GL thread.
 */
public abstract class Drawable2 extends BaseState
{
    /**
     * Runs on the GL thread before each frame is drawn; true when the work is finished and the
     * task can be dropped, false to run it again next frame.
     */
    public abstract boolean execute(GL10 gl);

    /**
     * Called from RenderBase.hasPendingTasks, off the GL thread, to let the task advance any state
     * that needs no GL.
     */
    public abstract void update();
}
