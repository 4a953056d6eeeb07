/*
 * Sends queued Request objects on a background thread through the inherited postRequest. A request
 * goes to its own host when it has one, and otherwise to the endpoint from setEndpoint. A reply is
 * read whole, counted, inflated when it starts with a zlib header, decoded as UTF-8, parsed into a
 * ConfigNode and passed to urlDecoder with its request. Any failure along that path is reported
 * once to decoderState and the request is dropped, so each request gets a single attempt. The
 * queue vector is both the FIFO and the monitor that enqueue, stop and the worker share.
 */
package app.net;

import app.config.ConfigNode;

import app.platform.Text;
import app.session2.GameState;
import compat.io.HttpConnection;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class RetryWorker extends HttpSender implements Runnable {
    private Vector queue = new Vector();
    public int priority;

    /**
     * Always returns true.
     */
    public static boolean isAvailable() {
        return true;
    }

    /**
     * Unlike the other workers' start, it does not end a running worker first; each call adds
     * another thread reading the same queue.
     */
    public final void start() {
        this.worker = new Thread(this);
        this.closed = false;
        this.worker.start();
    }

    /**
     * Default target for requests whose host is null; requests with their own host are sent with
     * an empty path.
     */
    public final void setEndpoint(Text host, Text path) {
        this.host = host.value;
        this.path = path.value;
    }

    /**
     * No duplicate check: a request enqueued twice is sent twice.
     */
    public final void enqueue(Request request) {
        synchronized (this.queue) {
            this.queue.addElement(request);
            this.queue.notifyAll();
        }
    }

    /**
     * Does not wait for the worker to end: the game thread calls this inside the game's lock, which
     * a worker holding a reply waits for. The notify wakes a worker parked in wait() so it sees
     * closed; what a stopped worker hands over later MainState drops (isStopped).
     */
    public final void stop() {
        this.closed = true;
        if (this.worker == null) {
            return;
        }
        if (this.worker.isAlive()) {
            synchronized (this.queue) {
                this.queue.notifyAll();
            }
            Thread.yield();
        }
        this.worker = null;
    }

    /** True once stop has run: what the worker still hands over belongs to a stopped network. */
    public final boolean isStopped() {
        return this.closed;
    }

    @Override
    public final void run() {
        HttpConnection connection;
        String response;
        int maxAttempts;

        while (!this.closed) {
            Request request;
            InputStream in;

            synchronized (this.queue) {
                if (this.queue.size() <= 0) {
                    // stop notifies once: a worker that gets here after that ends instead of waiting.
                    if (this.closed) {
                        break;
                    }
                    try {
                        this.queue.wait();
                    } catch (Exception ignored) {
                    }
                    continue;
                }
                request = (Request) this.queue.firstElement();
                this.queue.removeElementAt(0);
                // One attempt only: both the success path and the catch leave the loop with break.
                maxAttempts = 1;
                in = null;
                connection = null;
            }

            while (maxAttempts > 0) {
                // The timestamp marks the start of sending, and worker gives the request a
                // reference back to this worker.
                request.timestamp = (int) (System.currentTimeMillis() / 1000L);
                request.worker = this;

                try {
                    System.out.println("重试计数:" + maxAttempts);
                    // connection is always null here, since it is reset when a request is taken
                    // and again in the finally block.
                    if (connection == null) {
                        if (request.host != null) {
                            connection = this.postRequest(request, RetryWorker.requestCount, request.host.value, "");
                        } else {
                            connection = this.postRequest(request, RetryWorker.requestCount, this.host, this.path);
                        }
                    }

                    // A null connection from postRequest is treated as a failure.
                    if (connection == null) {
                        System.out.println("c==null error");
                        throw new Exception();
                    }

                    request.timestamp = 0;
                    request.retrying = false;
                    System.out.println("收到回复，准备接收数据");
                    in = connection.openInputStream();
                    System.out.println("收到数据长度:" + connection.getContentLength());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];

                    for (int bytesRead = in.read(buffer, 0, buffer.length); bytesRead != -1; bytesRead = in.read(buffer, 0, buffer.length)) {
                        if (bytesRead != buffer.length) {
                            baos.write(buffer, 0, bytesRead);
                        } else {
                            baos.write(buffer);
                        }
                    }

                    buffer = baos.toByteArray();
                    baos.close();
                    // Counts the bytes as received, before any inflating.
                    GameState.addCounter(buffer.length);

                    // Each step's error becomes a plain Exception, so the single catch below
                    // reports every failure the same way.
                    try {
                        if (Inflater.isZlibHeader(buffer)) {
                            buffer = Inflater.inflate(buffer);
                        }
                    } catch (Exception e) {
                        System.out.println("gzip inflate error");
                        throw new Exception();
                    }

                    try {
                        response = Text.fromUtf8(buffer).value;
                    } catch (Exception e) {
                        System.out.println("change to string error");
                        throw new Exception();
                    }

                    System.out.println(response);
                    ConfigNode responseNode = new ConfigNode(response);

                    try {
                        if (this.urlDecoder != null) {
                            this.urlDecoder.onComplete(request, responseNode);
                        }
                    } catch (Exception e) {
                        System.out.println("call back error");
                        throw new Exception();
                    }

                    break;
                } catch (Exception e) {
                    // Any failure prints the trace, reports the request to decoderState if one is
                    // set, and drops the request without requeueing it.
                    e.printStackTrace();
                    if (this.decoderState != null) {
                        this.decoderState.onFailure(request);
                    }

                    maxAttempts = -1;
                    break;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }

                    // The connection is closed and nulled on every path, and errors while closing
                    // are ignored.
                    if (connection != null) {
                        try {
                            connection.close();
                            connection = null;
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }
}
