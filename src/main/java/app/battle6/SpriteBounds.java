/*
 * Pairs a sprite with label state and computes the sprite's on-screen rectangle from a view's
 * builder.
 */
package app.battle6;

import app.platform.Rect2;
import app.platform.Text;

import app.base.BaseState;
import app.sprite.Scene;
import app.sprite.Sprite;

public final class SpriteBounds extends BaseState {
    public Sprite sprite;
    public Text text;
    public boolean enabled;
    public int layer;
    public boolean highlighted;
    public Text label;

    public SpriteBounds() {
        this.sprite = null;
    }

    /**
     * The rect is centred on the sprite's cell in screen space, with its size scaled by scaleX /
     * scaleY. A width of 40 at 3/2 becomes 60, so a centre x of 100 gives x = 70. sprite must be
     * set before this is called.
     */
    public final Rect2 screenRect(Scene view) {
        Rect2 rect = new Rect2();
        int centerX = view.builder.toScreenX(this.sprite.cellX);
        int centerY = view.builder.toScreenY(this.sprite.cellZ);
        int width = (this.sprite.bounds.width * view.builder.scaleX) / view.builder.scaleY;
        int height = (this.sprite.bounds.height * view.builder.scaleX) / view.builder.scaleY;
        rect.x = centerX - (width / 2);
        rect.width = width;
        rect.y = centerY - (height / 2);
        rect.height = height;
        return rect;
    }
}
