package app.text;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.platform.Screen;
import gles.BufferUtil;
import graphics.Viewport;

/**
 * Draws pictures as textured, tinted quads with GL ES 1.0 vertex arrays. Coordinates are in the
 * game's logical units (the projection GameRenderer sets up). Each quad is drawn a little nearer
 * than the one before, using Painter.scale as the depth of the next draw (GameRenderer sets it to
 * 1024, the far plane, at the start of every frame), so later draws cover earlier ones under the
 * depth test. Colours are 0xAARRGGBB and are premultiplied, as the renderer's blend function
 * expects.
 */
public final class SpriteRenderer
{
    /** When set, Painter routes draws through drawClipped, limited to its clip rectangle. */
    public static boolean clipEnabled = true;
    public static final SpriteRenderer instance = new SpriteRenderer();

    /** Depth taken off Painter.scale by each draw. */
    private static final float DEPTH_STEP = 0.01f;

    private final FloatBuffer vertices = BufferUtil.toFloatBuffer(new float[12]);
    private final FloatBuffer texCoords = BufferUtil.toFloatBuffer(new float[8]);
    private final FloatBuffer colors = BufferUtil.toFloatBuffer(new float[16]);

    private SpriteRenderer()
    {
    }

    /**
     * Draws the part (srcX, srcY, srcWidth, srcHeight) of the picture, in the picture's own units,
     * stretched over the rectangle (x, y, width, height).
     */
    public static void draw(GL10 gl, Picture picture, int srcX, int srcY, int srcWidth, int srcHeight, int x, int y, int width, int height, int color)
    {
        instance.drawPart(gl, picture, srcX, srcY, srcWidth, srcHeight, x, y, width, height, color);
    }

    /**
     * Draws the whole picture centred on (centerX, centerY), turned by rotation degrees (clockwise
     * on screen), mirrored left to right when flip is set, and scaled by scaleX and scaleY.
     */
    public static void draw(GL10 gl, Picture picture, float centerX, float centerY, float rotation, boolean flip, float scaleX, float scaleY, int color)
    {
        instance.drawWhole(gl, picture, centerX, centerY, rotation, flip, scaleX, scaleY, color);
    }

    public void drawClipped(GL10 gl, Picture picture, int srcX, int srcY, int srcWidth, int srcHeight, int x, int y, int width, int height, int color, Rect2 clip)
    {
        if (this.applyClip(gl, clip)) {
            this.drawPart(gl, picture, srcX, srcY, srcWidth, srcHeight, x, y, width, height, color);
            this.releaseClip(gl);
        }
    }

    public void drawClipped(GL10 gl, Picture picture, float centerX, float centerY, float rotation, boolean flip, float scaleX, float scaleY, int color, Rect2 clip)
    {
        if (this.applyClip(gl, clip)) {
            this.drawWhole(gl, picture, centerX, centerY, rotation, flip, scaleX, scaleY, color);
            this.releaseClip(gl);
        }
    }

    /**
     * Sets the scissor box to the clip rectangle, converted from logical units to window pixels.
     * Returns false, drawing nothing, when the clip is empty.
     */
    private boolean applyClip(GL10 gl, Rect2 clip)
    {
        if (gl == null) {
            return false;
        }
        if (clip == null) {
            return true;
        }
        if (clip.width <= 0 || clip.height <= 0) {
            return false;
        }
        int logicalWidth = Screen.getCellCount();
        int logicalHeight = Screen.getTileSize();
        if (logicalWidth <= 0 || logicalHeight <= 0 || Viewport.width <= 0 || Viewport.height <= 0) {
            return true;
        }
        float sx = Viewport.width / (float) logicalWidth;
        float sy = Viewport.height / (float) logicalHeight;
        int left = Math.round(clip.x * sx);
        int right = Math.round((clip.x + clip.width) * sx);
        int top = Math.round(clip.y * sy);
        int bottom = Math.round((clip.y + clip.height) * sy);
        // Window y runs upwards from the bottom edge.
        gl.glScissor(Viewport.x + left, Viewport.y + Viewport.height - bottom, right - left, bottom - top);
        return true;
    }

    private void releaseClip(GL10 gl)
    {
        if (Viewport.width > 0 && Viewport.height > 0) {
            gl.glScissor(Viewport.x, Viewport.y, Viewport.width, Viewport.height);
        }
    }

    /**
     * Texture coordinates (u0, v0, u1, v1) of the picture. A picture that owns its texture uses the
     * part its bitmap fills; a region picture takes its block's share of its source picture's
     * coordinates. Null while the texture is missing.
     */
    static float[] textureCoords(Picture picture)
    {
        if (picture == null) {
            return null;
        }
        if (picture.mode == 1) {
            Block block = picture.sourcePicture;
            if (block == null) {
                return null;
            }
            float[] base = textureCoords(block.picture);
            if (base == null) {
                return null;
            }
            float du = base[2] - base[0];
            float dv = base[3] - base[1];
            return new float[] {
                    base[0] + block.paddingLeft * du,
                    base[1] + block.paddingTop * dv,
                    base[0] + (block.paddingLeft + block.scaleX) * du,
                    base[1] + (block.paddingTop + block.scaleY) * dv };
        }
        if (picture.texture == null || picture.texture.bitmap == null) {
            return null;
        }
        return new float[] { 0.0f, 0.0f, picture.texture.bitmap.scaleX, picture.texture.bitmap.scaleY };
    }

    private static float nextDepth()
    {
        if (Painter.scale > -1023.0f) {
            Painter.scale -= DEPTH_STEP;
        }
        return Painter.scale;
    }

    private void drawPart(GL10 gl, Picture picture, int srcX, int srcY, int srcWidth, int srcHeight, int x, int y, int width, int height, int color)
    {
        if (gl == null || picture == null || width == 0 || height == 0) {
            return;
        }
        float[] uv = textureCoords(picture);
        int pictureWidth = picture.getWidth();
        int pictureHeight = picture.getHeight();
        if (uv == null || pictureWidth <= 0 || pictureHeight <= 0 || !picture.uploadTexture(gl)) {
            return;
        }
        float du = (uv[2] - uv[0]) / pictureWidth;
        float dv = (uv[3] - uv[1]) / pictureHeight;
        float u0 = uv[0] + srcX * du;
        float v0 = uv[1] + srcY * dv;
        float u1 = u0 + srcWidth * du;
        float v1 = v0 + srcHeight * dv;
        float z = nextDepth();
        float left = x;
        float top = y;
        float right = x + width;
        float bottom = y + height;
        this.submit(gl, new float[] { left, top, z, left, bottom, z, right, top, z, right, bottom, z },
                new float[] { u0, v0, u0, v1, u1, v0, u1, v1 }, color);
    }

    private void drawWhole(GL10 gl, Picture picture, float centerX, float centerY, float rotation, boolean flip, float scaleX, float scaleY, int color)
    {
        if (gl == null || picture == null) {
            return;
        }
        float[] uv = textureCoords(picture);
        if (uv == null || !picture.uploadTexture(gl)) {
            return;
        }
        float halfWidth = picture.getWidth() * scaleX / 2.0f;
        float halfHeight = picture.getHeight() * scaleY / 2.0f;
        float u0 = uv[0];
        float u1 = uv[2];
        if (flip) {
            u0 = uv[2];
            u1 = uv[0];
        }
        float v0 = uv[1];
        float v1 = uv[3];
        // Corners in the order top-left, bottom-left, top-right, bottom-right (a triangle strip).
        float[] cornersX = { -halfWidth, -halfWidth, halfWidth, halfWidth };
        float[] cornersY = { -halfHeight, halfHeight, -halfHeight, halfHeight };
        double radians = Math.toRadians(rotation);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float z = nextDepth();
        float[] quad = new float[12];
        for (int i = 0; i < 4; i++) {
            quad[i * 3] = centerX + cornersX[i] * cos - cornersY[i] * sin;
            quad[i * 3 + 1] = centerY + cornersX[i] * sin + cornersY[i] * cos;
            quad[i * 3 + 2] = z;
        }
        this.submit(gl, quad, new float[] { u0, v0, u0, v1, u1, v0, u1, v1 }, color);
    }

    private void submit(GL10 gl, float[] quad, float[] uv, int color)
    {
        float alpha = (color >>> 24) / 255.0f;
        float red = ((color >> 16) & 0xFF) / 255.0f * alpha;
        float green = ((color >> 8) & 0xFF) / 255.0f * alpha;
        float blue = (color & 0xFF) / 255.0f * alpha;
        this.vertices.clear();
        this.vertices.put(quad);
        this.vertices.position(0);
        this.texCoords.clear();
        this.texCoords.put(uv);
        this.texCoords.position(0);
        this.colors.clear();
        for (int i = 0; i < 4; i++) {
            this.colors.put(red);
            this.colors.put(green);
            this.colors.put(blue);
            this.colors.put(alpha);
        }
        this.colors.position(0);
        gl.glLoadIdentity();
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoords);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, this.colors);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }
}
