package app.engine;

import sprite.Scene;

/**
 * The root of the sprite tree: the scene layer (SceneManager) with the popup layer above it.
 * MainState draws it every frame and flushes it once per pump.
 */
public final class UiEngine extends Scene {
    public SceneManager sceneLayer;
    public Scene popupLayer;

    public UiEngine(SceneManager sceneLayer, Scene popupLayer) {
        this.sceneLayer = sceneLayer;
        this.popupLayer = popupLayer;
        addSprite(this, sceneLayer, null);
        addSprite(this, popupLayer, null);
        // Locked as the HUD is: the layer takes no press itself, its popups do (a dialog keeps
        // every press from what lies below while it is dragging), so a press that hits none of
        // them reaches the scene layer.
        popupLayer.locked = true;
    }

    /**
     * One tick of the whole tree: actors, removals, sprite updates and input, scene layer first.
     */
    public final void flush() {
        // The popup layer covers the whole screen: it hands input to its sprites only while it
        // holds a popup or shows the notice popup.
        app.notice2.NoticeScreen notice = app.GameState.getInstance().noticeScreen;
        popupLayer.interactive = popupLayer.sprites.size() > 0 || (notice != null && notice.count == 1);
        updateTree();
    }

    /**
     * Draws the scene layer, then the popup layer. Sprites under an opaque screen-sized sprite are
     * not drawn (Scene.drawScene: GameState.nullBuf2 holds that sprite and its ancestors until the
     * draw reaches it). The popup layer (app.village14.VillageView) is what starts that filter over
     * each frame; if the opaque sprite has left the scene layer since the last frame (a scene
     * replaced the world and its HUD), the filter would never end, hide the popup layer and so
     * stay for good: it is dropped first.
     */
    @Override
    public void draw(app.platform.Painter painter) {
        app.GameState game = app.GameState.getInstance();
        if (game.nullBuf2 != null && !isShown((sprite.Sprite) game.nullBuf2.get(0))) {
            game.nullBuf2 = null;
        }
        Scene.drawScene(this, painter);
    }

    /** True when the sprite is active and hangs, through active scenes, from this root. */
    private boolean isShown(sprite.Sprite s) {
        while (s != null && s != this) {
            if (!s.active || s.removing) {
                return false;
            }
            s = s.parent;
        }
        return s == this;
    }
}
