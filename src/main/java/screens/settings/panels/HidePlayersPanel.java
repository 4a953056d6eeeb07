/*
 * Check-box row on frame 22 whose box, node 43, mirrors GameSettings.hidePlayers. A click on
 * widget 43 while isFlicked() holds inverts the setting. The box is synced from the setting once
 * at construction and again each time isReleasedNow returns true, never at the click itself.
 * SettingsScreen.update saves the new value.
 */
package screens.settings.panels;

import app.GameState;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Rect2;
import screens.settings.GameSettings;
import sprite.Actor;
import sprite.Sprite;
import app.platform.Text;

/**
 * Option row with a check box bound to the hidePlayers setting.
 */
public final class HidePlayersPanel extends Sprite {
    public PageList layout;
    public AnimationCursor form;

    public HidePlayersPanel() {
        locked = true;
        layout = GameState.getInstance().buildRenderInfo();
        layout.load(19, -1);
        form = layout.createView(19);
        form.frameIndex = 22;
        form.refreshSize();
        screenWidth = form.width;
        screenHeight = form.height;
        // Syncing here makes the row open with the box matching the stored setting.
        syncCheckBox();
    }

    /**
     * The check state lives in secondaryMode of node 43, which is cast to AnchoredNode.
     */
    private void syncCheckBox() {
        ((AnchoredNode) form.nodeAt(43)).secondaryMode = GameSettings.get().hidePlayers;
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return null;
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void update() {
        layout.clear();
    }

    @Override
    public final void addChild(Actor animation) {
        Sprite.addPending(this, animation);
    }

    @Override
    public final void draw(Painter g) {
        form.offsetX = (short) Sprite.getGlobalX(this);
        form.offsetY = (short) Sprite.getGlobalY(this);
        form.scale = Painter.multiplyColor(zOrder, alpha);
        form.width = (short) screenWidth;
        form.height = (short) screenHeight;
        form.draw(g);
    }

    @Override
    public final void updateTree() {
        int clicked = form.processInput();
        if (app.platform.GameState.isFlicked()) {
            switch (clicked) {
                case 43:
                    {
                        GameSettings settings = GameSettings.get();
                        // The setting becomes Arrays.invert of its old value, and the box shows it
                        // only after the next successful release check.
                        settings.hidePlayers = Arrays.invert(settings.hidePlayers);
                        break;
                    }
                default:
                    break;
            }
        }
        // Between successful release checks, the box keeps its last synced state even if the
        // setting has changed.
        if (app.platform.GameState.isReleasedNow(134217728)) {
            syncCheckBox();
        }
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
