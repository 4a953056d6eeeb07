/*
 * Owns the shared task queue and the single LoaderThread that drains it; the queue object is also
 * the monitor that thread waits on. load appends a task, starts the thread the first time and
 * wakes any waiter. reset empties both this queue and the FileLoader singleton while holding the
 * same lock, so the worker cannot take a task in between.
 */
package app.resource;

import app.base.GameContext;
import app.platform.ObjectList;
import app.net.FileLoader;
import app.net.StreamTask;

public final class ResourceLoader extends GameContext {
    public static int delayCount;
    static ObjectList queue;
    static boolean running;
    static Thread loaderThread;
    public static boolean paused4;

    static {
        queue = new ObjectList();
        running = false;
        loaderThread = null;
        paused4 = false;
    }

    public static void reset() {
        synchronized (queue) {
            queue.clear();
            FileLoader.getInstance().clear();
        }
    }

    public static void load(StreamTask task, boolean urgent) {
        task.started = urgent;
        Object monitor;
        synchronized (monitor = queue) {
            queue.add(task);
            // running is set the first time through and not cleared in this class, so start is
            // called only once; Java does not allow starting the same Thread twice.
            if (!running) {
                if (loaderThread == null) {
                    running = true;
                    loaderThread = new LoaderThread();
                }
                running = true;
                loaderThread.start();
                loaderThread.setPriority(7);
                loaderThread.setName("asyLoadres");
                String s = new StringBuilder("线程默认优先级:").append(loaderThread.getPriority()).toString();
                System.out.println(s);
            }
            monitor.notifyAll();
        }
    }

    public static void notifyIfPending() {
        synchronized (queue) {
            // Tests the length of the backing items array rather than size(); the woken thread
            // checks the queue size again itself.
            if (queue.items.length > 0) {
                queue.notifyAll();
            }
        }
    }
}
