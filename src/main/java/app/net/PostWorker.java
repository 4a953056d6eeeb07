package app.net;

import app.config.ConfigNode;

import app.platform.Text;
import app.session2.GameState;
import compat.io.HttpClient;
import compat.io.HttpConnection;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public final class PostWorker extends HttpSender implements Runnable {
    private Vector queue = new Vector();
    /**
     * One-shot handler: it receives this worker and the next parsed reply, then is cleared.
     */
    public ResultCallback callback;

    /**
     * Ends any earlier worker by setting closed and notifying until that thread dies, then starts
     * a new one; called from the worker thread it would never return.
     */
    public final void start() {
        this.closed = true;
        if (this.worker != null) {
            for (; this.worker.isAlive(); Thread.yield()) {
                synchronized (this.queue) {
                    this.queue.notifyAll();
                }
            }
            this.worker = null;
        }
        this.worker = new Thread(this);
        this.closed = false;
        this.worker.start();
    }

    /**
     * No duplicate check, so the same form enqueued twice is posted twice.
     */
    public final void enqueue(MultipartForm form) {
        synchronized (this.queue) {
            this.queue.addElement(form);
            this.queue.notifyAll();
        }
    }

    @Override
    public final void run() {
        while (!this.closed) {
            MultipartForm form;
            int retryCount;
            InputStream in;
            HttpConnection conn;
            synchronized (this.queue) {
                if (this.queue.size() <= 0) {
                    try {
                        this.queue.wait();
                    } catch (Exception ignored) {
                    }
                    continue;
                }
                form = (MultipartForm) this.queue.firstElement();
                this.queue.removeElementAt(0);
                // One attempt per form: the loop below runs once, leaving retryCount at 0 when no
                // reply was parsed and at -1 when one was.
                retryCount = 1;
                in = null;
                conn = null;
            }

            while (retryCount > 0) {
                System.out.println("重试计数:" + retryCount);
                boolean failed = false;
                try {
                    try {
                        System.out.println("以cmnet模式打开网址:http://" + form.host);
                        conn = HttpClient.open("http://" + form.host);

                        conn.setMethod("POST");
                        conn.setRequestProperty("Accept-Charset", "UTF-8");
                        // The closing delimiter written after the body is "--" plus this boundary
                        // plus "--", so changing one means changing both.
                        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------7d4a6d158c9");

                        // Body order is the form's own text, then, only with imageBytes, the part
                        // header and the raw image bytes, then the closing delimiter.
                        byte[] headerBytes = Text.toUtf8Bytes(form.toString());
                        byte[] footerBytes = Text.toUtf8Bytes("\r\n-----------7d4a6d158c9--\r\n");
                        byte[] partBytes = null;
                        if (form.imageBytes != null) {
                            partBytes = Text.toUtf8Bytes(form.buildPart());
                        }

                        System.out.println("打开网址成功，准备发送数据");
                        OutputStream os = conn.openOutputStream();
                        DataOutputStream dos = new DataOutputStream(os);
                        dos.write(headerBytes);
                        // Every byte written is added to GameState's counter, with header, part,
                        // image and footer each added separately.
                        GameState.addCounter(headerBytes.length);

                        if (form.imageBytes != null) {
                            dos.write(partBytes);
                            dos.write(form.imageBytes);
                            GameState.addCounter(partBytes.length);
                            GameState.addCounter(form.imageBytes.length);
                        }

                        dos.write(footerBytes);
                        GameState.addCounter(footerBytes.length);
                        System.out.println("发送数据 :" + form.toString() + form.buildPart()
                                + (form.imageBytes != null ? form.imageBytes.length : 0) + "\r\n-----------7d4a6d158c9--\r\n");

                        os.close();
                        System.out.println("发送数据成功，等待回复");

                        // A non-200 reply reads nothing and calls no handler, not even
                        // decoderState.
                        if (conn.getResponseCode() == 200) {
                            System.out.println("收到回复，准备接收数据");
                            in = conn.openInputStream();
                            System.out.println("收到数据长度:" + conn.getContentLength());
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];

                            // Reads in 1024-byte chunks until end of stream; a full read writes
                            // the whole buffer, a short one only bytesRead bytes.
                            for (int bytesRead = in.read(buffer, 0, buffer.length); bytesRead != -1; bytesRead = in.read(buffer, 0, buffer.length)) {
                                if (bytesRead != buffer.length) {
                                    baos.write(buffer, 0, bytesRead);
                                } else {
                                    baos.write(buffer);
                                }
                            }
                            buffer = baos.toByteArray();
                            baos.close();

                            try {
                                // Inflate errors become a plain Exception, so the outer catch
                                // marks the post as failed.
                                if (Inflater.isZlibHeader(buffer)) {
                                    buffer = Inflater.inflate(buffer);
                                }
                            } catch (Exception e) {
                                System.out.println("gzip inflate error");
                                throw new Exception();
                            }

                            System.out.println("添加数据到接收队列");
                            Text responseText = Text.fromUtf8(buffer);
                            String responseStr = responseText.value;
                            ConfigNode responseNode = new ConfigNode(responseStr);
                            System.out.println("收到数据 :" + responseStr);
                            // Set before the handlers run, so the attempt counts as answered even
                            // if a handler then throws.
                            retryCount = 0;

                            try {
                                // callback is cleared after one call, so it sees only the first
                                // reply that arrives after it was set.
                                if (this.callback != null) {
                                    this.callback.onComplete(this, responseNode);
                                    this.callback = null;
                                }
                                if (this.urlDecoder != null) {
                                    this.urlDecoder.onComplete(form, responseNode);
                                }
                                if (form.tag != null) {
                                    RequestTag tag = form.tag;
                                }
                                retryCount = 0;
                            } catch (Exception e) {
                                failed = true;
                            }
                        }
                    } catch (Exception e) {
                        failed = true;
                    }

                    // Any exception from opening through the handlers sets failed; non-200 replies
                    // leave it false.
                    if (failed && this.decoderState != null) {
                        this.decoderState.onFailure(form);
                    }
                } finally {
                    // Stream and connection are closed on every path, and errors while closing are
                    // ignored.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }

                    if (conn != null) {
                        try {
                            conn.close();
                            conn = null;
                        } catch (Exception ignored) {
                        }
                    }
                }
                retryCount--;
            }

            // Reaches 0 only when no reply was parsed (an exception before parsing, or a non-200
            // reply); a parsed reply leaves -1.
            if (retryCount == 0) {
                System.out.println("发生错误，添加错误指令到接收队列");
            }
        }
    }
}
