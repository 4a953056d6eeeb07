// Stand-in for the GPU, which a run here does not have: a GL10 that accepts every call and hands
// out texture names, so a test can play the GL thread's part and call GameRenderer's
// onSurfaceCreated, onSurfaceChanged and onDrawFrame. It draws nothing; it counts calls, keeps the
// live texture names, the bound texture, the enabled capabilities and the last clear colour.
package standin.gl;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class StandInGL10 implements GL10
{
    /** Number of GL calls made. */
    public int calls;
    /** Texture names handed out by glGenTextures and not yet deleted. */
    public final Set<Integer> liveTextures = new HashSet<Integer>();
    /** Texture name bound to GL_TEXTURE_2D, 0 when none. */
    public int boundTexture;
    /** Capabilities switched on by glEnable and not switched off again. */
    public final Set<Integer> enabled = new HashSet<Integer>();
    private int nextTexture = 1;
    /** Colour last given to glClearColor, red, green, blue, alpha. */
    public float[] clearColor = new float[4];
    /** Largest texture side reported through glGetIntegerv(GL_MAX_TEXTURE_SIZE). */
    public int maxTextureSize = 2048;

    @Override
    public void glGenTextures(int n, int[] textures, int offset)
    {
        calls++;
        for (int i = 0; i < n; i++)
        {
            textures[offset + i] = newTexture();
        }
    }

    @Override
    public void glGenTextures(int n, IntBuffer textures)
    {
        calls++;
        int base = textures.position();
        for (int i = 0; i < n; i++)
        {
            textures.put(base + i, newTexture());
        }
    }

    private synchronized int newTexture()
    {
        int name = nextTexture++;
        liveTextures.add(name);
        return name;
    }

    @Override
    public void glDeleteTextures(int n, int[] textures, int offset)
    {
        calls++;
        for (int i = 0; i < n; i++)
        {
            deleteTexture(textures[offset + i]);
        }
    }

    @Override
    public void glDeleteTextures(int n, IntBuffer textures)
    {
        calls++;
        int base = textures.position();
        for (int i = 0; i < n; i++)
        {
            deleteTexture(textures.get(base + i));
        }
    }

    private synchronized void deleteTexture(int name)
    {
        liveTextures.remove(name);
        if (boundTexture == name)
        {
            boundTexture = 0;
        }
    }

    @Override
    public void glBindTexture(int target, int texture)
    {
        calls++;
        // Only GL_TEXTURE_2D is recorded, and in a single field, whereas OpenGL ES keeps one
        // binding for each texture unit. Binding a name that glGenTextures never returned also
        // does not add it to liveTextures, although real GL creates a texture object for such a
        // name.
        if (target == GL_TEXTURE_2D)
        {
            boundTexture = texture;
        }
    }

    @Override
    public int glGetError()
    {
        calls++;
        // Always reports GL_NO_ERROR, unlike OpenGL ES, which records errors such as
        // GL_INVALID_ENUM for a bad argument.
        return GL_NO_ERROR;
    }

    @Override
    public void glGetIntegerv(int pname, int[] params, int offset)
    {
        calls++;
        // Only the first element is written, so a pname that real GL answers with several values,
        // such as GL_MAX_VIEWPORT_DIMS, leaves the rest of params as it was.
        params[offset] = integer(pname);
    }

    @Override
    public void glGetIntegerv(int pname, IntBuffer params)
    {
        calls++;
        params.put(params.position(), integer(pname));
    }

    private int integer(int pname)
    {
        switch (pname)
        {
            case GL_MAX_TEXTURE_SIZE:
                return maxTextureSize;
            case GL_MAX_TEXTURE_UNITS:
                // Fixed at 2 whatever the device, where real GL reports the hardware's count.
                return 2;
            default:
                // Any other pname gives 0 here, where real GL returns its actual state or, for a
                // name it does not know, reports GL_INVALID_ENUM.
                return 0;
        }
    }

    @Override
    public String glGetString(int name)
    {
        calls++;
        switch (name)
        {
            case GL_VENDOR:
                return "stand-in";
            case GL_RENDERER:
                return "StandInGL10";
            case GL_VERSION:
                return "OpenGL ES-CM 1.0";
            default:
                // Fixed strings replace the driver's. A name it does not know gives an empty
                // string here rather than the GL_INVALID_ENUM error that OpenGL ES reports.
                return "";
        }
    }

    @Override
    public void glEnable(int cap)
    {
        calls++;
        // Any value is accepted and recorded, including values that OpenGL ES would reject with
        // GL_INVALID_ENUM.
        enabled.add(cap);
    }

    @Override
    public void glDisable(int cap)
    {
        calls++;
        enabled.remove(cap);
    }

    @Override
    public void glActiveTexture(int a0)
    {
        // Ignored, so every later glBindTexture lands in the same boundTexture whichever unit the
        // caller selected.
        calls++;
    }

    @Override
    public void glAlphaFunc(int a0, float a1)
    {
        calls++;
    }

    @Override
    public void glAlphaFuncx(int a0, int a1)
    {
        calls++;
    }

    @Override
    public void glBlendFunc(int a0, int a1)
    {
        calls++;
    }

    @Override
    public void glClear(int a0)
    {
        // Nothing is cleared, and the draw calls below draw nothing; they are only counted.
        calls++;
    }

    @Override
    public void glClearColor(float a0, float a1, float a2, float a3)
    {
        calls++;
        // Stored as given, not clamped to 0..1 as OpenGL ES does with clear colours.
        clearColor = new float[] {a0, a1, a2, a3};
    }

    @Override
    public void glClearColorx(int a0, int a1, int a2, int a3)
    {
        // The fixed-point form leaves clearColor unchanged, although in OpenGL ES it sets the same
        // clear colour as glClearColor.
        calls++;
    }

    @Override
    public void glClearDepthf(float a0)
    {
        calls++;
    }

    @Override
    public void glClearDepthx(int a0)
    {
        calls++;
    }

    @Override
    public void glClearStencil(int a0)
    {
        calls++;
    }

    @Override
    public void glClientActiveTexture(int a0)
    {
        calls++;
    }

    @Override
    public void glColor4f(float a0, float a1, float a2, float a3)
    {
        calls++;
    }

    @Override
    public void glColor4x(int a0, int a1, int a2, int a3)
    {
        calls++;
    }

    @Override
    public void glColorMask(boolean a0, boolean a1, boolean a2, boolean a3)
    {
        calls++;
    }

    @Override
    public void glColorPointer(int a0, int a1, int a2, java.nio.Buffer a3)
    {
        calls++;
    }

    @Override
    public void glCompressedTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, java.nio.Buffer a7)
    {
        calls++;
    }

    @Override
    public void glCompressedTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, java.nio.Buffer a8)
    {
        calls++;
    }

    @Override
    public void glCopyTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7)
    {
        calls++;
    }

    @Override
    public void glCopyTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7)
    {
        calls++;
    }

    @Override
    public void glCullFace(int a0)
    {
        calls++;
    }

    @Override
    public void glDepthFunc(int a0)
    {
        calls++;
    }

    @Override
    public void glDepthMask(boolean a0)
    {
        calls++;
    }

    @Override
    public void glDepthRangef(float a0, float a1)
    {
        calls++;
    }

    @Override
    public void glDepthRangex(int a0, int a1)
    {
        calls++;
    }

    @Override
    public void glDisableClientState(int a0)
    {
        calls++;
    }

    @Override
    public void glDrawArrays(int a0, int a1, int a2)
    {
        calls++;
    }

    @Override
    public void glDrawElements(int a0, int a1, int a2, java.nio.Buffer a3)
    {
        calls++;
    }

    @Override
    public void glEnableClientState(int a0)
    {
        calls++;
    }

    @Override
    public void glFinish()
    {
        calls++;
    }

    @Override
    public void glFlush()
    {
        calls++;
    }

    @Override
    public void glFogf(int a0, float a1)
    {
        calls++;
    }

    @Override
    public void glFogfv(int a0, float[] a1, int a2)
    {
        calls++;
    }

    @Override
    public void glFogfv(int a0, java.nio.FloatBuffer a1)
    {
        calls++;
    }

    @Override
    public void glFogx(int a0, int a1)
    {
        calls++;
    }

    @Override
    public void glFogxv(int a0, int[] a1, int a2)
    {
        calls++;
    }

    @Override
    public void glFogxv(int a0, java.nio.IntBuffer a1)
    {
        calls++;
    }

    @Override
    public void glFrontFace(int a0)
    {
        calls++;
    }

    @Override
    public void glFrustumf(float a0, float a1, float a2, float a3, float a4, float a5)
    {
        calls++;
    }

    @Override
    public void glFrustumx(int a0, int a1, int a2, int a3, int a4, int a5)
    {
        calls++;
    }

    @Override
    public void glHint(int a0, int a1)
    {
        calls++;
    }

    @Override
    public void glLightModelf(int a0, float a1)
    {
        calls++;
    }

    @Override
    public void glLightModelfv(int a0, float[] a1, int a2)
    {
        calls++;
    }

    @Override
    public void glLightModelfv(int a0, java.nio.FloatBuffer a1)
    {
        calls++;
    }

    @Override
    public void glLightModelx(int a0, int a1)
    {
        calls++;
    }

    @Override
    public void glLightModelxv(int a0, int[] a1, int a2)
    {
        calls++;
    }

    @Override
    public void glLightModelxv(int a0, java.nio.IntBuffer a1)
    {
        calls++;
    }

    @Override
    public void glLightf(int a0, int a1, float a2)
    {
        calls++;
    }

    @Override
    public void glLightfv(int a0, int a1, float[] a2, int a3)
    {
        calls++;
    }

    @Override
    public void glLightfv(int a0, int a1, java.nio.FloatBuffer a2)
    {
        calls++;
    }

    @Override
    public void glLightx(int a0, int a1, int a2)
    {
        calls++;
    }

    @Override
    public void glLightxv(int a0, int a1, int[] a2, int a3)
    {
        calls++;
    }

    @Override
    public void glLightxv(int a0, int a1, java.nio.IntBuffer a2)
    {
        calls++;
    }

    @Override
    public void glLineWidth(float a0)
    {
        calls++;
    }

    @Override
    public void glLineWidthx(int a0)
    {
        calls++;
    }

    @Override
    public void glLoadIdentity()
    {
        calls++;
    }

    @Override
    public void glLoadMatrixf(float[] a0, int a1)
    {
        calls++;
    }

    @Override
    public void glLoadMatrixf(java.nio.FloatBuffer a0)
    {
        calls++;
    }

    @Override
    public void glLoadMatrixx(int[] a0, int a1)
    {
        calls++;
    }

    @Override
    public void glLoadMatrixx(java.nio.IntBuffer a0)
    {
        calls++;
    }

    @Override
    public void glLogicOp(int a0)
    {
        calls++;
    }

    @Override
    public void glMaterialf(int a0, int a1, float a2)
    {
        calls++;
    }

    @Override
    public void glMaterialfv(int a0, int a1, float[] a2, int a3)
    {
        calls++;
    }

    @Override
    public void glMaterialfv(int a0, int a1, java.nio.FloatBuffer a2)
    {
        calls++;
    }

    @Override
    public void glMaterialx(int a0, int a1, int a2)
    {
        calls++;
    }

    @Override
    public void glMaterialxv(int a0, int a1, int[] a2, int a3)
    {
        calls++;
    }

    @Override
    public void glMaterialxv(int a0, int a1, java.nio.IntBuffer a2)
    {
        calls++;
    }

    @Override
    public void glMatrixMode(int a0)
    {
        calls++;
    }

    @Override
    public void glMultMatrixf(float[] a0, int a1)
    {
        calls++;
    }

    @Override
    public void glMultMatrixf(java.nio.FloatBuffer a0)
    {
        calls++;
    }

    @Override
    public void glMultMatrixx(int[] a0, int a1)
    {
        calls++;
    }

    @Override
    public void glMultMatrixx(java.nio.IntBuffer a0)
    {
        calls++;
    }

    @Override
    public void glMultiTexCoord4f(int a0, float a1, float a2, float a3, float a4)
    {
        calls++;
    }

    @Override
    public void glMultiTexCoord4x(int a0, int a1, int a2, int a3, int a4)
    {
        calls++;
    }

    @Override
    public void glNormal3f(float a0, float a1, float a2)
    {
        calls++;
    }

    @Override
    public void glNormal3x(int a0, int a1, int a2)
    {
        calls++;
    }

    @Override
    public void glNormalPointer(int a0, int a1, java.nio.Buffer a2)
    {
        calls++;
    }

    @Override
    public void glOrthof(float a0, float a1, float a2, float a3, float a4, float a5)
    {
        calls++;
    }

    @Override
    public void glOrthox(int a0, int a1, int a2, int a3, int a4, int a5)
    {
        calls++;
    }

    @Override
    public void glPixelStorei(int a0, int a1)
    {
        calls++;
    }

    @Override
    public void glPointSize(float a0)
    {
        calls++;
    }

    @Override
    public void glPointSizex(int a0)
    {
        calls++;
    }

    @Override
    public void glPolygonOffset(float a0, float a1)
    {
        calls++;
    }

    @Override
    public void glPolygonOffsetx(int a0, int a1)
    {
        calls++;
    }

    @Override
    public void glPopMatrix()
    {
        calls++;
    }

    @Override
    public void glPushMatrix()
    {
        calls++;
    }

    @Override
    public void glReadPixels(int a0, int a1, int a2, int a3, int a4, int a5, java.nio.Buffer a6)
    {
        // The buffer is left as it was, where real GL writes the framebuffer's pixels into it.
        calls++;
    }

    @Override
    public void glRotatef(float a0, float a1, float a2, float a3)
    {
        calls++;
    }

    @Override
    public void glRotatex(int a0, int a1, int a2, int a3)
    {
        calls++;
    }

    @Override
    public void glSampleCoverage(float a0, boolean a1)
    {
        calls++;
    }

    @Override
    public void glSampleCoveragex(int a0, boolean a1)
    {
        calls++;
    }

    @Override
    public void glScalef(float a0, float a1, float a2)
    {
        calls++;
    }

    @Override
    public void glScalex(int a0, int a1, int a2)
    {
        calls++;
    }

    @Override
    public void glScissor(int a0, int a1, int a2, int a3)
    {
        calls++;
    }

    @Override
    public void glShadeModel(int a0)
    {
        calls++;
    }

    @Override
    public void glStencilFunc(int a0, int a1, int a2)
    {
        calls++;
    }

    @Override
    public void glStencilMask(int a0)
    {
        calls++;
    }

    @Override
    public void glStencilOp(int a0, int a1, int a2)
    {
        calls++;
    }

    @Override
    public void glTexCoordPointer(int a0, int a1, int a2, java.nio.Buffer a3)
    {
        calls++;
    }

    @Override
    public void glTexEnvf(int a0, int a1, float a2)
    {
        calls++;
    }

    @Override
    public void glTexEnvfv(int a0, int a1, float[] a2, int a3)
    {
        calls++;
    }

    @Override
    public void glTexEnvfv(int a0, int a1, java.nio.FloatBuffer a2)
    {
        calls++;
    }

    @Override
    public void glTexEnvx(int a0, int a1, int a2)
    {
        calls++;
    }

    @Override
    public void glTexEnvxv(int a0, int a1, int[] a2, int a3)
    {
        calls++;
    }

    @Override
    public void glTexEnvxv(int a0, int a1, java.nio.IntBuffer a2)
    {
        calls++;
    }

    @Override
    public void glTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, java.nio.Buffer a8)
    {
        // No image is stored, and width, height and format are not checked, so a side larger than
        // maxTextureSize is accepted here, where OpenGL ES reports GL_INVALID_VALUE.
        calls++;
    }

    @Override
    public void glTexParameterf(int a0, int a1, float a2)
    {
        calls++;
    }

    @Override
    public void glTexParameterx(int a0, int a1, int a2)
    {
        calls++;
    }

    @Override
    public void glTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, java.nio.Buffer a8)
    {
        calls++;
    }

    @Override
    public void glTranslatef(float a0, float a1, float a2)
    {
        calls++;
    }

    @Override
    public void glTranslatex(int a0, int a1, int a2)
    {
        calls++;
    }

    @Override
    public void glVertexPointer(int a0, int a1, int a2, java.nio.Buffer a3)
    {
        calls++;
    }

    @Override
    public void glViewport(int a0, int a1, int a2, int a3)
    {
        calls++;
    }
}
