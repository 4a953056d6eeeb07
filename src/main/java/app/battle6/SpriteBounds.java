package app.battle6;

import app.platform.Rect2;
import app.platform.Text;

import app.base.BaseState;
import engine.map.MapView;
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

    public final Rect2 screenRect(MapView view) {
        Rect2 rect = new Rect2();
        int centerX = view.camera.toScreenX(this.sprite.cellX);
        int centerY = view.camera.toScreenY(this.sprite.cellZ);
        int width = (this.sprite.bounds.width * view.camera.zoom) / view.camera.zoomBase;
        int height = (this.sprite.bounds.height * view.camera.zoom) / view.camera.zoomBase;
        rect.x = centerX - (width / 2);
        rect.width = width;
        rect.y = centerY - (height / 2);
        rect.height = height;
        return rect;
    }
}
