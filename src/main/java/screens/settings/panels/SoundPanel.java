/*
 * Sound toggle row on frame 6 whose box, node 37, mirrors playerStats.soundEnabled rather than
 * GameSettings. A click on widget 37 while isFlicked() holds flips the flag through
 * setSoundEnabled and sets playerStats.current to -1 in both directions. Turning sound on also
 * calls play(1). The box is resynced in the constructor and whenever isReleasedNow returns true.
 */
package screens.settings.panels;

import app.GameState;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import sprite.Actor;
import sprite.Sprite;
import app.platform.Text;

/**
 * Option row with a check box that turns the sound on or off.
 */
public final class SoundPanel extends Sprite {
    public PageList layout;
    public AnimationCursor form;

    public SoundPanel() {
        locked = true;
        layout = GameState.getInstance().buildRenderInfo();
        layout.load(19, -1);
        form = layout.createView(19);
        form.frameIndex = 6;
        form.refreshSize();
        screenWidth = form.width;
        screenHeight = form.height;
        syncCheckBox();
    }

    /**
     * The state is read from playerStats, so the box follows the live sound flag.
     */
    private void syncCheckBox() {
        GameState game = GameState.getInstance();
        ((AnchoredNode) form.nodeAt(37)).secondaryMode = game.playerStats.soundEnabled;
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
                case 37:
                    {
                        GameState game = GameState.getInstance();
                        // The branches order their steps differently. Turning off disables first
                        // and then clears current. Turning on clears current first, then enables,
                        // then calls play(1), so play is issued only after sound is on.
                        if (game.playerStats.soundEnabled) {
                            game.playerStats.setSoundEnabled(false);
                            game.playerStats.current = -1;
                            // This break leaves the case, so the enable path below runs only when
                            // sound was off.
                            break;
                        }
                        game.playerStats.current = -1;
                        game.playerStats.setSoundEnabled(true);
                        game.playerStats.play(1);
                        break;
                    }
                default:
                    break;
            }
        }
        // The box reflects the toggled flag only once this release check succeeds.
        if (app.platform.GameState.isReleasedNow(134217728)) {
            syncCheckBox();
        }
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
