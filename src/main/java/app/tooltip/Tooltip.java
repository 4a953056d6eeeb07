package app.tooltip;

import app.GameState;
import app.platform.Painter;
import app.platform.Screen;
import app.platform.Text;
import app.text.Canvas2;
import sprite.Scene;
import sprite.Sprite;

/**
 * A short text bubble beside a spot of the screen (the treasure map shows an effect's description
 * with it). show wraps the text to at most maxWidth, places the bubble by the anchor and attaches
 * it to the top scene; it removes itself once duration updates have passed or on a touch.
 */
public final class Tooltip extends Sprite {
    /** Anchor bits as in show: the bubble's bottom (32) or top (16) edge meets the spot. */
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    private static final int PADDING = 6;

    public Canvas2 canvas;
    /** Updates left before the bubble closes itself. */
    public int duration = 60;

    /**
     * Shows text beside the spot (x, y, width, height), horizontally centred on it. With anchor
     * BOTTOM the bubble stands above the spot, otherwise below it; it is kept on the screen.
     */
    public final void show(Text text, int x, int y, int width, int height, int anchor, int maxWidth) {
        this.canvas = new Canvas2();
        this.canvas.setSize(maxWidth - 2 * PADDING, Screen.getTileSize());
        this.canvas.setStyle(-2, -1, 0xFF000000, 0, 6, 0);
        this.canvas.setText(text);
        this.canvas.layout();
        this.canvas.fit();
        this.screenWidth = this.canvas.width + 2 * PADDING;
        this.screenHeight = this.canvas.height + 2 * PADDING;
        int left = x + width / 2 - this.screenWidth / 2;
        int top = (anchor & BOTTOM) != 0 ? y - this.screenHeight : y + height;
        int maxLeft = Screen.getCellCount() - this.screenWidth;
        int maxTop = Screen.getTileSize() - this.screenHeight;
        this.posX = Math.max(0, Math.min(left, maxLeft));
        this.posY = Math.max(0, Math.min(top, maxTop));
        Scene scene = GameState.getInstance().mapState;
        Scene.addSprite(scene, this, null);
    }

    @Override
    public void updateTree() {
        if (this.duration <= 0 || app.platform.GameState.isDownNow(134217728)) {
            Scene.removeSprite(this.parent, this, null);
        } else {
            this.duration--;
        }
    }

    @Override
    public void draw(Painter painter) {
        int x = Sprite.getGlobalX(this);
        int y = Sprite.getGlobalY(this);
        painter.fillRect(x, y, this.screenWidth, this.screenHeight, 0xC0000000);
        painter.drawFrame(x, y, this.screenWidth, this.screenHeight, 1, 0xFFFFFFFF);
        this.canvas.draw(painter, x + PADDING, y + PADDING);
    }
}
