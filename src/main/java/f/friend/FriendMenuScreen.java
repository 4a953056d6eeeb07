/*
 * A popup scene listing actions for one player, held in menu. Its five label fields are the texts
 * FriendMenuHandler compares against the chosen item, so changing a label's text changes which
 * action it triggers. Each frame it updates its children, closes itself on a press outside its
 * bounds, and then handles input. showMenu closes it by removing it from its parent.
 */
package f.friend;

import app.player.PlayerEntry;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.GameState;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class FriendMenuScreen extends Scene {
    public AnimationCursor view;
    /**
     * The player the menu acts on; the handlers read its uid, name, avatarUrl and resources.
     */
    public PlayerEntry menu;
    public Text addFriendLabel = new Text("\u52a0\u4e3a\u597d\u53cb");
    public Text visitLabel = new Text("\u62dc\u8bbf");
    public Text messageLabel = new Text("\u79c1\u4fe1");
    public Text challengeLabel = new Text("\u5207\u78cb");
    public Text deleteLabel = new Text("\u5220\u9664\u597d\u53cb");
    /**
     * Built while the fields are set up, from the inherited game, and cleared by update.
     */
    public PageList stage = game.buildRenderInfo();

    @Override
    public final Sprite findChild(Text text, boolean skipSelf) {
        return Scene.findSprite(this, text, skipSelf);
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void update() {
        this.stage.clear();
        Scene.resetSprites(this);
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor actor) {
        Scene.addSprite(this, sprite, actor);
    }

    @Override
    public final void draw(Painter painter) {
        this.view.offsetX = (short) Sprite.getGlobalX(this);
        this.view.offsetY = (short) Sprite.getGlobalY(this);
        this.view.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.view.draw(painter);

        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);

        // a press outside the menu closes it
        if (GameState.isDownNow(0x8000000) && !GameState.isStartHit(
                (short) Sprite.getGlobalX(this), (short) Sprite.getGlobalY(this), this.screenWidth, this.screenHeight)) {
            this.showMenu();
        }

        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    public final void showMenu() {
        // No animation is passed, unlike FightScreen.showDialog.
        this.parent.removeSprite(this, null);
    }
}
