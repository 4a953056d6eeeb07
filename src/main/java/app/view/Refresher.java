package app.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.platform.Painter;
import app.platform.Picture;
import app.platform.Text;
import gles.GLBitmap;
import render.Image;

/**
 * Renders a text into a picture's texture, for views that show a server text as one image
 * (game.village.VillageScene draws the village statement of village/statement 1047 this way).
 */
public final class Refresher {

    private Refresher() {
    }

    /**
     * Draws text into picture: one line per '|'-separated part, white at the game's text size, on a
     * transparent bitmap just large enough for it. The picture's old texture is replaced (it is
     * uploaded again on its next bind). A null text leaves an empty 1x1 texture.
     */
    public static void refresh(Picture picture, Text text) {
        if (picture == null) {
            return;
        }
        String value = text == null ? "" : text.value;
        String[] lines = value.split("\\|", -1);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize((float) Math.max(1, Painter.getTextSize()));
        paint.setColor(0xFFFFFFFF);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int lineHeight = Math.max(1, metrics.descent - metrics.ascent);
        int width = 1;
        for (String line : lines) {
            width = Math.max(width, (int) Math.ceil(paint.measureText(line)));
        }
        int height = value.isEmpty() ? 1 : lineHeight * lines.length;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (!value.isEmpty()) {
            Canvas canvas = new Canvas(bitmap);
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], 0, i * lineHeight - metrics.ascent, paint);
            }
        }
        Image image = new Image();
        image.bitmap = new GLBitmap(bitmap, true);
        picture.texture = image;
        picture.mode = 0;
        picture.loaded = true;
    }
}
