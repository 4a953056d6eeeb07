/*
 * Shows a tooltip frame next to a source rectangle, fades it in, then fades it out and removes it
 * after a countdown or an input. placePopup loads layout 62 and measures the text in a Canvas2 to
 * size the frame. It copies the sized frame into popupCanvas, switches that copy to one of frames
 * 1 to 4, and places both by style. It then starts a fade-in through the UI engine. updateTree
 * drives the countdown each frame, and showPopup starts the fade-out and asks the parent to remove
 * the sprite. canvas and popupCanvas are null until placePopup runs, so it must come before the
 * first draw.
 */
package app.tip;

import app.GameState;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import game.animation.MoveAnimation;
import app.text.Canvas2;
import sprite.Actor;
import sprite.Sprite;

public final class TipPopup extends Sprite {
    public PageList scene;
    public AnimationCursor canvas;
    public AnimationCursor popupCanvas;
    public Rect2 anchor;
    // frames left before the popup closes itself; -1 keeps it open
    public int timer;

    public TipPopup() {
        this.locked = true;
        this.scene = GameState.getInstance().buildRenderInfo();
        // The countdown starts off, so the popup stays up until showPopup is called or a caller
        // sets timer to a positive value.
        this.timer = -1;
    }

    @Override
    public final Sprite findChild(Text tag, boolean unused) {
        return null;
    }

    @Override
    public final Rect2 getImage(int tag) {
        return null;
    }

    @Override
    public final void updateTree() {
        Sprite.updateChildren(this);
        // Children update first. A positive timer then either closes at once when isDownNow
        // reports the flag, or drops by one per frame. Example: timer 3 becomes 2, 1 and then 0 on
        // the third call, and that same call closes the popup.
        if (this.timer > 0) {
            if (app.platform.GameState.isDownNow(134217728)) {
                this.showPopup();
            } else {
                this.timer--;
            }
        }
        // This is checked after the decrement, so the frame that reaches zero closes the popup.
        // showPopup resets timer to -1, so this fires only once.
        if (this.timer == 0) {
            this.showPopup();
        }
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void update() {
        // Clears the render info built in the constructor.
        this.scene.clear();
    }

    @Override
    public final void draw(Painter painter) {
        // Both canvases share one scale from z order and alpha, so a fade dims them together. Only
        // canvas follows the sprite's global position; popupCanvas keeps the offsets set in
        // placePopup.
        int scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.canvas.offsetX = (short)Sprite.getGlobalX(this);
        this.canvas.offsetY = (short)Sprite.getGlobalY(this);
        this.canvas.scale = scale;
        this.canvas.draw(painter);
        this.popupCanvas.scale = scale;
        this.popupCanvas.draw(painter);
    }

    public final void placePopup(Text content, int srcX, int srcY, int srcW, int srcH, int style, int maxW) {
        // Frame 0 of layout 62 is the body, and node 9 is the text slot whose bounds become
        // anchor.
        this.scene.load(62, -1);
        this.canvas = this.scene.createView(62);
        this.canvas.frameIndex = 0;
        this.canvas.refreshSize();
        this.anchor = this.canvas.boundsFor(9);
        GameLayer txt = (GameLayer)this.canvas.nodeAt(9);
        // Frame width minus slot width is the padding around the text, so text wraps at maxW less
        // that padding. Example: frame 120, slot 100 and maxW 300 give a wrap width of 280.
        int margin = this.canvas.width;
        Canvas2 canvas1 = new Canvas2();
        canvas1.setSize(maxW - (margin - this.anchor.width), this.screenHeight);
        // Copies the slot's font settings so the measured size matches how txt draws the same
        // text.
        canvas1.setStyle(txt.fontSize, txt.color, txt.outlineColor, txt.lineSpacing,
                txt.align, txt.outlineFlags);
        canvas1.setText(content);
        canvas1.layout();
        canvas1.fit();
        // grow the frame to fit the laid out text
        if (canvas1.width > this.anchor.width) {
            // Only the excess over the slot is added, so the frame never shrinks below its layout
            // size. Example: text 150 wide in a 100 slot on a 120 frame gives 170.
            this.canvas.width += canvas1.width - this.anchor.width;
        }
        if (canvas1.height > this.anchor.height) {
            this.canvas.height += canvas1.height - this.anchor.height;
        }
        // The sprite's own size becomes the grown frame size, which the placement below reads as
        // screenWidth and screenHeight.
        this.screenWidth = this.canvas.width;
        this.screenHeight = this.canvas.height;
        txt.text = content;
        // After the frame switch and refreshSize below, popupCanvas width and height are the size
        // of that side frame, not of the body.
        this.popupCanvas = this.canvas.copy();
        int x;
        int y;
        // style picks the side of the source rectangle; the other side is used when there is no room
        switch (style) {
        // Style 8 goes right if the room past the source's right edge exceeds side width plus
        // popup width, else left. On the right, posX is srcX + srcW + side width: srcX 50, srcW 40
        // and side 10 give 100.
        case 8:
            if (Screen.getWidth() - (srcX + srcW) > this.popupCanvas.width + this.screenWidth) {
                this.popupCanvas.frameIndex = 1;
                this.popupCanvas.refreshSize();
                x = srcX + srcW;
                x = x + this.popupCanvas.width;
                this.posX = x;
                this.popupCanvas.offsetX = (short)x;
            } else {
                // On the left, posX is srcX minus popup width minus side width, and the side piece
                // is offset to x + screenWidth - its width.
                this.popupCanvas.frameIndex = 2;
                this.popupCanvas.refreshSize();
                x = srcX - this.screenWidth;
                x = x - this.popupCanvas.width;
                this.posX = x;
                this.popupCanvas.offsetX = (short)(x + this.screenWidth - this.popupCanvas.width);
            }
            // Body and side piece are each centred on the source vertically. Example: srcY 200,
            // srcH 40 and height 60 give posY 200 + (-20)/2 = 190.
            y = srcH - this.screenHeight;
            this.posY = y / 2 + srcY;
            y = (srcH - this.popupCanvas.height) / 2;
            y += srcY;
            this.popupCanvas.offsetY = (short)y;
            break;
        case 4:
            // Style 4 mirrors style 8: it goes left when srcX exceeds side plus popup width,
            // otherwise right.
            if (srcX > this.popupCanvas.width + this.screenWidth) {
                this.popupCanvas.frameIndex = 2;
                this.popupCanvas.refreshSize();
                x = srcX - this.screenWidth;
                x = x - this.popupCanvas.width;
                this.posX = x;
                this.popupCanvas.offsetX = (short)(x + this.screenWidth - this.popupCanvas.width);
            } else {
                this.popupCanvas.frameIndex = 1;
                this.popupCanvas.refreshSize();
                x = srcX + srcW;
                x = x + this.popupCanvas.width;
                this.posX = x;
                this.popupCanvas.offsetX = (short)x;
            }
            y = srcH - this.screenHeight;
            this.posY = y / 2 + srcY;
            y = (srcH - this.popupCanvas.height) / 2;
            y += srcY;
            this.popupCanvas.offsetY = (short)y;
            break;
        case 16:
            // Style 16 goes above when srcY leaves room, else below, using frames 4 and 3.
            // Horizontally it is centred on the source and clamped to the screen. Example: srcX
            // 10, srcW 20 and width 100 give 10 + (-80)/2 = -30, clamped to 0.
            if (srcY > this.popupCanvas.height + this.screenHeight) {
                this.popupCanvas.frameIndex = 4;
                this.popupCanvas.refreshSize();
                y = srcY - this.screenHeight;
                y = y - this.popupCanvas.height;
                this.posY = y;
                this.popupCanvas.offsetY = (short)(y + this.screenHeight - this.popupCanvas.height);
            } else {
                this.popupCanvas.frameIndex = 3;
                this.popupCanvas.refreshSize();
                y = srcY + srcH;
                y = y + this.popupCanvas.height;
                this.posY = y;
                this.popupCanvas.offsetY = (short)y;
            }
            x = srcW - this.screenWidth;
            x = x / 2 + srcX;
            if (x < 0) {
                x = 0;
            } else if (x > Screen.getWidth() - this.screenWidth) {
                x = Screen.getWidth() - this.screenWidth;
            }
            this.posX = x;
            // The side piece stays centred on the source without the clamp, so it can sit
            // off-centre on a clamped body.
            x = (srcW - this.popupCanvas.width) / 2;
            x += srcX;
            this.popupCanvas.offsetX = (short)x;
            break;
        case 32:
            // Style 32 mirrors style 16: it goes below when the room under the source is enough,
            // else above. Any other style leaves posX, posY and the popupCanvas offsets unchanged.
            if (Screen.getHeight() - (srcY + srcH) > this.popupCanvas.height + this.screenHeight) {
                this.popupCanvas.frameIndex = 3;
                this.popupCanvas.refreshSize();
                y = srcY + srcH;
                y = y + this.popupCanvas.height;
                this.posY = y;
                this.popupCanvas.offsetY = (short)y;
            } else {
                this.popupCanvas.frameIndex = 4;
                this.popupCanvas.refreshSize();
                y = srcY - this.screenHeight;
                y = y - this.popupCanvas.height;
                this.posY = y;
                this.popupCanvas.offsetY = (short)(y + this.screenHeight - this.popupCanvas.height);
            }
            x = srcW - this.screenWidth;
            x = x / 2 + srcX;
            if (x < 0) {
                x = 0;
            } else if (x > Screen.getWidth() - this.screenWidth) {
                x = Screen.getWidth() - this.screenWidth;
            }
            this.posX = x;
            x = (srcW - this.popupCanvas.width) / 2;
            x += srcX;
            this.popupCanvas.offsetX = (short)x;
            break;
        }
        MoveAnimation mv = new MoveAnimation();
        // false with 0 to 255 fades in, while showPopup uses true with 255 to 0. Registering with
        // uiEngine puts the sprite on screen.
        MoveAnimation.start(mv, this, false, 6, 0, 255);
        GameState.getInstance().uiEngine.addSprite(this, mv);
    }

    public final void showPopup() {
        // The countdown is cleared first so updateTree cannot call this again while the fade-out
        // runs.
        this.timer = -1;
        MoveAnimation mv = new MoveAnimation();
        MoveAnimation.start(mv, this, true, 6, 255, 0);
        this.parent.removeSprite(this, mv);
    }
}
