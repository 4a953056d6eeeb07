/*
 * Represents one positioned, animated instance of a TileMap model. Position is held twice: as
 * integer cells (cellX, cellZ, cellDepth) used for drawing and overlap, and as fixed values
 * (fixedX/Y/Z) that the setters fill with the cell value shifted left by 6 and that velocity steps
 * update before converting back with Conversions.toInt. Animation state is column, row and
 * frameIndex (direction). applyFrame resolves these through the model's cellMasks, objects and
 * blocks into a frame list and a bounding box. If create runs while the model is still loading,
 * the sprite is queued on the model, and frame changes are ignored until model.isDone() reports
 * true.
 */
package app.sprite;

import app.base.GameContext;
import app.platform.Arrays;
import app.platform.ByteBuffer;
import app.platform.Conversions;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.platform.ShortBuffer;

public final class Sprite extends GameContext {
    /**
     * Union of all parts of the current frame, rewritten by applyFrame only when the tile or
     * direction changes.
     */
    public Rect2 bounds;
    public TileMap model;
    public ObjectList frames;
    public ByteBuffer atlas;
    public ShortBuffer timers;
    public IntList effects;
    /**
     * Starting at -1 guarantees that the first applyFrame, with direction 0, counts as a change
     * and looks up the frame list.
     */
    public byte frameIndex;
    public short column;
    public short row;
    public short frameSequence;
    public int cellX;
    public int cellZ;
    public int cellDepth;
    /**
     * Fixed-point copies of the position; the setters store the cell value shifted left by 6, for
     * example cell 5 as 320.
     */
    public int fixedX;
    public int fixedY;
    public int fixedZ;
    public int tag;
    /**
     * Velocities are added straight to the fixed coordinates by step, stepWithJump and moveBy, so
     * they are in fixed units.
     */
    public short velocityX;
    public short velocityY;
    public short velocityZ;
    public int elapsed;
    /**
     * The default of 10000 uses the same base that applyFrame divides part scales by.
     */
    public int scaleW;
    public int scaleH;
    /**
     * Passed to drawSprite as its reference value; Panel multiplies it by the fill color only
     * while drawing.
     */
    public int loopCount;
    public short flags;
    public byte blendMode;
    public byte opacity;
    public byte anchorX;
    public byte anchorY;
    public byte pivotX;
    public byte pivotY;
    public byte frameStep;
    public boolean locked;
    public boolean dirty;
    public boolean visible;


    public Sprite() {
        this.bounds = new Rect2();
        this.frameIndex = -1;
        this.elapsed = 0;
        this.scaleW = 10000;
        this.scaleH = 10000;
        this.loopCount = -1;
        this.flags = 0;
        this.blendMode = 0;
        this.opacity = 0;
        this.frameStep = 1;
        this.visible = true;
    }

    /**
     * Builds a sprite under the model's lock. While the model is still loading, the sprite is
     * appended to the model's pendingLayers. Per-sprite buffers are created only for positive
     * model sizes and otherwise stay null. Column 0, row 0, direction 0 is applied only if the
     * model is already done.
     */
    public static Sprite create(TileMap model) {
        Sprite sprite = new Sprite();
        synchronized (model) {
            if (!model.isDone()) {
                if (model.pendingLayers == null) {
                    model.pendingLayers = new ObjectList();
                }

                model.pendingLayers.add(sprite);
            }

            sprite.model = model;
            if (sprite.model.mapWidth > 0) {
                sprite.atlas = new ByteBuffer(sprite.model.mapWidth);
            }

            if (sprite.model.mapHeight > 0) {
                sprite.timers = new ShortBuffer(sprite.model.mapHeight);
            }

            if (sprite.model.spriteCount > 0) {
                sprite.effects = new IntList(sprite.model.spriteCount);
            }

            // Anchors are copied from the model's layerCount and paletteIndex at creation and are
            // not updated afterwards.
            sprite.anchorX = sprite.model.layerCount;
            sprite.anchorY = sprite.model.paletteIndex;
            sprite.refreshIfActive(0, 0, 0);
            return sprite;
        }
    }

    /**
     * If the model is not done, the request is dropped rather than queued, so column, row and
     * frameIndex keep their old values.
     */
    private void refreshIfActive(int x, int y, int w) {
        if (this.model.isDone()) {
            this.applyFrame(x, y, w);
        }

    }

    /**
     * Compares the tile under the old column/row with the tile under the new one, then stores the
     * new column, row and direction. The frame list and bounds are looked up again only when the
     * tile index or the direction changed. direction must be 0..7, because Board and Tile hold
     * eight slots.
     */
    public final void applyFrame(int column, int row, int direction) {
        // Masking with 255 reads the byte as 0..255, so a stored byte of -1 means tile 255.
        int oldTile = ((ByteBuffer) this.model.cellMasks.items[this.column]).data[this.row] & 255;
        byte oldDirection = this.frameIndex;
        int tileIndex = ((ByteBuffer) this.model.cellMasks.items[column]).data[row] & 255;
        this.column = (short) column;
        this.row = (short) row;
        this.frameIndex = (byte) direction;
        if (tileIndex != oldTile || this.frameIndex != oldDirection) {
            // The tile's height passes through a byte, so only values 0..127 keep their value as
            // frameSequence.
            this.frameSequence = (byte) ((Tile) this.model.objects.items[tileIndex]).height;
            // frameSequence selects a Board in model.blocks, and direction selects that board's
            // list of Boxes, whose first entry overlaps uses.
            this.frames = (ObjectList) ((Board) this.model.blocks.items[this.frameSequence]).items[direction];

            // Recompute the bounding box over all parts of the current frame
            if (((Box) this.frames.items[0]).kind != -1) {
                int minX = Integer.MAX_VALUE;
                int minY = Integer.MAX_VALUE;
                int maxX = Integer.MIN_VALUE;
                int maxY = Integer.MIN_VALUE;

                // Parts are visited from index width-1 down to 0. Each part's box is merged into
                // running extremes: left and top as minimums, right and maxY as maximums. bounds
                // is rewritten after every part, so after the last part it covers them all.
                for (int index = ((Tile) this.model.objects.items[tileIndex]).width - 1; index >= 0; --index) {
                    FrameInfo info = (FrameInfo) ((ObjectList) ((Tile) this.model.objects.items[tileIndex]).cells.items[direction]).items[index];
                    Picture segment = (Picture) this.model.tileRefs.get(info.width);
                    int right;
                    int top;
                    int left;
                    if (MapHeader.version >= 10) {
                        int centerX = info.x;
                        int centerY = info.y;
                        if (info.distance % 900000 == 0) {
                            // Rotation by a multiple of 90 degrees
                            int halfW = (segment.getWidth() * info.scaleW / 10000 + 1) / 2;
                            int halfH = (segment.getHeight() * info.scaleH / 10000 + 1) / 2;
                            int bottom;
                            if (info.level < 4) {
                                left = centerX - halfW;
                                top = centerY - halfH;
                                right = centerX + halfW;
                                bottom = centerY + halfH;
                            } else {
                                left = centerX - halfH;
                                top = centerY - halfW;
                                right = centerX + halfH;
                                bottom = centerY + halfW;
                            }

                            // Each comparison merges this part's edge with the running extreme, so
                            // left ends up as the smaller of the two.
                            if (left >= minX) {
                                left = minX;
                            }

                            if (right <= maxX) {
                                right = maxX;
                            }

                            if (top >= minY) {
                                top = minY;
                            }

                            if (bottom > maxY) {
                                maxY = bottom;
                            }
                        } else {
                            // Free rotation: take the extremes of the four rotated corners
                            int halfW = (segment.getWidth() * info.scaleW / 10000 + 1) / 2;
                            int halfH = (segment.getHeight() * info.scaleH / 10000 + 1) / 2;
                            int angle = Conversions.toFixed(info.distance) / 10000;
                            // The radius is the half-diagonal from the centre to a corner; for
                            // example halfW 3 and halfH 4 give 5.
                            int radius = Conversions.toInt(Conversions.sqrt(Conversions.toFixed(halfW * halfW + halfH * halfH)));

                            // Each corner lies at the radius, at its own atan2 angle plus the
                            // part's rotation. The chained comparisons keep the smallest x and y
                            // and the largest x and y across all four corners and the earlier
                            // parts.
                            int cornerAngle1 = Conversions.atan2(-halfH, -halfW) + angle;
                            int x1 = Conversions.toInt(Conversions.cos(cornerAngle1) * radius) + centerX;
                            int y1 = Conversions.toInt(Conversions.sin(cornerAngle1) * radius) + centerY;
                            if (x1 < minX) {
                                left = x1;
                            } else {
                                left = minX;
                            }

                            if (x1 > maxX) {
                                maxX = x1;
                            }

                            if (y1 < minY) {
                                top = y1;
                            } else {
                                top = minY;
                            }

                            if (y1 <= maxY) {
                                y1 = maxY;
                            }

                            int cornerAngle2 = Conversions.atan2(-halfH, halfW) + angle;
                            int x2 = Conversions.toInt(Conversions.cos(cornerAngle2) * radius) + centerX;
                            int y2 = Conversions.toInt(Conversions.sin(cornerAngle2) * radius) + centerY;
                            if (x2 < left) {
                                left = x2;
                            }

                            if (x2 <= maxX) {
                                x2 = maxX;
                            }

                            if (y2 < top) {
                                top = y2;
                            }

                            if (y2 > y1) {
                                y1 = y2;
                            }

                            int cornerAngle3 = Conversions.atan2(halfH, -halfW) + angle;
                            int x3 = Conversions.toInt(Conversions.cos(cornerAngle3) * radius) + centerX;
                            int y3 = Conversions.toInt(Conversions.sin(cornerAngle3) * radius) + centerY;
                            if (x3 < left) {
                                left = x3;
                            }

                            if (x3 <= x2) {
                                x3 = x2;
                            }

                            if (y3 < top) {
                                top = y3;
                            }

                            if (y3 > y1) {
                                y1 = y3;
                            }

                            int cornerAngle4 = Conversions.atan2(halfH, halfW) + angle;
                            right = Conversions.toInt(Conversions.cos(cornerAngle4) * radius) + centerX;
                            maxY = Conversions.toInt(Conversions.sin(cornerAngle4) * radius) + centerY;
                            if (right < left) {
                                left = right;
                            }

                            if (right <= x3) {
                                right = x3;
                            }

                            if (maxY < top) {
                                top = maxY;
                            }

                            if (maxY <= y1) {
                                maxY = y1;
                            }
                        }
                    } else {
                        // Before version 10, a part is placed by its top-left corner at its
                        // unscaled picture size, with width and height swapped for level 4 or
                        // more.
                        left = info.x;
                        top = info.y;
                        int bottom;
                        if (info.level < 4) {
                            right = segment.getWidth() + left;
                            bottom = segment.getHeight() + top;
                        } else {
                            right = segment.getHeight() + left;
                            bottom = segment.getWidth() + top;
                        }

                        if (left >= minX) {
                            left = minX;
                        }

                        if (right <= maxX) {
                            right = maxX;
                        }

                        if (top >= minY) {
                            top = minY;
                        }

                        if (bottom > maxY) {
                            maxY = bottom;
                        }
                    }

                    this.bounds.x = left;
                    this.bounds.y = top;
                    this.bounds.width = right - left;
                    this.bounds.height = maxY - top;
                    // Carries the merged extremes into the next part's comparisons.
                    maxX = right;
                    minY = top;
                    minX = left;
                }
            }
        }

    }

    /**
     * Updates both the cell and the fixed x but leaves y and depth alone; x=5 sets fixedX to 320.
     */
    public final void setX(int x) {
        this.cellX = x;
        this.fixedX = x << 6;
    }

    /**
     * The sprite's vertical screen axis is cellZ; cellDepth is a separate height.
     */
    public final void setY(int y) {
        this.cellZ = y;
        this.fixedY = y << 6;
    }

    public final void setCellPosition(int x, int z) {
        this.cellX = x;
        this.cellZ = z;
        this.fixedX = x << 6;
        this.fixedY = z << 6;
    }

    /**
     * Sets all three axes at once, keeping each fixed value equal to the cell value shifted left
     * by 6.
     */
    public final void setPosition(int x, int z, int elevation) {
        this.cellX = x;
        this.cellZ = z;
        this.cellDepth = elevation;
        this.fixedX = x << 6;
        this.fixedY = z << 6;
        this.fixedZ = elevation << 6;
    }

    /**
     * The reverse of the setters: fixed values are stored as given and cells are derived with
     * Conversions.toInt.
     */
    public final void setFixedPosition(int fx, int fy, int fz) {
        this.fixedX = fx;
        this.fixedY = fy;
        this.fixedZ = fz;
        this.cellX = Conversions.toInt(fx);
        this.cellZ = Conversions.toInt(fy);
        this.cellDepth = Conversions.toInt(fz);
    }

    public final void setFixedXY(int fx, int fy) {
        this.fixedX = fx;
        this.fixedY = fy;
        this.cellX = Conversions.toInt(fx);
        this.cellZ = Conversions.toInt(fy);
    }

    /**
     * Ignores cellDepth; drawRelative is the variant that raises the sprite by its depth.
     */
    public final void draw(Painter image, int offsetX, int offsetY) {
        if (MapHeader.version >= 10) {
            TileMap model = this.model;
            int x1 = offsetX + this.cellX;
            int y1 = offsetY + this.cellZ;
            short column = this.column;
            short row = this.row;
            byte drawMode = this.frameIndex;
            int extraValue = this.elapsed;
            int scaleXV = this.scaleW;
            int scaleYV = this.scaleH;
            int referenceValue = this.loopCount;
            short flags = this.flags;
            byte blendMode = this.blendMode;
            byte opacity = this.opacity;
            model.drawSprite(image, x1, y1, column, row, drawMode, extraValue, scaleXV, scaleYV, referenceValue);
        } else {
            this.model.drawCell(image, offsetX + this.cellX, offsetY + this.cellZ, this.column, this.row, this.frameIndex);
        }

    }

    /**
     * The offsets come from Arrays.alignX/alignY using mode 3 and the given box, and the sprite is
     * then drawn as in draw.
     */
    public final void drawAt(Painter image, int x, int y, int width, int height) {
        this.draw(image, Arrays.alignX(0, x, width, 3), Arrays.alignY(0, y, height, 3));
    }

    /**
     * Subtracting depth draws a raised sprite higher: cellZ 100, depth 20 and offsetY 0 place it
     * at y 80.
     */
    public final void drawRelative(Painter image, int offsetX, int offsetY) {
        if (MapHeader.version >= 10) {
            TileMap model = this.model;
            int x1 = offsetX + this.cellX;
            int y1 = offsetY + this.cellZ - this.cellDepth;
            short column = this.column;
            short row = this.row;
            byte drawMode = this.frameIndex;
            int extraValue = this.elapsed;
            int scaleXV = this.scaleW;
            int scaleYV = this.scaleH;
            int referenceValue = this.loopCount;
            short flags = this.flags;
            byte blendMode = this.blendMode;
            byte opacity = this.opacity;
            model.drawSprite(image, x1, y1, column, row, drawMode, extraValue, scaleXV, scaleYV, referenceValue);
        } else {
            this.model.drawCell(image, offsetX + this.cellX, offsetY + this.cellZ - this.cellDepth, this.column, this.row, this.frameIndex);
        }

    }

    /**
     * Applies the panel transform to both position and size; at scale 2/1, cellX 50 with scrollX
     * 10 lands at originX + 80, and scaleW 10000 becomes 20000.
     */
    public final void drawWithOffset(Painter image, int originX, int originY, int scrollX, int scrollY, int scaleX, int scaleY) {
        if (MapHeader.version >= 10) {
            TileMap model = this.model;
            int x = originX + (this.cellX - scrollX) * scaleX / scaleY;
            int y = originY + (this.cellZ - scrollY - this.cellDepth) * scaleX / scaleY;
            short column = this.column;
            short row = this.row;
            byte drawMode = this.frameIndex;
            int extraValue = this.elapsed;
            int scaleXV = this.scaleW * scaleX / scaleY;
            int scaleYV = this.scaleH * scaleX / scaleY;
            int referenceValue = this.loopCount;
            short flags = this.flags;
            byte blendMode = this.blendMode;
            byte opacity = this.opacity;
            model.drawSprite(image, x, y, column, row, drawMode, extraValue, scaleXV, scaleYV, referenceValue);
        } else {
            this.model.drawCell(image, originX + (this.cellX - scrollX) * scaleX / scaleY, originY + (this.cellZ - scrollY - this.cellDepth) * scaleX / scaleY, this.column, this.row, this.frameIndex);
        }

    }

    /**
     * Steps to the next row of the current column and wraps to row 0 after the last one; with 4
     * rows, row 3 goes to 0. The change goes through setCell, which keeps the direction.
     */
    public final void advanceLooped() {
        if (this.model.isDone()) {
            int rows = ((ByteBuffer) this.model.cellMasks.items[this.column]).data.length - 1;
            if (this.model.isDone()) {
                int nextRow = this.row + 1;
                if (nextRow > rows) {
                    nextRow = 0;
                }

                if (nextRow >= ((ByteBuffer) this.model.cellMasks.items[this.column]).data.length) {
                    nextRow = 0;
                }

                this.setCell(this.column, nextRow);
            }
        }

    }

    /**
     * Returns true without moving when already on the last row. Otherwise it advances one row and
     * returns false; it also returns false while the model is not done. With 4 rows, row 2 moves
     * to 3 and the next call returns true.
     */
    public final boolean advanceFrame() {
        if (this.model.isDone()) {
            int rows = ((ByteBuffer) this.model.cellMasks.items[this.column]).data.length - 1;
            if (this.row < rows) {
                this.setCell(this.column, this.row + 1);
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps the current direction; does nothing while the model is not done.
     */
    public final void setCell(int column, int row) {
        this.refreshIfActive(column, row, this.frameIndex);
    }

    /**
     * The first argument becomes the column and the second the row.
     */
    public final void setFrame(int frame, int direction) {
        this.setCell(frame, direction);
    }

    /**
     * Restarts the new column at row 0.
     */
    public final void setColumn(int column) {
        this.setCell(column, 0);
    }

    public final void setRow(int row) {
        this.setCell(this.column, row);
    }

    /**
     * Skipping an unchanged direction avoids the frame lookup; other changes are still ignored
     * while the model is loading.
     */
    public final void setDirection(int direction) {
        if (this.frameIndex != direction) {
            this.refreshIfActive(this.column, this.row, direction);
        }

    }

    /**
     * Reports false while the model is not done, even when the row is at its end.
     */
    public final boolean isLastFrame() {
        return this.model.isDone() ? this.row >= ((ByteBuffer) this.model.cellMasks.items[this.column]).data.length - 1 : false;
    }

    /**
     * Advances x and z by one step of velocity and leaves depth unchanged; stepWithJump also
     * advances depth.
     */
    public final void step() {
        this.fixedX += this.velocityX;
        this.fixedY += this.velocityY;
        this.cellX = Conversions.toInt(this.fixedX);
        this.cellZ = Conversions.toInt(this.fixedY);
    }

    public final void stepWithJump() {
        this.fixedX += this.velocityX;
        this.fixedY += this.velocityY;
        this.cellX = Conversions.toInt(this.fixedX);
        this.cellZ = Conversions.toInt(this.fixedY);
        this.fixedZ += this.velocityZ;
        this.cellDepth = Conversions.toInt(this.fixedZ);
    }

    /**
     * dx and dy are in fixed units, not cells.
     */
    public final void moveBy(int dx, int dy) {
        this.fixedX += dx;
        this.fixedY += dy;
        this.cellX = Conversions.toInt(this.fixedX);
        this.cellZ = Conversions.toInt(this.fixedY);
    }

    /**
     * Uses the first Box of each current frame list, offset by the cell position; a box at x=-8,
     * width 16 on a sprite at cellX 100 covers 92..107. Both sprites need a frame list applied,
     * because frames is read without a null check.
     */
    public final boolean overlaps(Sprite other) {
        if (this.frames.items.length > 0 && other.frames.items.length > 0) {
            Box aInfo = (Box) this.frames.items[0];
            int aLeft = this.cellX;
            int aTop = this.cellZ;
            Box bInfo = (Box) other.frames.items[0];
            int bLeft = other.cellX;
            int bTop = other.cellZ;
            return Board.rectsOverlap(aInfo.x + aLeft, aInfo.y + aTop, aInfo.width, aInfo.height, bLeft + bInfo.x, bTop + bInfo.y, bInfo.width, bInfo.height);
        } else {
            return false;
        }
    }
}
