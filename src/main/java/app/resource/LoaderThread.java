/*
 * Background worker that runs ResourceLoader's queued StreamTasks one at a time for as long as
 * ResourceLoader.running stays true. While paused4 is set or delayCount is positive, it sleeps in
 * one-second steps, and each step uses up one delay. Otherwise it takes the head task while
 * holding the queue's lock, then runs that task after releasing the lock, so new tasks can be
 * queued while one is running.
 */
package app.resource;

import app.base.GameContext;
import app.platform.AppUtil;
import app.net.StreamTask;

final class LoaderThread extends Thread {
    @Override
    public final void run() {
        while (ResourceLoader.running) {
            if (ResourceLoader.paused4 || ResourceLoader.delayCount > 0) {
                if (ResourceLoader.delayCount > 0) {
                    ResourceLoader.delayCount--;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            } else {
                StreamTask task;
                AppUtil.print("剩余数量:" + ResourceLoader.queue.size());
                synchronized (ResourceLoader.queue) {
                    // While the game is paused or the queue is empty, the thread waits on the
                    // queue monitor, which ResourceLoader.load and notifyIfPending notify. After
                    // waking it goes back to the top of the loop and checks every condition again.
                    if (GameContext.paused) {
                        try {
                            ResourceLoader.queue.wait();
                        } catch (Exception e) {
                        }
                        continue;
                    } else if (ResourceLoader.queue.size() <= 0) {
                        try {
                            ResourceLoader.queue.wait();
                        } catch (Exception e) {
                        }
                        continue;
                    } else {
                        task = (StreamTask) ResourceLoader.queue.get(0);
                        ResourceLoader.queue.removeAt(0);
                    }
                }
                AppUtil.print("                         ");
                AppUtil.print("=====读取开始=====");
                task.run();
                Thread.yield();
            }
        }
    }
}
