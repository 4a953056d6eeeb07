package gles;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

import app.base.BaseState;

/**
 * An Android bitmap that is uploaded to a GL texture the first time it is bound. The texture is
 * padded to power-of-two sides; scaleX and scaleY give the share of the texture the bitmap fills,
 * which is the largest texture coordinate a draw of the whole bitmap uses.
 */
public final class GLBitmap extends BaseState
{
    public Bitmap bitmap;
    /** Size of the bitmap in pixels. */
    public int width;
    public int height;
    /** Power-of-two size of the texture the bitmap is uploaded into. */
    public int textureWidth;
    public int textureHeight;
    public float scaleX;
    public float scaleY;
    /** GL texture name, 0 until the first bind uploads the pixels. */
    public int textureId;
    /** The encoded image the bitmap was decoded from, or null when it was drawn in memory. */
    public byte[] metadata;
    /** Linear filtering when true (text), nearest when false (flat colour). */
    public boolean filtered;

    public GLBitmap(Bitmap bitmap, boolean filtered)
    {
        this.bitmap = bitmap;
        this.filtered = filtered;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.textureWidth = nextPowerOfTwo(this.width);
        this.textureHeight = nextPowerOfTwo(this.height);
        this.scaleX = this.width / (float) this.textureWidth;
        this.scaleY = this.height / (float) this.textureHeight;
    }

    static int nextPowerOfTwo(int size)
    {
        int pot = 1;
        while (pot < size) {
            pot <<= 1;
        }
        return pot;
    }

    /**
     * Binds the texture, uploading the bitmap first when it has no texture yet. Returns false when
     * there is no GL context or no bitmap to upload.
     */
    public boolean bind(GL10 gl)
    {
        if (gl == null) {
            return false;
        }
        if (this.textureId == 0) {
            if (this.bitmap == null) {
                return false;
            }
            int[] names = new int[1];
            gl.glGenTextures(1, names, 0);
            this.textureId = names[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
            int filter = this.filtered ? GL10.GL_LINEAR : GL10.GL_NEAREST;
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, this.textureWidth, this.textureHeight, 0,
                    GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels());
            return true;
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
        return true;
    }

    /**
     * RGBA bytes of the padded texture with premultiplied alpha, as the renderer's blend function
     * (GL_ONE, GL_ONE_MINUS_SRC_ALPHA) expects. The padding stays transparent.
     */
    private ByteBuffer pixels()
    {
        ByteBuffer buffer = ByteBuffer.allocateDirect(this.textureWidth * this.textureHeight * 4);
        buffer.order(ByteOrder.nativeOrder());
        int[] row = new int[this.width];
        for (int y = 0; y < this.height; y++) {
            this.bitmap.getPixels(row, 0, this.width, 0, y, this.width, 1);
            buffer.position(y * this.textureWidth * 4);
            for (int x = 0; x < this.width; x++) {
                int argb = row[x];
                int a = argb >>> 24;
                buffer.put((byte) (((argb >> 16) & 0xFF) * a / 255));
                buffer.put((byte) (((argb >> 8) & 0xFF) * a / 255));
                buffer.put((byte) ((argb & 0xFF) * a / 255));
                buffer.put((byte) a);
            }
        }
        buffer.position(0);
        return buffer;
    }
}
