package app.platform;

import app.base.BaseState;

import java.util.ArrayList;

/**
 * Holds objects whose release must wait for the next frame. An input event calls releaseAll to
 * move everything queued so far to the released list; the frame's update calls destroyAll, which
 * disposes the released objects.
 */
public final class Disposer extends BaseState
{
    /**
     * Something disposed by destroyAll.
     */
    public interface Disposable
    {
        void dispose();
    }

    private static final ArrayList<Disposable> queued = new ArrayList<>();

    private static final ArrayList<Disposable> released = new ArrayList<>();

    public static synchronized void add(Disposable item)
    {
        if (item != null)
        {
            queued.add(item);
        }
    }

    public static synchronized void releaseAll()
    {
        released.addAll(queued);
        queued.clear();
    }

    public static void destroyAll()
    {
        ArrayList<Disposable> now;
        synchronized (Disposer.class)
        {
            now = new ArrayList<>(released);
            released.clear();
        }
        for (Disposable item : now)
        {
            item.dispose();
        }
    }
}
