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
    }

    /**
     * One tick of the whole tree: actors, removals, sprite updates and input, scene layer first.
     */
    public final void flush() {
        // The popup layer covers the whole screen: it takes the taps only while it holds a popup
        // or shows the notice popup; otherwise they reach the scene layer below it.
        app.notice2.NoticeScreen notice = app.GameState.getInstance().noticeScreen;
        popupLayer.interactive = popupLayer.sprites.size() > 0 || (notice != null && notice.count == 1);
        updateTree();
    }
}
