package graphics;

import javax.microedition.khronos.opengles.GL10;

import app.base.GameContext;

/**
 * The GL viewport in window pixels. The renderer sets it when the surface changes and again at
 * the end of every frame; setting it also resets the scissor box to the whole viewport, so a clip
 * left over from drawing never carries into the next frame.
 */
public final class Viewport
{
    public static int x;
    public static int y;
    public static int width;
    public static int height;

    private Viewport()
    {
    }

    public static void set(int x, int y, int width, int height)
    {
        Viewport.x = x;
        Viewport.y = y;
        Viewport.width = width;
        Viewport.height = height;
        GL10 gl = GameContext.gl;
        if (gl != null) {
            gl.glViewport(x, y, width, height);
            gl.glScissor(x, y, width, height);
        }
    }
}
