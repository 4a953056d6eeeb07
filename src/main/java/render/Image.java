package render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.base.BaseState;
import gles.GLBitmap;

/**
 * A texture a Picture draws: the bitmap to upload and the tint it is drawn with by default
 * (-1, opaque white, leaves the pixels as they are).
 */
public class Image extends BaseState
{
    public GLBitmap bitmap;
    public int color = -1;

    /**
     * Decodes PNG or JPEG bytes. Bytes that are missing or do not decode give an image without a
     * bitmap, which reports size 0 and never binds.
     */
    public static Image decode(byte[] data)
    {
        Image image = new Image();
        if (data != null && data.length > 0) {
            Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (decoded != null) {
                image.bitmap = new GLBitmap(decoded, true);
                image.bitmap.metadata = data;
            }
        }
        return image;
    }

    public int getWidth()
    {
        return this.bitmap == null ? 0 : this.bitmap.width;
    }

    public int getHeight()
    {
        return this.bitmap == null ? 0 : this.bitmap.height;
    }
}
