/*
 * Displays one captured pet in a layout view that PetCaptureHandler loads and fills before showing
 * it. Each frame, draw places the view at the window's global position and reveals the pet icon
 * once its image has loaded. updateTree closes the window with a fade-out when the view reports
 * input 22. A TipPopup set in dialog is shown once, on update or on a matching input, and is then
 * dropped.
 */
package app.village3;

import app.GameState;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.layout.Sprite;
import app.pet.PetSortEntry;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.tip.TipPopup;
import game.animation.MoveAnimation;
import sprite.Actor;

/**
 * 猎取式神面板。
 * (Pet capture panel that shows the obtained pet details)
 */
public final class PetCaptureWindow extends sprite.Sprite {

    public AnimationCursor scene;

    public Sprite icon;

    public PageList panel;

    public int petId;

    public PetSortEntry petInfo;

    /**
     * Shown at most once, because update and updateTree both null it right after calling
     * showPopup.
     */
    public TipPopup dialog;

    public PetCaptureWindow() {
        GameState game = GameState.getInstance();
        this.tag = game.huntingPetInfoBox;
        // panel still needs a layout and a view created from it before draw or updateTree run,
        // since scene and icon are only set by that caller.
        this.panel = game.buildRenderInfo();
    }

    @Override
    public final sprite.Sprite findChild(Text name, boolean remove) {
        return null;
    }

    @Override
    public final Rect2 getImage(int index) {
        return scene.boundsFor(index);
    }

    @Override
    public final void update() {
        if (dialog != null) {
            dialog.showPopup();
            dialog = null;
        }
        panel.clear();
    }

    @Override
    public final void addChild(Actor child) {
        sprite.Sprite.addPending(this, child);
    }

    @Override
    public final void draw(Painter graphics) {
        // Fitting waits for the image model, so a slow load leaves the icon hidden; once it is
        // visible this check is skipped.
        if (!icon.visible && icon.image.model.isDone()) {
            Rect2 r = scene.boundsFor(14);
            GameState.adjustViewDefault(icon, r, 3);
            icon.visible = true;
        }
        scene.offsetX = (short) sprite.Sprite.getGlobalX(this);
        scene.offsetY = (short) sprite.Sprite.getGlobalY(this);
        // Combining zOrder and alpha lets the fade animation's alpha changes reach the drawn view.
        scene.scale = Painter.multiplyColor(zOrder, alpha);
        scene.draw(graphics);
    }

    @Override
    public final void updateTree() {
        if (app.platform.GameState.isDownNow(134217728) && dialog != null) {
            dialog.showPopup();
            dialog = null;
        }
        switch (scene.processInput()) {
            case 22: {
                GameState game = GameState.getInstance();
                game.playerStats.playSound(0);
                MoveAnimation com = new MoveAnimation();
                MoveAnimation.start(com, this, true, 6, 255, 0);
                // Removal goes through the parent with the fade-out animation rather than
                // detaching the window at once.
                parent.removeSprite(this, com);
                return;
            }
            default:
        }
    }

    @Override
    public final boolean isBusy() {
        return sprite.Sprite.hasChildren(this);
    }
}
