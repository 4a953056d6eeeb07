/*
 * Holds a byte buffer with a cursor and reads or writes big-endian numbers and length-prefixed
 * UTF-8 strings at that cursor; writes insert bytes rather than overwrite them. load chooses a
 * source by mode: bundled assets, then the local file cache, then a remote download that is saved
 * back to the cache. A download goes through a private FileLoader and a CacheLoadTask, which fills
 * data and sets done while fetchRemote blocks and polls. Static helpers test for, delete and clear
 * cached files in the activity's private file storage.
 */
package app.resource;

import app.platform.Text;

import app.base.BaseState;
import app.base.GameContext;
import app.map.FileCache;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import game.util.ByteStore;
import app.platform.LoadingScreen;
import app.device.DeviceInfo;
import app.net.FileLoader;
import app.net.StreamTask;

public final class ResourceFile extends GameContext {
    public static String baseUrl;
    public static String basePath;
    public static String defaultFolder;
    /**
     * Becomes null after a failed stream read, asset open or download.
     */
    public byte[] data;
    /**
     * Mode values other than 0, 1 and 2 make load fetch nothing and return true.
     */
    public int mode;
    /**
     * Cursor shared by every read and write method; each one advances it by the number of bytes it
     * handles.
     */
    public int position;
    /**
     * hiRes and scale are set to true and 2 only by openAsset, when it finds an x2 asset.
     */
    public boolean hiRes;
    public int scale;
    /**
     * Written by CacheLoadTask on the loader thread; volatile so that the polling loop in
     * fetchRemote sees the change.
     */
    volatile boolean done;

    public ResourceFile() {
        this.data = new byte[0];
        this.position = 0;
        this.mode = 0;
        this.hiRes = false;
        this.scale = 1;
        this.done = false;
    }

    public ResourceFile(String path) {
        this.data = new byte[0];
        this.position = 0;
        this.mode = 0;
        this.hiRes = false;
        this.scale = 1;
        this.done = false;
        // mode was just set to 0, so this constructor tries assets, then the cache, then a
        // download.
        this.load(path);
    }

    public ResourceFile(byte[] data) {
        this.data = new byte[0];
        this.position = 0;
        this.mode = 0;
        this.hiRes = false;
        this.scale = 1;
        this.done = false;
        // Wraps the given array as the buffer, with the cursor at 0.
        this.data = data;
    }


    /**
     * Grows data by b.length at the cursor through ByteStore.insertBytes, copies b into that place
     * and moves the cursor past it.
     */
    private void append2(byte[] b) {
        this.data = ByteStore.insertBytes(this.data, this.position, b.length);
        System.arraycopy(b, 0, this.data, this.position, b.length);
        this.position += b.length;
    }

    public byte readByte() {
        byte b = this.data[this.position];
        this.position++;
        return b;
    }

    /**
     * len 1 and 2 give unsigned values and len 4 gives a signed int; any other len returns 0 and
     * leaves the cursor where it is. Example: bytes FF FE with len 2 give 65534.
     */
    public int readValue(int len) {
        int result = 0;
        if (len == 1) {
            result = this.readByte() & 0xff;
        } else if (len == 2) {
            result = this.readShort() & 0xffff;
        } else if (len == 4) {
            result = this.readInt();
        }
        return result;
    }

    public static boolean exists(Text filename) {
        return FileCache.exists(filename.value);
    }

    /**
     * A null stream, which openAsset returns when no asset is found, throws on the first read;
     * that exception, like any other, is caught, leaves data null and returns false.
     */
    private boolean readStream(InputStream input) {
        boolean flag = false;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            while (true) {
                int len = input.read(buf);
                if (len == -1) break;
                output.write(buf, 0, len);
            }
            input.close();
            this.data = output.toByteArray();
            output.close();
            flag = true;
            return flag;
        } catch (Exception io_ex) {
            this.data = null;
        }
        return flag;
    }

    private boolean loadFromAssets(String path) {
        return readStream(this.openAsset(path));
    }

    /**
     * Queues baseUrl plus name on a fresh FileLoader, tells the current state it is visible and
     * then blocks the caller, checking done every 100 ms. There is no timeout: the method returns
     * only after the task has set done.
     */
    private boolean fetchRemote(String name) {
        FileLoader loader = new FileLoader();
        loader.priority = 1;
        loader.start();
        StreamTask task = new CacheLoadTask(this);
        task.label = ResourceFile.baseUrl + name;
        loader.enqueue(task);
        BaseState state = GameContext.handler.getState();
        new Text(name);
        state.onVisibilityChanged(true);
        // Requests a frame and a GL render before this thread starts blocking.
        if (LoadingScreen.isLoading()) {
            getGameContext().requestFrame();
            getGLSurfaceView().requestRender();
        }
        // wait until the download task has filled in the data
        while (!this.done) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        }
        loader.stop();
        BaseState finishedState = GameContext.handler.getState();
        new Text(name);
        finishedState.onVisibilityChanged(false);
        // A failed read in CacheLoadTask stores null, so this returns false.
        return this.data != null;
    }

    private boolean loadFromFile(String path) {
        this.data = FileCache.readBytes(path);
        return this.data != null;
    }

    /**
     * Looks up the stored name through FileCache.toCacheName, because cached files are kept under
     * that name rather than under the given path.
     */
    public static void delete(Text filename) {
        String name = filename.value;
        if (FileCache.exists(name)) {
            String cacheName = FileCache.toCacheName(name);
            getActivity().deleteFile(cacheName);
        }
    }

    public static boolean tryLoad(Text filename) {
        ResourceFile file = new ResourceFile();
        return file.loadAsset(filename);
    }

    public static boolean hasCache(Text filename) {
        return FileCache.exists(filename.value);
    }

    /**
     * The filter is matched against stored cache names. Example: with filter ".dat", "a.dat" is
     * deleted and "a.png" is kept; a null filter deletes every file in the app's private file
     * list.
     */
    public static void clearCache(Text filter) {
        if (filter == null) {
            String[] files = getActivity().fileList();
            if (files != null) {
                for (int i = 0; i < files.length; i++)
                    getActivity().deleteFile(files[i]);
            }
        } else {
            String suffix = filter.value;
            String[] files = getActivity().fileList();
            if (files != null) {
                for (int i = 0; i < files.length; i++)
                    if (files[i].endsWith(suffix))
                        getActivity().deleteFile(files[i]);
            }
        }
    }

    /**
     * Copies the stream into data one byte at a time; on an IOException data becomes null. The
     * finally block closes the buffer and the stream again whatever happened, so both can be
     * closed more than once.
     */
    public final void readAll(InputStream input) {
        byte[] rawData = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            while (true) {
                int ch = input.read();
                if (ch == -1) break;
                buffer.write(ch);
            }
            rawData = buffer.toByteArray();
            buffer.close();
            input.close();
        } catch (IOException ex) {
            try {
                buffer.close();
                input.close();
            } catch (IOException ignored) {
            }
        } finally {
            try {
                buffer.close();
                input.close();
            } catch (IOException ignored) {
            }
        }
        this.data = rawData;
    }

    public final boolean load(String path) {
        boolean flag = true;
        if (path.indexOf("/") == 0) path = path.substring(1);
        switch (this.mode) {
            case 0:
                // The cache is read only when no asset opened, and a download happens only when
                // both of those fail.
                if (!loadFromAssets(path) && !loadFromFile(path)) {
                    fetchRemote(path);
                    // Only a download that produced bytes is written to the cache, so a later
                    // mode-0 load finds it through loadFromFile. In modes 0 and 1 the result stays
                    // true even when every source fails, so callers have to check data.
                    if (this.data != null) saveToFile(path);
                }
                break;
            case 1:
                fetchRemote(path);
                break;
            case 2:
                flag = loadFromFile(path);
                break;
            default:
                break;
        }
        return flag;
    }

    /**
     * Returns 0 to 255 whatever the sign of the stored byte.
     */
    public final short readUnsignedByte() {
        short value = (short) (this.data[this.position] & 0xff);
        this.position++;
        return value;
    }

    /**
     * Inserts the byte at the cursor rather than overwriting it, so the buffer grows by one on
     * every write.
     */
    public final void writeByte(int b) {
        this.data = ByteStore.insertBytes(this.data, this.position, 1);
        this.data[this.position] = (byte) b;
        this.position++;
    }

    /**
     * openFileOutput with mode 0 replaces any existing file of that name. Failures are only
     * printed, and the caller is not told.
     */
    public final void saveToFile(String path) {
        byte[] data = this.data;
        String cacheName = FileCache.toCacheName(path);
        try (FileOutputStream fos = getActivity().openFileOutput(cacheName, 0)) {
            DataOutputStream output = new DataOutputStream(fos);
            output.write(data, 0, data.length);
            fos.close();
            System.out.println("保存：保存成功：" + cacheName);
        } catch (FileNotFoundException ex_fns) {
            System.out.println("保存：没有找到文件：" + cacheName);
        } catch (IOException ex_io) {
            System.out.println("保存：IO异常：" + cacheName);
        }
    }

    public final boolean loadResource(Text path) {
        return this.load(path.value);
    }

    /**
     * On a wide screen the x2 folder is tried first; only if that fails is the plain path opened.
     * The result is null when neither opens.
     */
    public final InputStream openAsset(String n) {
        InputStream is = null;
        if (n.charAt(0) == '/') n = n.substring(1);

        if (DeviceInfo.isWideScreen()) {
            try {
                is = getActivity().getAssets().open("x2" + "/" + n);
            } catch (IOException io_e) {
            }
        }
        if (is != null) {
            this.hiRes = true;
            this.scale = 2;
        } else {
            try {
                is = getActivity().getAssets().open(n);
            } catch (IOException io_ex) {
            }
        }
        return is;
    }

    /**
     * Big-endian and signed: bytes 0x80 0x01 give -32767.
     */
    public final short readShort(){
        short result = (short) (this.data[this.position] << 8 & 0xff00 | this.data[this.position + 1] & 0xff);
        this.position += 2;
        return result;
    }

    /**
     * Writes the high byte first; only the low 16 bits of n are kept.
     */
    public final void writeShort(int n) {
        this.writeByte(n >> 8 & 0xff);
        this.writeByte(n & 0xff);
    }

    public final boolean loadAsset(Text file) {
        return this.loadFromAssets(file.value);
    }

    /**
     * Example: 0x01020304 is written as the bytes 01 02 03 04.
     */
    public final void writeInt(int n) {
        this.writeShort(n >> 16);
        this.writeShort(n);
    }

    public final boolean fetchResource(Text a) {
        return fetchRemote(a.value);
    }

    public final boolean loadFile(Text file) {
        return this.loadFromFile(file.value);
    }

    public final void save(Text path) {
        this.saveToFile(path.value);
    }

    // read unsigned short by combining 2 bytes
    public final int readUnsignedShort() {
        // Example: bytes 0x80 0x01 give 32769, where readShort gives -32767.
        int result = (this.data[this.position] << 8 & 0xFF00 | this.data[this.position + 1] & 0xFF);
        this.position += 2;
        return result;
    }

    public final void writeString(Text txt) {
        byte[] bytes = Text.toUtf8Bytes(txt.value.toString());
        // The 2-byte prefix pairs with readName; a length over 65535 keeps only its low 16 bits.
        this.writeShort(bytes.length);
        if (bytes.length > 0) {
            this.append2(bytes);
        }
    }

    public final int readInt() {
        byte[] data = this.data;
        int base = this.position;
        // The final mask keeps only the top byte's bits, which carry the sign. Example: 00 00 01
        // 02 gives 258.
        int result = (((data[base + 3] & 0xFF) | (data[base + 2] << 8) & 0xFF00) | (data[base + 1] << 16) & 0xFF0000) | (data[base] << 24) & ~0xFFFFFF;
        this.position += 4;
        return result;
    }

    public final Text readName() {
        // The prefix is a signed 16-bit value: a zero or negative length, meaning a first byte of
        // 0x80 or higher, gives an empty Text and consumes only the two prefix bytes.
        short len = this.readShort();
        Text str;
        if (len > 0) {
            byte[] data = new byte[len];
            System.arraycopy(this.data, this.position, data, 0, data.length);
            this.position += data.length;
            str = Text.fromUtf8(data);
        } else {
            str = new Text();
        }
        return str;
    }

    public final void writeName(Text name) {
        byte[] bytes = Text.toUtf8Bytes(name.value);
        // Uses a 4-byte prefix, so the result is read back with readLongName, not readName.
        this.writeInt(bytes.length);
        if (bytes.length > 0) {
            this.append2(bytes);
        }
    }

    public final ByteStore toByteStore() {
        return new ByteStore(this.data);
    }

    public final Text readLongName() {
        byte[] data;
        // The 4-byte prefix matches writeName; a length of zero or less gives an empty Text.
        int len = this.readInt();
        Text str;
        if (len > 0) {
            data = new byte[len];
            System.arraycopy(this.data, this.position, data, 0, data.length);
            this.position += data.length;
            str = Text.fromUtf8(data);
        } else {
            str = new Text();
        }
        return str;
    }

    static {
        // The download address is a setting: the system property app.resource.baseUrl, else the
        // address the game was built with.
        baseUrl = System.getProperty("app.resource.baseUrl", "http://203.0.113.10/mon_res/ios/");
        // ResourcePack.loadAsset builds basePath + "/" + file, so with this empty value "a.pak"
        // becomes "/a.pak", and openAsset then drops the leading slash.
        basePath = "";
        defaultFolder = "system";
    }
}
