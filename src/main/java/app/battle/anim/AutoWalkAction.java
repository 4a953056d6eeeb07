/*
 * Guides the player through a fixed sequence of steps on the farm and hunting screens, advancing
 * at most one state per updateTree call. userFlags carries a pending state (0 or above) and
 * userData the active one. updateTree moves the pending value into userData, checks the screens
 * for the condition that leads on, and writes the next state back into userFlags. currentRect and
 * draw mark the view for the active state. The end of updateTree calls GameState.disable unless
 * the pointer has not moved and hits that view. The sprite removes itself when the farm NPC is
 * missing or the hunting form closes.
 */
package app.battle.anim;

import app.GameState;
import app.village3.HuntScene;
import app.city.ManorScene;
import app.object.MapObject;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class AutoWalkAction extends Sprite {
    /**
     * Handler given by ShowDialogAction.grant; update hands control back to it through detach.
     */
    public FinishHandler callback;
    public GameState game = ((GameState) current);
    /**
     * Frames spent in the current state; reset to 0 on each transition and raised by one at the
     * end of every updateTree.
     */
    public int step;

    // Area to highlight for the current state, or null when nothing is to be shown.
    private Rect2 currentRect() {
        Rect2 rect = null;
        // Nothing is marked while a transition is pending (userFlags at 0 or above), while the
        // sprite is being removed, while mapState is busy or while saveBase has children.
        if (userFlags < 0 && !removing && !game.mapState.isBusy() && !Sprite.hasChildren(game.saveBase)) {
            switch (userData) {
                // State 1 marks the farm NPC with config id 3010 inside the farm world view; if
                // that NPC is gone there is nothing to mark.
                case 1:
                    MapObject mapObj = game.farmNpcs.findByConfigId(3010);
                    if (mapObj != null) {
                        rect = Scene.findView(game.saveBase, game.farmWorldView, mapObj.objectId);
                        break;
                    } else {
                        return null;
                    }
                // States 2, 3, 4 and 6 each mark a fixed view index inside the form that state
                // waits on; state 0 has no case and yields null.
                case 2:
                    return Scene.findView(game.mapState, game.popMenu, 20);
                case 3:
                    return Scene.findView(game.mapState, game.huntingForm, 5);
                case 4:
                    return Scene.findView(game.mapState, game.huntingPetInfoBox, 22);
                case 6:
                    return Scene.findView(game.mapState, game.huntingForm, 1);
            }
        }
        return rect;
    }

    public AutoWalkAction() {
        locked = true;
        game = GameState.getInstance();
        // Starting userFlags at 0 makes the first updateTree enter state 0.
        userFlags = 0;
    }

    @Override
    public final Sprite findChild(Text script, boolean flag) {
        return null;
    }

    @Override
    public final void update() {
        if (this.callback != null) {
            // Passes a null source to the stored handler's detach on each update call while a
            // handler is set.
            this.callback.detach(null);
        }
    }

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public final void draw(Painter p) {
        Rect2 rect = currentRect();
        if (rect != null) {
            // The marker color comes from multiplyColor applied to zOrder and alpha.
            game.missionData.drawCentered(p, rect.x, rect.y, rect.width, rect.height, Painter.multiplyColor(zOrder, alpha));
        }
    }

    // startY holds the state to enter next (-1 for none), startX the current state.
    @Override
    public final void updateTree() {
        MapObject mapObj;
        Sprite sprite;
        Sprite.updateChildren(this);
        // A pending state is consumed once: userFlags goes back to -1, so the entry work below
        // runs only on the frame of the transition.
        if (userFlags >= 0) {
            userData = userFlags;
            userFlags = -1;
            this.step = 0;
            switch (userData) {
                case 0:
                    // Entering state 0 centers the manor view on the NPC with config id 3010;
                    // without that NPC the guide ends by removing itself from its parent.
                    mapObj = game.farmNpcs.findByConfigId(3010);
                    if (mapObj != null) {
                        ((ManorScene) Scene.findSprite(game.saveBase, game.farmWorldView, true)).centerOn(mapObj.x, mapObj.y);
                        break;
                    } else {
                        this.parent.removeSprite(this, null);
                        break;
                    }
            }
        }
        switch (userData) {
            case 0:
                // State 0 waits until step reaches 3; from then on an empty mapState sprite list
                // moves it to state 1, and if sprites are still present at exactly step 30 the
                // lists are cleared once.
                if (this.step > 2) {
                    if (game.mapState.sprites.size() <= 0) {
                        userFlags = 1;
                        break;
                    } else if (this.step == 30) {
                        game.clearLists();
                        break;
                    }
                }
                break;
            case 1:
                // State 1 probes the land under the center of the open popMenu: a menu at 100,40
                // sized 60 by 20 probes 130,50. Only land with config index 3010 leads on to state
                // 2; other land, or none, sends it back to state 0.
                Sprite temp = game.mapState.findChild(game.popMenu, true);
                if (temp != null) {
                    mapObj = ((ManorScene) Scene.findSprite(game.saveBase, game.farmWorldView, true)).getLandAt(temp.posX + (temp.screenWidth / 2), (temp.screenHeight / 2) + temp.posY);
                    if (mapObj == null) {
                        userFlags = 0;
                        break;
                    } else if (mapObj.config.index == 3010) {
                        userFlags = 2;
                        break;
                    } else {
                        userFlags = 0;
                        break;
                    }
                }
                break;
            case 2:
                if (game.mapState.findChild(game.huntingForm, true) != null) {
                    userFlags = 3;
                    break;
                }
                break;
            // State 3 prefers the pet info box (state 4); only when that is absent does an open
            // infoBox send it straight to state 6.
            case 3:
                if (game.mapState.findChild(game.huntingPetInfoBox, true) != null) {
                    userFlags = 4;
                    break;
                }
                if (game.mapState.findChild(game.infoBox, true) != null) {
                    userFlags = 6;
                }
                break;
            case 4:
                // State 4 ends once the pet info box has closed again.
                if (game.mapState.findChild(game.huntingPetInfoBox, true) == null) {
                    userFlags = 6;
                    break;
                }
                break;
            case 6:
                // State 6 lasts until the hunting form is closed, which ends the guide.
                sprite = (HuntScene) game.mapState.findChild(game.huntingForm, true);
                if (sprite == null) {
                    this.parent.removeSprite(this, null);
                    break;
                }
                break;
        }
        this.step++;
        Rect2 rect = currentRect();
        // With a marked view and a pointer that has not moved, a pointer hit or an isHit inside
        // the view returns early and skips disable; every other case, including no marked view,
        // calls disable.
        if (rect != null) {
            if (!app.platform.GameState.isMoved()) {
                if (!app.platform.GameState.isPointerHit(rect.x, rect.y, rect.width, rect.height)) {
                    if (!app.platform.GameState.isHit(rect.x, rect.y, rect.width, rect.height)) {
                        app.platform.GameState.disable();
                        return;
                    }
                    return;
                }
                return;
            }
        }
        app.platform.GameState.disable();
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final Rect2 getImage(int archive) {
        return null;
    }
}
