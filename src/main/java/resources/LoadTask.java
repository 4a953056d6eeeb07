package resources;

import app.base.BaseState;
import app.platform.Text;
import app.resource.ResourceFile;
import sprite.FinishHandler;

/**
 * Loads one resource on a thread of its own, the way the game loads any resource: from the
 * bundled assets, else from the file cache, else from the resource server, keeping what it fetched
 * in the cache. isDone tells when it has finished; the listener, if any, is told then.
 */
public final class LoadTask extends BaseState {
    private volatile boolean done;

    public final void start(final Text name, final FinishHandler listener) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new ResourceFile().loadResource(name);
                } catch (RuntimeException failed) {
                    // A resource that cannot be had ends the task all the same.
                } finally {
                    done = true;
                }
                if (listener != null) {
                    listener.detach(LoadTask.this);
                }
            }
        }, "resourceCheck");
        worker.setDaemon(true);
        worker.start();
    }

    public final boolean isDone() {
        return this.done;
    }
}
