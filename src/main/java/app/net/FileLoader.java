/*
 * Downloads resources on one background thread. enqueue adds a StreamTask to a FIFO, and run takes
 * tasks one at a time. When a task is marked finished, run first tries a local copy through
 * ResourceFile; otherwise it fetches task.label over HTTP and feeds the stream to task.readFrom.
 * The pending vector is both the queue and the monitor that enqueue, clear, stop and the worker
 * synchronize and wait on. Files ending in .pak carry a trailing 2-byte CRC that is checked before
 * reading. An exception or a CRC mismatch puts the task back at the head of the queue, while two
 * non-200 replies drop it.
 */
package app.net;

import app.base.GameContext;
import app.platform.Crc16;
import app.platform.Picture;
import app.platform.Text;
import app.resource.ResourceFile;
import app.session2.GameState;
import compat.io.HttpClient;
import compat.io.HttpConnection;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class FileLoader extends HttpSender implements Runnable {
    /**
     * Connection of the download in progress; the finally block closes it and sets it back to null
     * after each try.
     */
    private HttpConnection connection;
    /**
     * FIFO of StreamTask objects waiting to load, guarded by its own monitor.
     */
    private Vector pending;
    private Vector failed;
    private static FileLoader instance = null;
    public int priority;

    public FileLoader() {
        super();
        this.pending = new Vector();
        this.failed = new Vector();
    }

    /**
     * Lazily creates the shared loader and starts its worker thread on the first call; later calls
     * return the same object.
     */
    public static FileLoader getInstance() {
        if (instance == null) {
            instance = new FileLoader();
            instance.start();
            instance.priority = 0;
        }

        return instance;
    }

    /**
     * Skips a task already queued (Vector.contains, so by equals) but notifies either way, so a
     * waiting worker rechecks the queue.
     */
    public final void enqueue(StreamTask task) {
        synchronized (this.pending) {
            if (!this.pending.contains(task)) {
                this.pending.addElement(task);
            }
            this.pending.notifyAll();
        }
    }

    /**
     * Stops any earlier worker before starting a fresh one, so a restart never leaves the old
     * thread draining the queue beside the new one.
     */
    public final void start() {
        this.stop();
        this.worker = new Thread(this);
        this.closed = false;
        this.worker.start();
    }

    /**
     * Sets closed, then keeps notifying and yielding until the worker thread has ended. The notify
     * is repeated because the worker may reach wait() after a single notify and would then never
     * see closed. Called from the worker itself it would not return, since that thread stays alive
     * while it spins.
     */
    public final void stop() {
        this.closed = true;
        if (this.worker == null) {
            return;
        }
        while (this.worker.isAlive()) {
            synchronized (this.pending) {
                this.pending.notifyAll();
            }
            Thread.yield();
        }
        this.worker = null;
    }

    /**
     * Drops every queued task but not the one being loaded; the notify lets the worker see the
     * empty queue and wait again.
     */
    public final void clear() {
        synchronized (this.pending) {
            this.pending.removeAllElements();
            this.pending.notifyAll();
        }
    }

    @Override
    public final void run() {
        StreamTask task;

        while (!this.closed) {
            synchronized (this.pending) {
                // With nothing queued the worker waits, then loops back so closed is checked again
                // before the queue.
                if (this.pending.size() <= 0) {
                    try {
                        this.pending.wait();
                    } catch (Exception ignored) {
                    }
                    continue;
                }
                task = (StreamTask) this.pending.firstElement();
                this.pending.removeElementAt(0);
            }

            // While GameState.flags is 1, Picture tasks are taken off the queue and dropped
            // without loading.
            if (GameState.flags != 1 || !(task instanceof Picture)) {
                // Check local cache
                if (task.finished) {
                    task.payload = new Text(task.label.substring(task.label.lastIndexOf(47)));
                    ResourceFile resource = new ResourceFile();
                    // A cached copy satisfies the task and skips the network; if it can't be
                    // loaded, the download below runs.
                    if (resource.loadFile(task.payload)) {
                        task.readFrom(new ByteArrayInputStream(resource.data));
                        continue;
                    }
                }

                this.connection = null;
                // Two tries apply only to non-200 replies; an exception, a CRC mismatch or a .pak
                // download ends the loop after one pass.
                int maxTries = 2;
                InputStream in = null;
                boolean isPakFile = false;

                Text labelText = new Text(task.label);
                int lastDot = labelText.value.lastIndexOf('.');
                if (lastDot != -1) {
                    Text extension = labelText.substringFrom(lastDot);
                    Text pakExt = new Text(".pak");
                    // The compared extension includes the dot, so "x.pak" matches and "x.pak2"
                    // does not. Visibility is switched on here and off again once the .pak stream
                    // is open.
                    if (pakExt.equalsText(extension)) {
                        GameContext.handler.getState().onVisibilityChanged(true);
                        isPakFile = true;
                    }
                }

                while (maxTries > 0) {
                    try {
                        // A requestCount of 1 opens the label directly; any other value takes the
                        // branch below.
                        if (this.requestCount == 1) {
                            System.out.println("以cmnet模式打开网址:" + task.label);
                            this.connection = (HttpConnection) HttpClient.open(task.label);
                        } else {
                            // cmwap: go through the gateway proxy, passing the real host in X-Online-Host
                            String url = task.label.substring(7, task.label.length());
                            this.host = url.substring(0, url.indexOf('/'));
                            this.path = url.substring(url.indexOf('/'), url.length());
                            System.out.println("以cmwap模式打开网址:http://" + this.host + this.path);
                            System.out.println("服务器:" + this.host);
                            System.out.println("文件名:" + this.path);
                            this.connection = (HttpConnection) HttpClient.open("http://10.0.0.172" + this.path);
                            this.connection.setRequestProperty("X-Online-Host", this.host);
                        }

                        this.connection.setRequestProperty("Content-Type", "application/octet-stream");
                        this.connection.setMethod(HttpConnection.GET);

                        // A non-200 reply costs one try; the continue still runs the finally
                        // block, which closes this connection before the next try.
                        if (this.connection.getResponseCode() != 200 || this.connection == null) {
                            System.out.println("下载失败：" + task.label);
                            --maxTries;
                            continue;
                        }

                        if (this.connection == null) {
                            break;
                        }

                        System.out.println("下载图片成功");
                        in = this.connection.openInputStream();

                        // Zeroing maxTries makes this pass the last one, whatever its outcome.
                        if (isPakFile) {
                            maxTries = 0;
                            GameContext.handler.getState().onVisibilityChanged(false);
                            ResourceFile pakResource = new ResourceFile();
                            pakResource.readAll(in);
                            in.close();
                            in = null;

                            // the last two bytes hold the CRC of the rest of the file
                            Crc16 crc = new Crc16();
                            // The CRC covers every byte except the last two, which hold the stored
                            // value read back unsigned: a stored 0xFFFE reads as 65534, not -2.
                            crc.update(pakResource.data, pakResource.data.length - 2);
                            int expectedCrc = crc.crc;
                            pakResource.position = pakResource.data.length - 2;
                            int actualCrc = pakResource.readShort() & 0xFFFF;

                            // On mismatch the task goes back to the head of the queue, so the
                            // worker downloads it again on its next turn.
                            if (expectedCrc != actualCrc) {
                                synchronized (this.pending) {
                                    this.pending.insertElementAt(task, 0);
                                    this.pending.notifyAll();
                                }
                                break;
                            }

                            in = new ByteArrayInputStream(pakResource.data, 0, pakResource.data.length - 2);
                        }

                        try {
                            StreamTask loadedTask = task;
                            loadedTask.readFrom(in);

                            // Other queued tasks with the same label take a copy of this result
                            // and leave the queue, so one download serves them all. The loop runs
                            // backwards so that removing index i does not shift entries not yet
                            // visited.
                            synchronized (this.pending) {
                                for (int i = this.pending.size() - 1; i >= 0; --i) {
                                    StreamTask pendingTask = (StreamTask) this.pending.elementAt(i);
                                    if (pendingTask.label.equals(loadedTask.label)) {
                                        pendingTask.copyDoneFrom(loadedTask.getResult());
                                        this.pending.removeElementAt(i);
                                    }
                                }
                            }

                            in.close();
                            break;
                        } catch (Exception e) {
                            // A failure inside readFrom requeues the task at the head, the same as
                            // a failed connection below.
                            synchronized (this.pending) {
                                this.pending.insertElementAt(task, 0);
                                this.pending.notifyAll();
                            }
                            break;
                        }
                    } catch (Exception e) {
                        synchronized (this.pending) {
                            this.pending.insertElementAt(task, 0);
                            this.pending.notifyAll();
                        }
                        break;
                    } finally {
                        // Runs on every try and exit path; in may already be closed, and an
                        // exception from a second close is ignored.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception ignored) {
                            }
                        }

                        if (this.connection != null) {
                            try {
                                this.connection.close();
                                this.connection = null;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        }
    }
}
