/*
 * Holds a drawable image that either owns a decoded Image texture (mode 0) or stands for a region
 * of another picture reached through sourcePicture (mode 1), and it loads that texture in the
 * background. run picks a name from payload or label, tries the local copy and the record store,
 * and otherwise enqueues itself with FileLoader. readFrom then decodes the downloaded bytes,
 * stores them when started is set, records the size, sets loaded and calls loadListener. The size
 * and texture accessors branch on mode and divide region or texture sizes by density.
 */
package app.platform;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import app.net.FileLoader;
import app.net.ResultCallback;
import app.net.StreamTask;
import app.resource.ResourceFile;
import app.resource.ResourceLoader;
import app.session2.GameState;
import app.text.Block;
import app.map.ImagePicker;
import render.Image;

public final class Picture extends StreamTask
{
    public Image texture;
    public int slot;
    /**
     * Size reported while mode is 0 and there is no texture. It starts at 1x1 and is set from the
     * texture once one is decoded.
     */
    private short defaultWidth;
    private short defaultHeight;
    /**
     * 0 means this picture draws its own texture. 1 means it draws sourcePicture's region, and the
     * size, bounds and texture accessors read from that block instead.
     */
    public int mode;
    public boolean pending;
    /**
     * Divisor between texture pixels and drawing units: a 64-pixel-wide texture at density 2
     * reports width 32.
     */
    public int density;
    public Block sourcePicture;
    public ResultCallback loadListener;
    /**
     * Set by fromBytes, run and readFrom once a texture is in place, and cleared by reloadFrom;
     * isDone reports it.
     */
    public boolean loaded;
    
    public Picture() {
        this.texture = null;
        this.slot = 0;
        this.defaultWidth = 1;
        this.defaultHeight = 1;
        this.mode = 0;
        this.pending = false;
        this.density = 1;
    }
    
    public static int getRed(final int color) {
        return color >> 16 & 0xFF;
    }
    
    /**
     * Loads the named resource through ResourceFile and decodes it. It keeps the name in payload,
     * which run and readFrom later use as the storage name.
     */
    public static Picture loadPicture(final Text text) {
        final ResourceFile resourceFile = new ResourceFile();
        resourceFile.loadResource(text);
        new Picture();
        final Picture fromBytes = fromBytes(resourceFile.data, resourceFile.scale);
        fromBytes.payload = text;
        return fromBytes;
    }
    
    public static Picture fromBytes(final byte[] array, final float density) {
        final Picture picture = new Picture();
        // Truncated to int, so a scale of 1.5 gives density 1.
        picture.density = (int)density;
        picture.texture = Image.decode(array);
        picture.loaded = true;
        return picture;
    }
    
    private void setDefaultSize(final int width, final int height) {
        this.defaultWidth = (short)width;
        this.defaultHeight = (short)height;
    }
    
    public static int getBlue(final int color) {
        return color & 0xFF;
    }
    
    public static Picture newPicture() {
        return new Picture();
    }
    
    public static void pauseLoading() {
        ImagePicker.openCamera();
    }
    
    public static void resumeLoading() {
        ImagePicker.openGallery();
    }
    
    @Override
    public final Object getResult() {
        return this.texture;
    }
    
    @Override
    public final void readFrom(final InputStream inputStream) {
        final ResourceFile resourceFile = new ResourceFile();
        resourceFile.readAll(inputStream);
        // Adds the byte count to GameState's counter before decoding.
        GameState.addCounter(resourceFile.data.length);
        final Picture fromBytes = fromBytes(resourceFile.data, resourceFile.scale);
        this.texture = fromBytes.texture;
        this.density = fromBytes.density;
        // The bytes are stored only when started is set, under payload if present and otherwise
        // under label.
        if (this.started) {
            if (this.payload != null) {
                resourceFile.save(this.payload);
            }
            else {
                resourceFile.save(new Text(this.label));
            }
        }
        this.setDefaultSize(this.texture.getWidth(), this.texture.getHeight());
        // The listener runs after loaded and mode are updated, so inside it isDone() reports
        // the new state.
        this.loaded = true;
        this.mode = 0;
        if (this.loadListener != null) {
            this.loadListener.onComplete(this, null);
        }
    }
    
    @Override
    public final void copyDoneFrom(final Object o) {
        this.texture = (Image)o;
    }
    
    /**
     * Marks the picture unloaded and schedules a fresh load of text. If a picture is given, this
     * one borrows its texture (mode 0), or its source region and mode 1, until new data arrives;
     * readFrom later resets mode to 0. ResourceLoader.load receives started, which is true at this
     * point.
     */
    public final void reloadFrom(final Text text, final Picture picture) {
        this.loaded = false;
        this.started = true;
        if (picture != null) {
            if (picture.mode == 0) {
                this.texture = picture.texture;
            }
            else {
                this.sourcePicture = picture.sourcePicture;
                this.mode = 1;
            }
        }
        this.label = text.value;
        final boolean b = this.started;
        this.payload = new Text(text.value);
        this.started = b;
        ResourceLoader.load(this, b);
    }
    
    public final boolean uploadTexture(final GL10 gl10) {
        Picture picture;
        // Follows sourcePicture links while mode is 1 to reach the picture that owns a texture,
        // then binds that bitmap. Returns false when there is no texture or bitmap, otherwise the
        // result of bind.
        for (picture = this; picture.mode == 1; picture = picture.sourcePicture.picture) {}
        return picture.texture != null && picture.texture.bitmap != null && picture.texture.bitmap.bind(gl10);
    }
    
    @Override
    public final boolean isDone() {
        return this.loaded;
    }
    
    /**
     * mode 1 uses the source region width and mode 0 the texture width, both divided by density.
     * With neither, defaultWidth is returned undivided.
     */
    public final int getWidth() {
        int n;
        if (this.mode == 1) {
            n = this.sourcePicture.region.width / this.density;
        }
        else if (this.texture != null) {
            n = this.texture.getWidth() / this.density;
        }
        else {
            n = this.defaultWidth;
        }
        return n;
    }
    
    public final int getHeight() {
        int n;
        if (this.mode == 1) {
            n = this.sourcePicture.region.height / this.density;
        }
        else if (this.texture != null) {
            n = this.texture.getHeight() / this.density;
        }
        else {
            n = this.defaultHeight;
        }
        return n;
    }
    
    // Tries the local copy, then the record store, and otherwise queues a network download.
    @Override
    public final void run() {
        final ResourceFile resourceFile = new ResourceFile();
        // The storage name is payload when set, otherwise label.
        Text text = null;
        if (this.payload != null) {
            text = new Text(this.payload.value);
        }
        else if (this.label != null) {
            text = new Text(this.label);
        }
        boolean b2;
        if (!resourceFile.exists(text)) {
            if (!resourceFile.loadFile(text)) {
                b2 = false;
            }
            else {
                System.out.println(new StringBuilder("从rms中读取成功:").append(text.value).toString());
                b2 = true;
            }
        }
        else {
            System.out.println(new StringBuilder("从本地读取成功:").append(text.value).toString());
            b2 = true;
        }
        // When the data is found locally, started is cleared, the bytes are decoded into this
        // picture and it is marked loaded; loadListener is not called on this path.
        if (b2) {
            this.started = false;
            final Picture fromBytes = fromBytes(resourceFile.data, resourceFile.scale);
            this.texture = fromBytes.texture;
            this.setDefaultSize(this.texture.getWidth(), this.texture.getHeight());
            this.mode = 0;
            this.loaded = true;
            this.loaded = true;
        }
        else {
            // When the data is not found and there is no label, the download address is built from
            // ResourceFile.baseUrl plus the payload name. The task is enqueued only if that label
            // is not blank and nothing has loaded yet.
            if (this.label == null) {
                this.label = new StringBuilder(String.valueOf(ResourceFile.baseUrl)).append(this.payload.value).toString();
            }
            boolean b3;
            if (this.label != null && !this.label.equals("") && !this.label.trim().equals("")) {
                b3 = true;
            }
            else {
                b3 = false;
            }
            if (b3 && !this.loaded) {
                FileLoader.getInstance().enqueue(this);
            }
            System.out.println(new StringBuilder("去网络中寻找:").append(this.label).toString());
        }
        System.out.println("====读取结束======");
    }
    
    /**
     * mode 1 gives the region's position and size within the source texture in drawing units, so
     * region (32, 64, 16, 16) at density 2 becomes (16, 32, 8, 8). mode 0 gives the whole picture
     * from the origin.
     */
    public final Rect2 getBounds() {
        Rect2 rect2;
        if (this.mode == 1) {
            rect2 = new Rect2(this.sourcePicture.region.x / this.density, this.sourcePicture.region.y / this.density, this.sourcePicture.region.width / this.density, this.sourcePicture.region.height / this.density);
        }
        else {
            rect2 = new Rect2(0, 0, this.getWidth(), this.getHeight());
        }
        return rect2;
    }
    
    /**
     * mode 1 reads the block's anchor divided by density; mode 0 returns the bitmap's texture
     * width without dividing by density.
     */
    public final int getTextureWidth() {
        int n;
        if (this.mode == 1) {
            n = this.sourcePicture.anchor.first / this.density;
        }
        else {
            n = this.texture.bitmap.textureWidth;
        }
        return n;
    }
    
    public final int getTextureHeight() {
        int n;
        if (this.mode == 1) {
            n = this.sourcePicture.anchor.second / this.density;
        }
        else {
            n = this.texture.bitmap.textureHeight;
        }
        return n;
    }
    
    /**
     * Padding comes only from the source block, so pictures with their own texture report 0.
     */
    public final float getPaddingLeft() {
        float paddingLeft = 0.0f;
        if (this.mode == 1) {
            paddingLeft = this.sourcePicture.paddingLeft;
        }
        return paddingLeft;
    }
    
    public final float getPaddingTop() {
        float paddingTop = 0.0f;
        if (this.mode == 1) {
            paddingTop = this.sourcePicture.paddingTop;
        }
        return paddingTop;
    }
    
    /**
     * Texture scale factors come from the block in mode 1 and from the bitmap otherwise.
     */
    public final float getTexScaleX() {
        float n;
        if (this.mode == 1) {
            n = this.sourcePicture.scaleX;
        }
        else {
            n = this.texture.bitmap.scaleX;
        }
        return n;
    }
    
    public final float getTexScaleY() {
        float n;
        if (this.mode == 1) {
            n = this.sourcePicture.scaleY;
        }
        else {
            n = this.texture.bitmap.scaleY;
        }
        return n;
    }
    
    /**
     * In mode 1 the id comes from the texture of sourcePicture's picture.
     */
    public final int getTextureId() {
        int n;
        if (this.mode == 1) {
            n = this.sourcePicture.picture.texture.bitmap.textureId;
        }
        else {
            n = this.texture.bitmap.textureId;
        }
        return n;
    }
    
    /**
     * Wraps the bitmap's metadata in a new ByteBuffer on each call.
     */
    public final ByteBuffer getTextureInfo() {
        return new ByteBuffer(this.texture.bitmap.metadata);
    }
}
