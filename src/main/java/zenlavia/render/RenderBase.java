/*
 * Base GL renderer that holds two work queues: drawable tasks, and texture ids waiting to be
 * deleted. Callers queue work with addTask and addTexture. A subclass's frame callback then drains
 * both queues through deleteTextures and updateTasks, which run GL calls through GameContext.gl.
 * The lock object, frameRequested and frameIdle form a handshake with a game-logic thread: a
 * requester sets frameRequested and clears frameIdle, and the renderer reverses both after
 * drawing.
 */
package zenlavia.render;

import android.opengl.GLSurfaceView;

import app.base.GameContext;
import app.platform.IntList;
import app.platform.ObjectList;
import app.resource.ResourceLoader;

import java.nio.IntBuffer;

import graphics.Drawable2;

public abstract class RenderBase implements GLSurfaceView.Renderer
{
    public ObjectList tasks = new ObjectList();
    public IntList textureIds = new IntList();

    public Object lock = new Object();
    public boolean frameRequested = false;
    public boolean frameIdle = true;

    /**
     * Asks for a frame and wakes any thread blocked on lock, such as a renderer waiting for
     * frameRequested to become true.
     */
    public final void requestFrame()
    {
        synchronized (this.lock)
        {
            this.frameRequested = true;
            this.frameIdle = false;
            this.lock.notifyAll();
        }
        Thread.yield();
    }

    public final void addTexture(int textureId)
    {
        synchronized (this.textureIds)
        {
            this.textureIds.add(textureId);
            return;
        }
    }

    public final void addTask(Drawable2 task)
    {
        synchronized (this.tasks)
        {
            this.tasks.add(task);
            return;
        }
    }

    public final void updateTasks()
    {
        synchronized (this.tasks)
        {
            // Walks from the last index down so that removeAt(i) only shifts entries already
            // visited. A task whose execute returns true is finished and dropped; the others stay
            // for the next frame.
            int i = -1 + this.tasks.size();
            while (i >= 0)
            {
                if (((Drawable2)this.tasks.get(i)).execute(GameContext.gl))
                {
                    this.tasks.removeAt(i);
                }
                i -= 1;
            }
        }
        ResourceLoader.notifyIfPending();
    }

    /**
     * 贴图销毁
     */
    public final void deleteTextures()
    {
        synchronized (this.textureIds)
        {
            int i = -1 + this.textureIds.size();
            while (i >= 0)
            {
                // Each id is deleted through its own one-element buffer, and the list is empty
                // when the loop ends.
                IntBuffer buffer = IntBuffer.allocate(1);
                buffer.put(0, this.textureIds.values[i]);

                GameContext.gl.glDeleteTextures(1, buffer);

                this.textureIds.removeAt(i);
                i -= 1;
            }
        }
    }

    public final boolean hasPendingTasks()
    {
        synchronized (this.tasks)
        {
            // Every queued task gets update() on each call; the result is true while any task is
            // still queued.
            int i = -1 + this.tasks.size();
            while (i >= 0)
            {
                ((Drawable2)this.tasks.get(i)).update();
                i -= 1;
            }
        }
        return this.tasks.size() > 0;
    }
}
