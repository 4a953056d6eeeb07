/*
 * Scene that draws a laid-out view, forwards input to its children and shows one page at a time
 * from a keyed collection. The constructor pushes a pak and builds render info, and update later
 * clears that render info and pops the pak, so the two calls pair up. Each frame updateTree polls
 * the view, and event 29 plays a sound and calls showMessage, which starts a move animation and
 * asks the parent to remove this scene. ErrorDialogHandler drives the scene from outside: it
 * either stores a chosen server and calls showMessage, or calls switchTo to show the page for the
 * selected index.
 */
package app.game.handler;

import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.ordered.KeyedList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.dialog.ScrollGridView;
import app.server.ServerInfo;
import app.server.ServerSelectState;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * 服务器选择场景 - 显示服务器列表并切换页面
 */
public final class BattleScene extends Scene {

    public ServerSelectState model = (ServerSelectState) current;

    public PageList timer;
    public AnimationCursor view;
    public ServerInfo server;
    /**
     * Pages keyed by the Text form of an index. The constructor leaves this null, so it must be
     * assigned before switchTo runs.
     */
    public KeyedList dialog;
    public ScrollableList pageDef;
    /**
     * Its selectedIndex chooses which page switchTo shows.
     */
    public ScrollableList pageDefault;
    /**
     * Receives detach(server) from update, but only when both it and server are set.
     */
    public FinishHandler listener;
    /**
     * The page sprite currently added to this scene, or null before the first switch.
     */
    public ScrollGridView currentPage;

    public BattleScene() {
        dialog = null;
        game.serverLogic.pushPak();
        timer = game.buildRenderInfo();
    }

    @Override
    public final Sprite findChild(Text name, boolean recursive) {
        return Scene.findSprite(this, name, recursive);
    }

    @Override
    public final Rect2 getImage(int animIdx) {
        return null;
    }

    @Override
    public final void update() {
        // Releases what the constructor set up: it clears the render info, drops the sprites and
        // pops the pak pushed there.
        timer.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
        // The server is set by ErrorDialogHandler mode 1 just before it calls showMessage.
        if (listener != null && server != null) {
            listener.detach(server);
        }
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor name) {
        Scene.addSprite(this, sprite, name);
    }

    @Override
    public final void draw(Painter g) {
        // The view is re-anchored to this scene's global position every frame, and child sprites
        // are drawn after it, so they paint over it.
        view.offsetX = (short) Sprite.getGlobalX(this);
        view.offsetY = (short) Sprite.getGlobalY(this);
        view.scale = Painter.multiplyColor(zOrder, alpha);
        view.draw(g);
        Scene.drawScene(this, g);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // processInput returns an event code. Every code except 29, including 4 through 28, falls
        // into the branch that does nothing.
        int event = view.processInput();
        switch (event) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            default:
                break;

            case 29:
                // Plays sound 0 and then leaves the scene through showMessage.
                game.playerStats.playSound(0);
                showMessage();
                break;
        }
        // Child sprites get input only after the view's own event has been handled.
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor name) {
        Scene.removeSprite(this, sprite, name);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    public final void switchTo() {
        // The selected index becomes a Text key. With index 2, for example, the page stored under
        // Text.fromInt(2) is fetched.
        ScrollGridView target = (ScrollGridView) dialog.getByKey(Text.fromInt(pageDefault.selectedIndex));
        boolean switchNeeded;
        // With no current page, the target is simply added. With a different page, the old one is
        // removed first and then the target is added. With the same page, nothing changes, so the
        // visible page is not removed and re-added.
        if (currentPage != null) {
            if (currentPage != target) {
                Scene.removeSprite(this, currentPage, null);
                currentPage = null;
                switchNeeded = true;
            } else {
                switchNeeded = false;
            }
        } else {
            switchNeeded = true;
        }
        if (switchNeeded) {
            Scene.addSprite(this, target, null);
            currentPage = target;
        }
    }

    public final void showMessage() {
        MoveAnimation animation = new MoveAnimation();
        MoveAnimation.start(animation, this, true, 6, 255, 0);
        // The scene asks its parent to remove it and passes the new animation as the actor, so the
        // removal goes along with the move animation.
        parent.removeSprite(this, animation);
    }
}
