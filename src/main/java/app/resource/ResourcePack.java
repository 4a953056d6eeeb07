/*
 * Loads a pack file of numbered byte entries and keeps them in memory for getEntry and
 * getResource. The format is a 2-byte entry count, then count+1 big-endian int offsets, then the
 * entry bytes. loadPath chooses a source by mode in the same order as ResourceFile.load: assets,
 * then the local cache, then a download that is written to the cache before it is parsed.
 */
package app.resource;

import app.platform.Text;

import app.base.GameContext;
import app.map.FileCache;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import game.util.ByteStore;

public final class ResourcePack extends GameContext {
    /**
     * Copies the hiRes flag of the opened asset, so it is true when an x2 asset was used.
     */
    public boolean fromCache;
    public String currentPath;
    public int scale;
    int mode;
    /**
     * Null after any failed parse, so count and getEntry need a successful load first.
     */
    private byte[][] entries;

    public ResourcePack() {
        this.fromCache = false;
        this.currentPath = "";
        this.scale = 1;
    }

    /**
     * scale is not set here, so it keeps the int default 0 until loadAsset runs, which mode 0
     * always does.
     */
    public ResourcePack(String path) {
        this.fromCache = false;
        this.currentPath = "";
        this.loadPath(path);
    }

    /**
     * Downloads with a mode-1 ResourceFile. With toFile true, readPack also saves the raw pack to
     * the cache under currentPath.
     */
    private boolean loadDecoded(String url, boolean toFile) {
        ResourceFile file = new ResourceFile();
        file.mode = 1;
        boolean ok = file.fetchResource(new Text(url));
        if (ok) {
            InputStream input = new ByteArrayInputStream(file.data);
            ok = this.readPack(input, toFile);
        }
        return ok;
    }

    private boolean loadBytes(byte[] data) {
        boolean ok = false;
        if (data != null) {
            InputStream input = new ByteArrayInputStream(data);
            ok = this.readPack(input, false);
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
        return ok;
    }

    private boolean loadPath(String path) {
        boolean ok = true;
        if (path.indexOf("/") == 0) path = path.substring(1);
        this.currentPath = path;
        switch (this.mode) {
            case 0:
                if (!this.loadAsset(path)) {
                    // On a successful parse loadAsset itself returns true, so the cache and the
                    // download are tried only after it fails.
                    if (this.loadFromFile(path)) break;
                    // The download result is not used, so ok stays true in modes 0 and 1 even when
                    // entries ended up null.
                    this.loadDecoded(path, true);
                    break;
                }
                break;
            case 1:
                this.loadDecoded(path, false);
                break;
            case 2:
                ok = this.loadFromFile(path);
                break;
        }
        return ok;
    }

    public final int count() {
        return this.entries.length;
    }

    public final ByteStore getEntry(int index) {
        return new ByteStore(this.entries[index]);
    }

    public final void load(Text p2) {
        this.loadPath(p2.value);
    }

    /**
     * With repack true the whole stream is buffered, saved to the cache and then parsed from the
     * in-memory copy, so the file and the parsed entries hold the same bytes.
     */
    public final boolean readPack(InputStream base, boolean repack) {
        boolean ok = false;
        try {
            InputStream source = base;
            if (repack) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = base.read(buffer);
                    if (read == -1) break;
                    baos.write(buffer, 0, read);
                }
                base.close();
                byte[] packedData = baos.toByteArray();
                baos.close();
                ResourceFile rf = new ResourceFile();
                rf.data = packedData;
                rf.saveToFile(this.currentPath);
                source = new ByteArrayInputStream(packedData);
            }
            DataInputStream dis = new DataInputStream(source);
            short count = dis.readShort();
            this.entries = new byte[count][];
            // Entry i runs from offsets[i] to offsets[i+1]. Example: count 2 with offsets 0, 3, 5
            // gives entries of 3 and 2 bytes, and the key is 1 + (2 << 1) = 5.
            int[] offsets = new int[(count + 1)];
            // entry bytes are stored shifted by a key derived from the entry count
            int key = 1 + (count << 1);
            for (int i = 0; i < offsets.length; i++)
                offsets[i] = dis.readInt();
            for (int i = 0; i < count; i++) {
                int length = offsets[i + 1] - offsets[i];
                this.entries[i] = new byte[length];
                dis.readFully(this.entries[i]);
                // The subtraction is done on a byte, so it wraps modulo 256: a stored 0x02 with
                // key 5 becomes 0xFD.
                for (int j = length - 1; j >= 0; --j)
                    this.entries[i][j] -= key;
            }
            ok = true;
        } catch (IOException ex) {
            this.entries = null;
        }
        return ok;
    }

    public final boolean loadAsset(String file) {
        // basePath is joined in front of the file name here; ResourceFile.openAsset then removes a
        // leading slash.
        file = ResourceFile.basePath + "/" + file;
        boolean ok = false;
        try {
            this.entries = null;
            // The probe ResourceFile is used only to open the asset and to report whether the x2
            // variant was found.
            ResourceFile probe = new ResourceFile();
            InputStream stream = probe.openAsset(file);
            this.fromCache = probe.hiRes;
            this.scale = probe.scale;
            this.entries = null;
            if (stream != null) {
                ok = this.readPack(stream, false);
                stream.close();
            }
        } catch (IOException ex_io) {
            this.entries = null;
        }
        return ok;
    }

    public final ResourceFile getResource(int index) {
        return new ResourceFile(this.entries[index]);
    }

    public final boolean loadFromFile(String path) {
        boolean ok = false;
        // Without a cached file this returns false and leaves entries as it was.
        if (FileCache.exists(path)) {
            this.entries = null;
            ok = this.loadBytes(FileCache.readBytes(path));
        }
        return ok;
    }
}
