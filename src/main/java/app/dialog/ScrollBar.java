/*
 * Scrolls a row or column of child sprites by drag and fling, and draws a fading scroll bar over
 * them. updateTree measures the content length, sets each child's cross-axis position and size,
 * and then handles touch. A drag moves scrollPos and tracks flingVelocity; with no drag, the
 * offset springs back into range or coasts with decaying velocity. layoutItems turns scrollPos
 * into child positions and activates only the children that overlap the view. When vertical is set
 * the main axis is x, otherwise it is y.
 */
package app.dialog;

import app.platform.GameState;

import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/**
 * Scrolling container that lays out its items in a row or a column and draws a scroll bar.
 */
public final class ScrollBar extends Scene {
    // Layout options:
    public int paddingLeft = 10;
    public int paddingTop = 10;
    public int gap = 8;
    public int barWidth = 4;
    public int barColor = 0;
    /**
     * Set to 128 while flingVelocity is nonzero, otherwise lowered by 8 per draw, so the bar fades
     * out over 16 frames.
     */
    public int barAlpha = 0;
    // Layout state:
    public int contentSize;
    /**
     * Content offset along the main axis, scaled by 100 relative to child positions. It rests
     * between 100 * (view size - contentSize) and 0.
     */
    public int scrollPos;
    public int flingVelocity;
    public boolean vertical;
    /**
     * Only a new press changes this, so it keeps its value until the next press.
     */
    public boolean touching;
    
    /**
     * Items follow one another at their main-axis size plus gap, shifted by scrollPos / 100. With
     * padding 10, gap 8, widths 50 and scrollPos -3000, the items sit at -20 and 38. An item is
     * active only if it overlaps 0 to the view extent.
     */
    private void layoutItems () {
        Sprite l;
        int n = this.sprites.size ();
        if (this.vertical) {
            int current = this.paddingLeft;
            for (int i = 0; i < n; i++) {
                l = (Sprite) this.sprites.get (i);
                l.posX = this.scrollPos / 100 + current;
                current += (l.screenWidth + this.gap);
                if (l.posX < this.screenWidth) {
                    if (l.posX + l.screenWidth > 0) {
                        l.active = true;
                    } else {
                        l.active = false;
                    }
                } else {
                    l.active = false;
                }
            }            
        } else {
            int current = this.paddingTop;
            for (int i = 0; i < n; i++) {
                l = (Sprite) this.sprites.get (i);
                l.posY = this.scrollPos / 100 + current;
                current += (l.screenHeight + this.gap);
                if (l.posY < this.screenHeight) {
                    if (l.posY + l.screenHeight > 0) {
                        l.active = true;
                    } else {
                        l.active = false;
                    }
                } else {
                    l.active = false;
                }
            }
        }
    }
    
    @Override
    public final Sprite findChild (Text tag, boolean atOnce) {
        return Scene.findSprite (this, tag, atOnce);
    }
    
    @Override
    public final Rect2 getImage (int frame) {
        return null;
    }
    
    @Override
    public final void update () {
        Scene.resetSprites (this);
    }
    
    @Override
    public final void addChild (Actor a) {
        Sprite.addPending (this, a);
    }
    
    @Override
    public final void addSprite (Sprite container, Actor a) {
        Scene.addSprite (this, container, a);
    }
    
    @Override
    public final void draw (Painter g) {
        // Children and bar are clipped to the view, and the previous clip is restored at the end.
        g.saveClip ();
        int x = Sprite.getGlobalX (this);
        int y = Sprite.getGlobalY (this);
        g.intersectClip (x, y, this.screenWidth, this.screenHeight);
        Scene.drawScene (this, g);
        if (this.barWidth > 0) {
            int size = this.vertical ? this.screenWidth : this.screenHeight;
            // The bar is shown only when the content is longer than the view.
            if (this.contentSize > size) {
                if (this.flingVelocity != 0) {
                    this.barAlpha = 128;
                } else {
                    this.barAlpha -= 8; 
                    if (this.barAlpha < 0) {
                        this.barAlpha = 0;
                    }
                }
                if (this.barAlpha > 0) {
                    // Bar length follows the visible fraction: a 200 view over 400 of content
                    // gives 100. Its position comes from Arrays.clamp, given the scroll offset,
                    // the range ends 0 and size - contentSize, and the track end size - barSize.
                    int barSize = size * size / this.contentSize;
                    int barPos = size - this.contentSize;
                    barPos = Arrays.clamp (this.scrollPos / 100, 0, 0, barPos, 
                            size - barSize);
                    int color = Painter.withAlpha (this.barColor, this.barAlpha);
                    if (this.vertical) {
                        g.fillColorRect (x + barPos, y + this.screenHeight - this.barWidth,
                                barSize, this.barWidth, color);                    
                    } else { 
                        g.fillColorRect (x + this.screenWidth - this.barWidth, y + barPos, 
                                this.barWidth, barSize, color);
                    }
                }
            }
        }
        g.restoreClip ();
    }
    
    @Override
    public final void updateTree () {
        Scene.updateScene (this);
        
        final int n = this.sprites.size ();
        // Content length is the padding at each end plus each item's size plus one gap between
        // neighbours. For example, paddingTop 10, gap 8 and three 40-high items give 10 + 3 * 48 +
        // 10 - 8 = 156. Each child is also stretched across the view, less the cross padding on
        // both sides.
        if (n > 0) {
            Sprite l;
            int current;
            if (this.vertical) {
                this.contentSize = this.paddingLeft;
                int h = this.screenHeight - 2 * this.paddingTop;
                for (int i = 0; i < n; i++) {
                    l = (Sprite) this.sprites.get (i);
                    l.posY = this.paddingTop;
                    l.screenHeight = h;
                    current = this.contentSize;
                    this.contentSize = current + (l.screenWidth + this.gap);
                }
                this.contentSize += this.paddingLeft - this.gap; 
            } else {
                this.contentSize = this.paddingTop;
                int w = this.screenWidth - 2 * this.paddingLeft;
                for (int i = 0; i < n; i++) {
                    l = (Sprite) this.sprites.get (i);
                    l.posX = this.paddingLeft;
                    l.screenWidth = w;
                    current = this.contentSize;
                    this.contentSize = current + (l.screenHeight + this.gap);
                }
                this.contentSize += this.paddingTop - this.gap;
            }
        } else {
            if (this.vertical) {
                this.contentSize = 2 * this.paddingLeft;
            } else {
                this.contentSize = 2 * this.paddingTop; 
            }
        }
        
        Scene.handleInput (this);
        final int size = this.vertical ? this.screenWidth : this.screenHeight;
        if (this.contentSize > size) {
            // A new press sets touching by testing the press start against the view's global
            // bounds.
            if (GameState.isDownNow (134217728)) {
                this.touching = GameState.isStartHit (Sprite.getGlobalX (this), 
                        Sprite.getGlobalY (this), this.screenWidth, this.screenHeight);
            }
            boolean passiveDrag = true;
            if (this.touching) {
                if (GameState.isMoved ()) {
                    Sprite.toLocalX (this, GameState.getStartX ());
                    Sprite.toLocalY (this, GameState.getStartY ());
                    final int delta = 100 * (this.vertical ? GameState.getDeltaX ()
                            : GameState.getDeltaY ());
                    int v = delta;
                    this.scrollPos += delta;
                    if (v != 0) {
                        // Reversing direction or starting from rest takes the new delta as the
                        // velocity. In the same direction the larger magnitude wins, otherwise the
                        // two are averaged: velocity 300 with delta 500 gives 500, and with delta
                        // 200 gives 250.
                        if ((v > 0 && this.flingVelocity <= 0)
                                || (v < 0 && this.flingVelocity >= 0)) {
                            this.flingVelocity = v;
                        } else {
                            if (Arrays.abs (v) > Arrays.abs (this.flingVelocity)) {
                                this.flingVelocity = v;
                            } else {
                                this.flingVelocity = (this.flingVelocity + v) / 2;
                            }
                        }
                    } else {
                        this.flingVelocity = 0;
                    }
                    this.layoutItems ();
                    GameState.disable ();
                    passiveDrag = false;
                } else if (GameState.isFlicked ()) {
                    if (this.flingVelocity == 0) {
                        this.layoutItems ();
                        passiveDrag = false;
                    } else {
                        this.flingVelocity = 0;
                        passiveDrag = false;
                    }
                } else if (GameState.wasDown (134217728)) {
                    this.layoutItems ();
                    passiveDrag = false;
                }
            }
            if (passiveDrag) {
                // Past the start, the offset is capped at one view extent and then eased toward 0.
                if (this.scrollPos > 0) {
                    if (this.scrollPos > 100 * size) {
                        this.scrollPos = 100 * size;
                    }
                    this.scrollPos = Arrays.approach (this.scrollPos, 0, 20, 
                            Integer.MAX_VALUE, 1);
                    passiveDrag = false;
                } else {
                    // Past the end: for a 200 view over 400 of content, the lowest resting offset
                    // is -20000.
                    int y = 100 * (size - this.contentSize);
                    if (this.scrollPos < y) {
                        this.scrollPos = Arrays.approach (this.scrollPos, y, 20,
                                Integer.MAX_VALUE, 1);
                        passiveDrag = false;
                    }
                }
                if (passiveDrag) {
                    // Coasting keeps 90% of the velocity per frame (1000, 900, 810, ...) and stops
                    // once its magnitude is 25 or less.
                    this.flingVelocity = this.flingVelocity * 90 / 100;
                    if (Arrays.abs (this.flingVelocity) <= 25) {
                        this.flingVelocity = 0;
                    }
                    this.scrollPos += this.flingVelocity;
                } else {
                    // Springing back cancels coasting.
                    this.flingVelocity = 0;
                }
                this.layoutItems ();
            }
        } else {
            this.scrollPos = Arrays.approach (this.scrollPos, 0, 20, Integer.MAX_VALUE, 1);
            this.layoutItems ();
        }
    }
    
    @Override
    public final void removeSprite (Sprite container, Actor a) {
        Scene.removeSprite (this, container, a);
    }
    
    @Override
    public final boolean isBusy () {
        return hasChildren (this);
    }

    public static void setVertical (ScrollBar bar, boolean vertical) {
        bar.vertical = vertical;
        if (bar.vertical) {
            // The offset is set to one view extent, which is above 0, so updateTree eases it back
            // to 0 and the content slides into place.
            bar.scrollPos = 100 * bar.screenWidth;
        } else {
            bar.scrollPos = 100 * bar.screenHeight;
        }
    }
}
