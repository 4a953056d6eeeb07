/*
 * Renders the five sprite layers of a Scene into a clipped, scaled window on a Painter and fills
 * border strips when the scene is smaller than the panel. setSize works out the visible size and
 * the centring inset from the scene's dimensions. setBase, setScale and setSize each end by
 * recomputing the screen origin. Each draw call may apply a shake offset from the pulse fields,
 * then drawFrame clips, draws the enabled layers, restores the clip and paints the borders.
 * toScreenX and toScreenY map scene coordinates with the same origin, scroll, shake and scale, so
 * they match what was last drawn.
 */
package app.sprite;

import app.base.GameContext;
import app.platform.Arrays;
import app.platform.ObjectList;
import app.platform.Painter;

public final class Panel extends GameContext {
    public short screenX;
    public short screenY;
    public short visibleWidth;
    public short visibleHeight;
    public short insetX;
    public short insetY;
    /**
     * Scene coordinate shown at the left and top edges of the visible window; it is subtracted
     * before scaling.
     */
    public int scrollX;
    public int scrollY;
    public short maxWidth;
    public short maxHeight;
    Scene theme;
    ObjectList[] layers;
    /**
     * Amount by which the scene is larger than the panel on each axis, clamped to 0 when the scene
     * is smaller.
     */
    public int overflowX;
    public int overflowY;
    public short baseX;
    public short baseY;
    /**
     * Scale is the integer ratio scaleX/scaleY applied with multiply-then-divide; for example 3/2
     * gives 1.5. scaleY must not be 0.
     */
    public int scaleX = 1;
    public int scaleY = 1;
    /**
     * These fields feed Arrays.shakeOffset; pulseCount is the number of draw calls left to shake,
     * and the parity of pulseDirection selects the axis.
     */
    public byte pulse;
    public byte pulseRate;
    public byte pulseCount;
    public byte pulseDirection;
    public int borderColor = -16777216;
    /**
     * A fillColor of -1 means sprites are drawn untinted; any other value is multiplied into each
     * sprite's loopCount while it is drawn.
     */
    public int fillColor = -1;
    /**
     * Shake offset of the current frame, kept for toScreenX/Y; it is stored as a byte, so offsets
     * outside -128..127 wrap.
     */
    protected byte clipX;
    protected byte clipY;


    /**
     * This constructor leaves theme and layers unset, and setSize and drawing both read theme, so
     * theme must be assigned before they are used.
     */
    public Panel() {
    }

    public Panel(Scene themeResource) {
        this.theme = themeResource;
        this.initLayers();
    }


    /**
     * Draws every sprite in one layer. For a reversed scene it goes through Sprite.drawWithOffset,
     * which also raises each sprite by its cellDepth. Otherwise it places sprites directly,
     * without subtracting depth.
     */
    private void drawLayer(Painter image, int index) {
        ObjectList layer = this.layers[index];

        for (int i = 0; i < layer.items.length; ++i) {
            Sprite visual = (Sprite) layer.items[i];

            // Tint the sprite with the fill color only while it is drawn
            int savedFlags = visual.loopCount;
            if (this.fillColor != -1) {
                visual.loopCount = Painter.multiplyColor(savedFlags, this.fillColor);
            }

            // drawX/drawY passed here are scroll minus shake, so a positive shake moves sprites
            // right or down.
            if (this.theme.reversed) {
                visual.drawWithOffset(image, this.screenX, this.screenY, this.scrollX - this.clipX, this.scrollY - this.clipY, this.scaleX, this.scaleY);
            } else {

                short originX = this.screenX;
                short originY = this.screenY;
                int drawX = this.scrollX - this.clipX;
                int drawY = this.scrollY - this.clipY;
                int scaleX = this.scaleX;
                int scaleY = this.scaleY;

                // Maps below version 10 use drawCell with no scale. From version 10 on, drawSprite
                // receives the sprite scale times the panel ratio; for example scaleW 10000 with a
                // 3/2 panel gives 15000.
                if (MapHeader.version < 10) {
                    TileMap model = visual.model;
                    // Both axes use the same scaleX/scaleY ratio. Example: originX 40, cellX 100,
                    // drawX 20 and scale 2/1 give 40 + 80*2 = 200.
                    int x = originX + (visual.cellX - drawX) * scaleX / scaleY;
                    int y = originY + (visual.cellZ - drawY) * scaleX / scaleY;
                    model.drawCell(image, x, y, visual.column, visual.row, visual.frameIndex);
                } else {
                    TileMap model = visual.model;
                    int x = originX + (visual.cellX - drawX) * scaleX / scaleY;
                    int y = originY + (visual.cellZ - drawY) * scaleX / scaleY;
                    short column = visual.column;
                    short row = visual.row;
                    byte drawMode = visual.frameIndex;
                    int extraValue = visual.elapsed;
                    int scaleXV = visual.scaleW * scaleX / scaleY;
                    int scaleYV = visual.scaleH * scaleX / scaleY;
                    int referenceValue = visual.loopCount;
                    short flags = visual.flags;
                    byte blendMode = visual.blendMode;
                    byte opacity = visual.opacity;
                    model.drawSprite(image, x, y, column, row, drawMode, extraValue, scaleXV, scaleYV, referenceValue);
                }


            }

            // Restoring loopCount means every frame tints from the original value, so the tint
            // never builds up over repeated draws.
            visual.loopCount = savedFlags;
        }

    }

    /**
     * Stores the shake offset, then narrows the clip to the scaled visible window so sprites
     * outside it are cut off.
     */
    private void drawFrame(Painter image, int offsetX, int offsetY) {
        this.clipX = (byte) offsetX;
        this.clipY = (byte) offsetY;
        image.saveClip();
        // The clip size is scaled like the drawing; for example a visibleWidth of 240 at 2/1 clips
        // to 480 pixels.
        image.intersectClip(this.screenX, this.screenY, this.visibleWidth * this.scaleX / this.scaleY, this.visibleHeight * this.scaleX / this.scaleY);


        // Layers are drawn in index order from 0 to 4, so higher layers paint over lower ones.
        // Only indices within the scene's inclusive range lowLayer..highLayer are drawn.
        if (this.theme.lowLayer <= 0 && 0 <= this.theme.highLayer) {
            this.drawLayer(image, 0);
        }

        if (this.theme.lowLayer <= 1 && 1 <= this.theme.highLayer) {
            this.drawLayer(image, 1);
        }

        if (this.theme.lowLayer <= 2 && 2 <= this.theme.highLayer) {
            this.drawLayer(image, 2);
        }

        if (this.theme.lowLayer <= 3 && 3 <= this.theme.highLayer) {
            this.drawLayer(image, 3);
        }

        if (this.theme.lowLayer <= 4 && 4 <= this.theme.highLayer) {
            this.drawLayer(image, 4);
        }

        // The clip must be restored first, because the border strips lie outside the visible
        // window.
        image.restoreClip();
        // Fill the borders around the visible area when the scene is smaller than the panel
        int border = Painter.multiplyColor(this.fillColor, this.borderColor);
        if (this.visibleWidth < this.maxWidth) {
            // Left strip from baseX, then right strip after the visible area. Example: maxWidth
            // 320 and a scene 240 wide give insetX 40, a left strip of 40 and a right strip of
            // 320-40-240 = 40.
            image.fillRect(this.baseX, this.screenY, this.insetX * this.scaleX / this.scaleY, (this.maxHeight - this.insetY) * this.scaleX / this.scaleY, border);
            image.fillRect(this.screenX + this.visibleWidth * this.scaleX / this.scaleY, this.baseY, (this.maxWidth - this.insetX - this.visibleWidth) * this.scaleX / this.scaleY, (this.insetY + this.visibleHeight) * this.scaleX / this.scaleY, border);
        }

        if (this.visibleHeight < this.maxHeight) {
            // Top strip from baseY, then bottom strip below the visible area, sized the same way
            // as the left and right strips.
            image.fillRect(this.baseX, this.baseY, (this.insetX + this.visibleWidth) * this.scaleX / this.scaleY, this.insetY * this.scaleX / this.scaleY, border);
            image.fillRect(this.screenX, this.screenY + this.visibleHeight * this.scaleX / this.scaleY, (this.maxWidth - this.insetX) * this.scaleX / this.scaleY, (this.maxHeight - this.insetY - this.visibleHeight) * this.scaleX / this.scaleY, border);
        }

    }

    /**
     * Replaces all five layers with fresh empty lists; because setSize calls this, resizing drops
     * every sprite previously added to the layers.
     */
    final void initLayers() {
        this.layers = new ObjectList[5];

        for (int i = 0; i < 5; ++i) {
            this.layers[i] = new ObjectList();
        }

    }

    /**
     * Even pulseDirection shakes vertically and odd shakes horizontally. Negating the direction
     * flips the sign of the offset but keeps the parity, since in Java -3 % 2 is -1 rather than 0,
     * so the axis stays fixed for the whole shake.
     */
    public final void draw(Painter image) {
        if (this.pulseCount > 0) {
            int offset = Arrays.shakeOffset(this.pulse, this.pulseDirection, this.pulseRate, this.pulseCount);
            if (this.pulseDirection % 2 == 0) {
                this.drawFrame(image, 0, offset);
            } else {
                this.drawFrame(image, offset, 0);
            }

            --this.pulseCount;
            this.pulseDirection = (byte) (-this.pulseDirection);
        } else {
            // Passing zeros also clears clipX/clipY, so toScreenX/Y stop including the last shake
            // offset.
            this.drawFrame(image, 0, 0);
        }

    }

    public final void setBase(int x, int y) {
        this.baseX = (short) x;
        this.baseY = (short) y;
        this.updatePosition();
    }

    /**
     * Both values are stored as given; the ratio x/y scales positions, clip, borders and sprite
     * sizes.
     */
    public final void setScale(int x, int y) {
        this.scaleX = x;
        this.scaleY = y;
        this.updatePosition();
    }

    /**
     * Example: a scene 240x400 in a 320x320 panel gives visible 240x320. overflowX is -80, so
     * insetX becomes 40 and overflowX becomes 0. overflowY is 80, so insetY stays 0.
     */
    public final void setSize(int w, int h) {
        this.initLayers();
        this.maxWidth = (short) w;
        this.maxHeight = (short) h;
        this.visibleWidth = (short) Math.min(w, this.theme.width);
        this.visibleHeight = (short) Math.min(h, this.theme.height);
        this.overflowX = this.theme.width - w;
        if (this.overflowX < 0) {
            // Halving the gap centres the scene; with an odd gap of 81 the inset is 40 and the
            // right strip gets the extra pixel (41).
            this.insetX = (short) (-this.overflowX >> 1);
            this.overflowX = 0;
        } else {
            this.insetX = 0;
        }

        this.overflowY = this.theme.height - h;
        if (this.overflowY < 0) {
            this.insetY = (short) (-this.overflowY >> 1);
            this.overflowY = 0;
        } else {
            this.insetY = 0;
        }

        this.updatePosition();
    }

    /**
     * The screen origin is the base plus the scaled inset; for example base 10, inset 40 and scale
     * 2/1 give screenX 90.
     */
    private void updatePosition() {
        this.screenX = (short) (this.baseX + this.insetX * this.scaleX / this.scaleY);
        this.screenY = (short) (this.baseY + this.insetY * this.scaleX / this.scaleY);
    }

    /**
     * Mirrors the placement used in drawLayer. Example: screenX 40, clipX 0, scrollX 20, x 100 and
     * scale 1/1 give 120.
     */
    public final int toScreenX(int x) {
        return this.screenX + (this.clipX - this.scrollX + x) * this.scaleX / this.scaleY;
    }

    public final int toScreenY(int y) {
        return this.screenY + (this.clipY - this.scrollY + y) * this.scaleX / this.scaleY;
    }
}
