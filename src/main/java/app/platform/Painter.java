/*
 * Draws colour rectangles, frames, bitmap-font glyph runs, outlined text and pictures (plain,
 * oriented, tiled, nine-slice) on the GL surface held in gl2. Every picture draw ends in
 * drawPictureRaw or drawPictureCell, which choose SpriteRenderer's clipped path when
 * SpriteRenderer.clipEnabled is set. Each instance keeps a clip rectangle and a stack of saved
 * copies; saveClip, intersectClip and restoreClip are used in that order and in matching pairs, as
 * drawPictureTiled does. Text size and the text Paint are static, so setTextSize affects measuring
 * and drawing for all instances. Integer scales and rotations are in ten-thousandths, so 10000
 * means 1.0 and 900000 means 90 degrees.
 */
package app.platform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import app.base.GameContext;
import app.text.SpriteRenderer;
import app.text.TextSprite;
import gles.BufferUtil;
import gles.GLBitmap;
import render.FontConfig;
import render.Image;

public final class Painter extends GameContext
{
    /**
     * Shared by every Painter. measureText, drawTextLine, drawTextWithOutline and drawTextAligned
     * all read it, and setTextSize writes it.
     */
    static int textSize;
    public static float scale;
    /**
     * measureText sets its text size from textSize before each measurement.
     */
    public static Paint textPaint;
    /**
     * GL context passed on by every draw call; nothing here assigns it, so it has to be set before
     * any drawing.
     */
    public GL10 gl2;
    /**
     * Current clip in drawing units, handed to SpriteRenderer's clipped calls. intersectClip
     * narrows it in place, and restoreClip puts back the last saved copy.
     */
    private Rect2 clipRect;
    /**
     * A 1x1 white texture created on the first fillColorRect and shared by all instances. Tinting
     * it with a colour and scaling it to a size draws a solid rectangle.
     */
    private static Picture whitePixel;
    /**
     * Stack of Rect2 copies pushed by saveClip and popped by restoreClip.
     */
    public ObjectList clipStack;
    
    static {
        Painter.textSize = FontConfig.defaultSize;
        Painter.scale = 1.0f;
        Painter.textPaint = new Paint();
    }
    
    public Painter() {
        this.clipStack = new ObjectList();
        // The clip starts as the whole screen in drawing units, the same area fillScreen covers.
        this.clipRect = new Rect2(0, 0, Screen.getCellCount(), Screen.getTileSize());
    }
    
    public static int getTextSize() {
        return Painter.textSize;
    }
    
    /**
     * The arithmetic shift keeps the sign bit, so the mask is what limits the result to 0..255;
     * for 0x80FF0000 it gives 128.
     */
    public static final int getAlpha(final int color) {
        return color >> 24 & 0xFF;
    }
    
    /**
     * Replaces the top byte of color with the low eight bits of alpha, e.g. withAlpha(0xFF112233,
     * 0x40) gives 0x40112233.
     */
    public static final int withAlpha(final int color, final int alpha) {
        return (color & 0xFFFFFF) | (alpha << 24 & 0xFF000000);
    }
    
    /**
     * Each channel keeps only its low eight bits, so out-of-range values wrap instead of spilling
     * into neighbouring channels; argb(255, 16, 32, 48) gives 0xFF102030.
     */
    public static final int argb(final int alpha, final int red, final int green, final int blue) {
        return (alpha << 24 & 0xFF000000) | (blue & 0xFF) | (green << 8 & 0xFF00) | (red << 16 & 0xFF0000);
    }
    
    /**
     * Width in pixels at the current shared textSize, truncated to int.
     */
    public static final int measureText(final String text) {
        Painter.textPaint.setTextSize((float)Painter.textSize);
        return (int)Painter.textPaint.measureText(text);
    }
    
    public static final int measureText(final Text text) {
        return measureText(text.value);
    }
    
    // Draws one glyph picture per character, stepping along the direction given by the orientation.
    private int drawSequence(final ObjectList glyphs, final Text text, int x, int y, final int scaleX, final int scaleY, final int orientation, final int color) {
        // All glyphs are spaced by the first glyph's width plus one pixel, scaled by scaleX in
        // ten-thousandths: a width of 7 at scaleX 20000 gives a step of 16. Orientations 4 to 7
        // step along y, and any other orientation gets a zero step.
        final Picture first = (Picture)glyphs.items[0];
        int stepY;
        int stepX;
        switch (orientation) {
            case 0:
            case 1: {
                stepX = (first.getWidth() + 1) * scaleX / 10000;
                stepY = 0;
                break;
            }
            case 2:
            case 3: {
                stepX = -(first.getWidth() + 1) * scaleX / 10000;
                stepY = 0;
                break;
            }
            case 4:
            case 5: {
                stepY = (first.getWidth() + 1) * scaleX / 10000;
                stepX = 0;
                break;
            }
            case 6:
            case 7: {
                stepY = -(first.getWidth() + 1) * scaleX / 10000;
                stepX = 0;
                break;
            }
            default: {
                stepY = 0;
                stepX = 0;
                break;
            }
        }
        for (int index = 0; index < text.length(); ++index) {
            // Glyphs are looked up by character value minus one, so character 1 selects items[0];
            // each character has to fall within the list's range.
            final Picture picture = (Picture)glyphs.items[text.charAt(index) - 1];
            // Pictures are placed by their centre, so half the scaled size is added to the pen
            // position: width 7 at scale 20000 shifts x by 7. Cases 4 to 7 turn the glyph a
            // quarter, so they use its height along x and its width along y.
            switch (orientation) {
                case 0: {
                    this.drawPictureScaled(picture, x + picture.getWidth() * scaleX / 20000, y + picture.getHeight() * scaleY / 20000, 0, false, scaleX, scaleY, color);
                    break;
                }
                case 1: {
                    this.drawPictureScaled(picture, x + picture.getWidth() * scaleX / 20000, y - picture.getHeight() * scaleY / 20000, 1800000, true, scaleX, scaleY, color);
                    break;
                }
                case 2: {
                    this.drawPictureScaled(picture, x - picture.getWidth() * scaleX / 20000, y + picture.getHeight() * scaleY / 20000, 0, true, scaleX, scaleY, color);
                    break;
                }
                case 3: {
                    this.drawPictureScaled(picture, x - picture.getWidth() * scaleX / 20000, y - picture.getHeight() * scaleY / 20000, 1800000, false, scaleX, scaleY, color);
                    break;
                }
                case 4: {
                    this.drawPictureScaled(picture, x + picture.getHeight() * scaleY / 20000, y + picture.getWidth() * scaleX / 20000, 2700000, true, scaleX, scaleY, color);
                    break;
                }
                case 5: {
                    this.drawPictureScaled(picture, x - picture.getHeight() * scaleY / 20000, y + picture.getWidth() * scaleX / 20000, 900000, false, scaleX, scaleY, color);
                    break;
                }
                case 6: {
                    this.drawPictureScaled(picture, x + picture.getHeight() * scaleY / 20000, y - picture.getWidth() * scaleX / 20000, 2700000, false, scaleX, scaleY, color);
                    break;
                }
                case 7: {
                    this.drawPictureScaled(picture, x - picture.getHeight() * scaleY / 20000, y - picture.getWidth() * scaleX / 20000, 900000, true, scaleX, scaleY, color);
                    break;
                }
            }
            // Orientations outside 0 to 7 match no case, so nothing is drawn and the pen does not
            // move.
            x += stepX;
            y += stepY;
        }
        // Returns the pen coordinate along the run's axis, one step past the last glyph: start x
        // 10, step 8 and three glyphs return 34. Empty text returns the start.
        if (orientation >= 4) {
            return y;
        }
        return x;
    }
    
    /**
     * Empty text draws nothing. Otherwise TextSprite supplies a sprite for the text, colour and
     * current size, which is drawn unrotated with its top-left corner at x, y.
     */
    private void drawTextLine(final String text, final int x, final int y, final int color) {
        if (text.length() > 0) {
            this.drawPictureRotated(TextSprite.getOrCreate(text, color, Painter.textSize).sprite, x, y, 0);
        }
    }
    
    public static int getLineHeight() {
        return Painter.textSize + 2;
    }
    
    /**
     * Channel-wise product of two ARGB colours, with each channel scaled by x/255. The value -1
     * (opaque white) acts as identity: if color is -1 the tint comes back unchanged, and if tint
     * is -1 color comes back. Example: 0xFF808080 times 0xFF00FF00 gives alpha 255, red 0, green
     * 128, blue 0, which is 0xFF008000.
     */
    public static final int multiplyColor(final int color, int tint) {
        if (color != -1) {
            if (tint == -1) {
                tint = color;
            }
            else {
                tint = ((color >> 24 & 0xFF) * (tint >> 24 & 0xFF) / 255 << 24 & 0xFF000000 | (color >> 0 & 0xFF) * (tint >> 0 & 0xFF) / 255 & 0xFF | (color >> 8 & 0xFF) * (tint >> 8 & 0xFF) / 255 << 8 & 0xFF00 | (color >> 16 & 0xFF) * (tint >> 16 & 0xFF) / 255 << 16 & 0xFF0000);
            }
        }
        return tint;
    }
    
    /**
     * Draws a source sub-rectangle of the picture into a destination rectangle. It goes through
     * SpriteRenderer's clipped path against clipRect when clipping is switched on globally.
     */
    private void drawPictureCell(final Picture picture, final int srcX, final int srcY, final int srcWidth, final int srcHeight, final int x, final int y, final int width, final int height, final int color) {
        if (SpriteRenderer.clipEnabled) {
            SpriteRenderer.instance.drawClipped(this.gl2, picture, srcX, srcY, srcWidth, srcHeight, x, y, width, height, color, this.clipRect);
        }
        else {
            SpriteRenderer.draw(this.gl2, picture, srcX, srcY, srcWidth, srcHeight, x, y, width, height, color);
        }
    }
    
    /**
     * Values -1, -2 and -3 are shorthand for 12, 16 and 20. Every other value, including zero and
     * other negatives, is stored as given.
     */
    public static final void setTextSize(int size) {
        switch (size) {
            case -1: {
                size = 12;
                break;
            }
            case -2: {
                size = 16;
                break;
            }
            case -3: {
                size = 20;
                break;
            }
        }
        Painter.textSize = size;
    }
    
    /**
     * Lays a glyph run into a box. It measures the run, gets a start point from
     * Arrays.alignX/alignY using the anchor, then starts drawSequence at the corner of the
     * measured box that matches the run's direction. Returns drawSequence's end coordinate, or 0
     * for an unknown orientation.
     */
    public final int drawLayout(final ObjectList glyphs, final Text text, final int x, final int y, final int width, final int height, final int anchor, final int orientation, final int scaleX, final int scaleY, final int color) {
        final IntPair size = new IntPair();
        final Picture first = (Picture)glyphs.items[0];
        if (orientation < 4) {
            // Run length is one step per glyph minus the trailing one-pixel gap: glyph width 7,
            // scaleX 10000 and three characters give 8 * 3 - 1 = 23. For orientations 4 to 7 the
            // run is vertical, so length and glyph height swap between first and second.
            size.first = (first.getWidth() + 1) * scaleX / 10000 * text.length() - scaleX * 1 / 10000;
            size.second = first.getHeight() * scaleY / 10000;
        }
        else {
            size.second = (first.getWidth() + 1) * scaleX / 10000 * text.length() - scaleX * 1 / 10000;
            size.first = first.getHeight() * scaleY / 10000;
        }
        final int startX = Arrays.alignX(size.first, x, width, anchor);
        final int startY = Arrays.alignY(size.second, y, height, anchor);
        int end;
        // Reversed directions start from the far edge of the measured box. Orientation 2 steps
        // leftwards, so it starts at startX plus the run width; 6 steps upwards and starts at
        // startY plus the run height.
        switch (orientation) {
            case 0: {
                end = this.drawSequence(glyphs, text, startX, startY, scaleX, scaleY, orientation, color);
                break;
            }
            case 1: {
                end = this.drawSequence(glyphs, text, startX, startY + size.second, scaleX, scaleY, orientation, color);
                break;
            }
            case 2: {
                end = this.drawSequence(glyphs, text, startX + size.first, startY, scaleX, scaleY, orientation, color);
                break;
            }
            case 3: {
                end = this.drawSequence(glyphs, text, startX + size.first, startY + size.second, scaleX, scaleY, orientation, color);
                break;
            }
            case 4: {
                end = this.drawSequence(glyphs, text, startX, startY, scaleX, scaleY, orientation, color);
                break;
            }
            case 5: {
                end = this.drawSequence(glyphs, text, startX + size.first, startY, scaleX, scaleY, orientation, color);
                break;
            }
            case 6: {
                end = this.drawSequence(glyphs, text, startX, startY + size.second, scaleX, scaleY, orientation, color);
                break;
            }
            case 7: {
                end = this.drawSequence(glyphs, text, startX + size.first, startY + size.second, scaleX, scaleY, orientation, color);
                break;
            }
            default: {
                end = 0;
                break;
            }
        }
        return end;
    }
    
    public final void fillRect(final int x, final int y, final int width, final int height, final int color) {
        // Forces the alpha byte to 0xFF, so any alpha in color is dropped; fillColorRect keeps it
        // as given.
        this.fillColorRect(x, y, width, height, color | 0xFF000000);
    }
    
    /**
     * Lays four strips like a pinwheel so no pixel is painted twice. Width 10, height 6 and
     * thickness 1 give top (x, y, 9, 1), right (x+9, y, 1, 5), bottom (x+1, y+5, 9, 1) and left
     * (x, y+1, 1, 5). The colour keeps its alpha.
     */
    public final void drawFrame(final int x, final int y, final int width, final int height, final int thickness, final int color) {
        this.fillColorRect(x, y, width - thickness, thickness, color);
        this.fillColorRect(x + width - thickness, y, thickness, height - thickness, color);
        this.fillColorRect(x + thickness, y + height - thickness, width - thickness, thickness, color);
        this.fillColorRect(x, y + thickness, thickness, height - thickness, color);
    }
    
    // The low nine bits of flags select which of the surrounding offsets get an outline copy of the text.
    public final void drawTextWithOutline(final String text, final int x, final int y, final int color, final int outlineColor, int flags) {
        // Bit 0x8000 draws a background box of outlineColor one pixel beyond the measured text,
        // and a one-pixel frame in the text colour one pixel further out. It then clears every bit
        // except 0x10000, so no offset copies follow.
        if ((0x8000 & flags) != 0x0) {
            final int width = measureText(text);
            this.fillColorRect(x - 1, y - 1, width + 2, Painter.textSize + 2, outlineColor);
            this.drawFrame(x - 2, y - 2, width + 4, Painter.textSize + 4, 1, color);
            flags &= 0x10000;
        }
        // The nine bits walk the 3x3 neighbourhood row by row from (x-1, y-1): bit 0 is top-left,
        // bit 4 the centre and bit 8 bottom-right. 0x1EF selects the eight neighbours without the
        // centre, giving a full outline.
        if (flags != 0) {
            for (int row = y - 1; row <= y + 1; ++row) {
                for (int column = x - 1; column <= x + 1; ++column) {
                    if ((flags & 0x1) != 0x0) {
                        this.drawTextLine(text, column, row, outlineColor);
                    }
                    flags >>= 1;
                }
            }
        }
        // The main text is drawn last, so it lies over the outline copies.
        this.drawTextLine(text, x, y, color);
    }
    
    public final void drawText(final Text text, final int x, final int y, final int color, final int outlineColor, final int flags) {
        this.drawTextWithOutline(text.value, x, y, color, outlineColor, flags);
    }
    
    public final void drawTextAligned(final Text text, final int color, final int outlineColor, final int x, final int y, final int width, final int height, final int flags, final int anchor) {
        // Measures the text and uses the shared text size as its height. Arrays.alignX/alignY then
        // place it in the box by anchor before drawing.
        this.drawText(text, Arrays.alignX(measureText(text.value), x, width, anchor), Arrays.alignY(Painter.textSize, y, height, anchor), color, outlineColor, flags);
    }
    
    /**
     * Passes floats straight to SpriteRenderer: centre position, rotation in degrees and scale
     * factors. It picks the clipped call when clipping is switched on.
     */
    public final void drawPictureRaw(final Picture picture, final float centerX, final float centerY, final float rotation, final boolean flip, final float scaleX, final float scaleY, final int color) {
        if (SpriteRenderer.clipEnabled) {
            SpriteRenderer.instance.drawClipped(this.gl2, picture, centerX, centerY, rotation, flip, scaleX, scaleY, color, this.clipRect);
        }
        else {
            SpriteRenderer.draw(this.gl2, picture, centerX, centerY, rotation, flip, scaleX, scaleY, color);
        }
    }
    
    /**
     * Orientation 0 and unknown values draw unrotated and unflipped; 1 to 7 map to rotation and
     * flip the same way drawPictureOriented does. x, y is the top-left corner, and half the
     * picture size is added to get the centre. The tint is the texture's own colour, taken from
     * the source picture's texture when mode is 1.
     */
    public final void drawPictureRotated(final Picture picture, final int x, final int y, final int orientation) {
        float rotation = 0.0f;
        boolean flip = false;
        switch (orientation) {
            case 1: {
                rotation = 180.0f;
                flip = true;
                break;
            }
            case 2: {
                flip = true;
                break;
            }
            case 3: {
                rotation = 180.0f;
                break;
            }
            case 4: {
                rotation = 270.0f;
                flip = true;
                break;
            }
            case 5: {
                rotation = 90.0f;
                break;
            }
            case 6: {
                rotation = 270.0f;
                break;
            }
            case 7: {
                rotation = 90.0f;
                flip = true;
                break;
            }
        }
        this.drawPictureRaw(picture, x + picture.getWidth() / 2.0f, y + picture.getHeight() / 2.0f, rotation, flip, 1.0f, 1.0f, (picture.mode == 1) ? picture.sourcePicture.picture.texture.color : picture.texture.color);
    }
    
    /**
     * Orientations 0 to 3 are unrotated or turned 180 degrees, each with and without a mirror; 4
     * to 7 are quarter turns of 270 or 90 degrees. Rotation is in ten-thousandths of a degree, so
     * 900000 is 90. Values outside 0 to 7 draw nothing.
     */
    public final void drawPictureOriented(final Picture picture, final int centerX, final int centerY, final int orientation, final int scaleX, final int scaleY, final int color) {
        switch (orientation) {
            case 0: {
                this.drawPictureScaled(picture, centerX, centerY, 0, false, scaleX, scaleY, color);
                break;
            }
            case 1: {
                this.drawPictureScaled(picture, centerX, centerY, 1800000, true, scaleX, scaleY, color);
                break;
            }
            case 2: {
                this.drawPictureScaled(picture, centerX, centerY, 0, true, scaleX, scaleY, color);
                break;
            }
            case 3: {
                this.drawPictureScaled(picture, centerX, centerY, 1800000, false, scaleX, scaleY, color);
                break;
            }
            case 4: {
                this.drawPictureScaled(picture, centerX, centerY, 2700000, true, scaleX, scaleY, color);
                break;
            }
            case 5: {
                this.drawPictureScaled(picture, centerX, centerY, 900000, false, scaleX, scaleY, color);
                break;
            }
            case 6: {
                this.drawPictureScaled(picture, centerX, centerY, 2700000, false, scaleX, scaleY, color);
                break;
            }
            case 7: {
                this.drawPictureScaled(picture, centerX, centerY, 900000, true, scaleX, scaleY, color);
                break;
            }
        }
    }
    
    /**
     * left and top are the source sizes of the left column and top row, and centerWidth,
     * centerHeight the stretchable middle; the right column and bottom row take what remains of
     * the picture. With a 30x30 picture, left = top = 10 and a 10x10 middle, a 100x50 target gets
     * 10x10 corners, an 80x30 stretched centre, and edges stretched along one axis.
     */
    public final void drawPictureNineSlice(final Picture picture, final int left, final int top, final int centerWidth, final int centerHeight, final int x, final int y, final int width, final int height, final int color) {
        final int pictureWidth = picture.getWidth();
        final int pictureHeight = picture.getHeight();
        final int bottomStart = top + centerHeight;
        final int bottom = pictureHeight - bottomStart;
        final int bottomY = y + height - bottom;
        final int rightStart = left + centerWidth;
        final int right = pictureWidth - rightStart;
        final int rightX = x + width - right;
        this.drawPictureCell(picture, left, top, centerWidth, centerHeight, x + left, y + top, width - left - right, height - top - bottom, color);
        this.drawPictureCell(picture, 0, top, left, centerHeight, x, y + top, left, height - top - bottom, color);
        this.drawPictureCell(picture, rightStart, top, right, centerHeight, rightX, y + top, right, height - top - bottom, color);
        this.drawPictureCell(picture, left, bottomStart, centerWidth, bottom, x + left, bottomY, width - left - right, bottom, color);
        this.drawPictureCell(picture, left, 0, centerWidth, top, x + left, y, width - left - right, top, color);
        this.drawPictureCell(picture, 0, 0, left, top, x, y, left, top, color);
        this.drawPictureCell(picture, rightStart, 0, right, top, rightX, y, right, top, color);
        this.drawPictureCell(picture, 0, bottomStart, left, bottom, x, bottomY, left, bottom, color);
        this.drawPictureCell(picture, rightStart, bottomStart, right, bottom, rightX, bottomY, right, bottom, color);
    }
    
    public final void drawPictureTiled(final Picture picture, final int x, final int y, final int width, final int height, final int orientation, final boolean stretchX, final boolean stretchY, final int color) {
        // Calls uploadTexture first, but its result is not used; loaded decides whether to draw. A
        // zero width also stops here, because the scale and tile-count sums below divide by it.
        picture.uploadTexture(this.gl2);
        if (!picture.loaded) {
            return;
        }
        if (picture.getWidth() == 0) {
            return;
        }
        // Stretching both ways draws one picture scaled to the box. Orientations 4 to 7 turn it a
        // quarter, so its width is fitted to the box height: a 20x10 picture in a 40x30 box gives
        // scales 20000 and 30000 for orientation 0, or 15000 and 40000 for orientation 4. This
        // branch returns before saveClip, so the clip stack is untouched.
        if (stretchX && stretchY) {
            int scaleX;
            int scaleY;
            if (orientation < 4) {
                scaleX = width * 10000 / picture.getWidth();
                scaleY = height * 10000 / picture.getHeight();
            }
            else {
                scaleX = height * 10000 / picture.getWidth();
                scaleY = width * 10000 / picture.getHeight();
            }
            this.drawPictureOriented(picture, x + width / 2, y + height / 2, orientation, scaleX, scaleY, color);
            return;
        }
        // Tiles are clipped to the target box, so the last row or column can overhang and be cut.
        // This save is matched by the restoreClip at the end of the method.
        this.saveClip();
        this.intersectClip(x, y, width, height);
        // Stretching only horizontally fits the picture width to the box width, or to the box
        // height when quarter-turned. The picture then repeats along the other axis at natural
        // size, one picture height apart.
        if (stretchX) {
            if (orientation < 4) {
                final int scaleX = width * 10000 / picture.getWidth();
                final int step = picture.getHeight();
                // Ceiling division: height 25 with 10-pixel tiles gives 3 tiles, and the third
                // overhangs by 5 and is clipped.
                final int count = (height + step - 1) / step;
                final int centerX = x + width / 2;
                int centerY = y + picture.getHeight() / 2;
                for (int i = 0; i < count; ++i) {
                    this.drawPictureOriented(picture, centerX, centerY, orientation, scaleX, 10000, color);
                    centerY += step;
                }
            }
            else {
                // Quarter-turned tiles lie with their height along x, so the picture height is the
                // step across the width.
                final int scaleX = height * 10000 / picture.getWidth();
                final int step = picture.getHeight();
                final int count = (width + step - 1) / step;
                int centerX = x + picture.getHeight() / 2;
                final int centerY = y + height / 2;
                for (int i = 0; i < count; ++i) {
                    this.drawPictureOriented(picture, centerX, centerY, orientation, scaleX, 10000, color);
                    centerX += step;
                }
            }
        }
        else if (stretchY) {
            // Stretching only vertically fits the picture height to the box height, or to the box
            // width when quarter-turned. The picture then repeats along the other axis at natural
            // size, one picture width apart.
            if (orientation < 4) {
                final int scaleY = height * 10000 / picture.getHeight();
                final int step = picture.getWidth();
                final int count = (width + step - 1) / step;
                final int centerY = y + height / 2;
                int centerX = x + picture.getWidth() / 2;
                for (int i = 0; i < count; ++i) {
                    this.drawPictureOriented(picture, centerX, centerY, orientation, 10000, scaleY, color);
                    centerX += step;
                }
            }
            else {
                final int scaleY = width * 10000 / picture.getHeight();
                final int step = picture.getWidth();
                final int count = (height + step - 1) / step;
                int centerY = y + picture.getWidth() / 2;
                final int centerX = x + width / 2;
                for (int i = 0; i < count; ++i) {
                    this.drawPictureOriented(picture, centerX, centerY, orientation, 10000, scaleY, color);
                    centerY += step;
                }
            }
        }
        else {
            int stepY;
            int stepX;
            int startX;
            int centerY;
            // Plain tiling at scale 1 draws a grid whose column and row counts are each rounded
            // up. Quarter-turned orientations swap the horizontal and vertical steps.
            if (orientation < 4) {
                stepX = picture.getWidth();
                stepY = picture.getHeight();
                startX = x + picture.getWidth() / 2;
                centerY = picture.getHeight() / 2 + y;
            }
            else {
                stepX = picture.getHeight();
                stepY = picture.getWidth();
                startX = x + picture.getHeight() / 2;
                centerY = picture.getWidth() / 2 + y;
            }
            final int columns = (width + stepX - 1) / stepX;
            final int rows = (height + stepY - 1) / stepY;
            for (int row = 0; row < rows; ++row) {
                int centerX = startX;
                for (int column = 0; column < columns; ++column) {
                    this.drawPictureOriented(picture, centerX, centerY, orientation, 10000, 10000, color);
                    centerX += stepX;
                }
                centerY += stepY;
            }
        }
        this.restoreClip();
    }
    
    public final void drawPictureScaled(final Picture picture, final int centerX, final int centerY, final int rotation, final boolean flip, final int scaleX, final int scaleY, final int color) {
        // Converts ten-thousandths to floats: rotation 1800000 becomes 180 degrees and scale 15000
        // becomes 1.5.
        this.drawPictureRaw(picture, centerX, centerY, rotation / 10000.0f, flip, scaleX / 10000.0f, scaleY / 10000.0f, color);
    }
    
    public final void fillScreen(final int color) {
        this.fillColorRect(0, 0, Screen.getCellCount(), Screen.getTileSize(), color);
    }
    
    public final void setClipRect(final int x, final int y, final int width, final int height) {
        // Negative sizes are ignored and leave the old clip in place; zero sizes are stored.
        if (width < 0 || height < 0) {
            return;
        }
        this.clipRect.x = x;
        this.clipRect.y = y;
        this.clipRect.width = width;
        this.clipRect.height = height;
    }
    
    public final void fillColorRect(final int x, final int y, final int width, final int height, final int color) {
        // The white pixel is made on first use: a 1x1 ARGB_4444 bitmap filled white, wrapped as a
        // GL bitmap inside a new Picture with an Image texture.
        if (Painter.whitePixel == null) {
            final Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
            final Canvas canvas = new Canvas(bitmap);
            final Paint paint = new Paint();
            paint.setColor(-1);
            canvas.drawRect(new Rect(0, 0, 1, 1), paint);
            final GLBitmap rawBitmap = new GLBitmap(bitmap, false);
            (Painter.whitePixel = new Picture()).texture = new Image();
            Painter.whitePixel.texture.bitmap = rawBitmap;
        }
        // The float halving keeps the exact centre for odd sizes.
        this.drawPictureRaw(Painter.whitePixel, x + width / 2.0f, y + height / 2.0f, 0.0f, false, (float)width, (float)height, color);
    }
    
    public final void saveClip() {
        // Pushes a copy rather than the live rectangle, because intersectClip edits clipRect in
        // place.
        this.clipStack.add(new Rect2(this.clipRect.x, this.clipRect.y, this.clipRect.width, this.clipRect.height));
    }
    
    /**
     * Narrows clipRect to its overlap with the given box; negative sizes are ignored. Clip (0, 0,
     * 100, 100) with box (50, 80, 100, 50) becomes (50, 80, 50, 20).
     */
    public final void intersectClip(final int x, final int y, final int width, final int height) {
        if (width < 0 || height < 0) {
            return;
        }
        final Rect2 clipRect = this.clipRect;
        int left;
        if ((left = x) < clipRect.x) {
            left = clipRect.x;
        }
        int top;
        if ((top = y) < clipRect.y) {
            top = clipRect.y;
        }
        final int right = Math.min(clipRect.x + clipRect.width, width + x);
        final int bottom = Math.min(clipRect.y + clipRect.height, height + y);
        clipRect.x = left;
        clipRect.y = top;
        clipRect.width = right - left;
        clipRect.height = bottom - top;
        this.setClipRect(this.clipRect.x, this.clipRect.y, this.clipRect.width, this.clipRect.height);
    }
    
    /**
     * Draws a single line segment straight through GL. The current matrix is reset to identity
     * first, so x1..y2 are used without any transform set by earlier draws.
     */
    public final void drawLine(final int x1, final int y1, final int x2, final int y2) {
        // This capability is turned on only for lines that are neither horizontal nor vertical,
        // and is turned off again under the same test after the draw.
        if (x2 != x1 && y2 != y1) {
            this.gl2.glEnable(2848);
        }
        // Switched off for the line and back on after the draw, so later picture draws find it
        // enabled.
        this.gl2.glDisable(3553);
        this.gl2.glLoadIdentity();
        this.gl2.glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
        final FloatBuffer vertices = BufferUtil.toFloatBuffer(new float[] { x1, y1, 0.0f, x2, y2, 0.0f });
        final FloatBuffer colors = BufferUtil.toFloatBuffer(new float[] { 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f });
        this.gl2.glVertexPointer(3, 5126, 0, vertices);
        this.gl2.glColorPointer(4, 5126, 0, colors);
        this.gl2.glDrawArrays(1, 0, 2);
        this.gl2.glEnable(3553);
        if (x2 != x1 && y2 != y1) {
            this.gl2.glDisable(2848);
        }
    }
    
    public final void restoreClip() {
        // Pops the last saved clip, reading it from the end of the list's items array. Each call
        // has to follow a matching saveClip.
        final Rect2 rect2 = (Rect2)this.clipStack.get(this.clipStack.items.length - 1);
        this.setClipRect(rect2.x, rect2.y, rect2.width, rect2.height);
        this.clipStack.resize(this.clipStack.items.length - 1, -1);
    }
}
