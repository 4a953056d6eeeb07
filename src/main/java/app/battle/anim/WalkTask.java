/*
 * Leads the player through a chain of views, highlighting each in turn: menuView, the
 * menuButtonGroupHView group, and an entry of petListForm. It then watches buttons on
 * petDetailsForm and messageBox until the pet's level reaches limit or an info box appears, and
 * waits for the details form and the list to close. updateTree uses the shared step scheme: a
 * non-negative userFlags is copied into userData with ticks reset. Steps 6 and 7 record the pet's
 * level experience on entry, and then the current step is polled for the view it waits on. Steps 4
 * and 5 are never requested.
 */
package app.battle.anim;

import app.pet2.PetScene;
import app.GameState;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class WalkTask extends Sprite {

    /**
     * When true, step 2 jumps straight to step 11 instead of selecting a pet.
     */
    public boolean useAlternate;

    /**
     * Added to 2000 to choose the pet list entry for step 3; e.g. variant 2 gives index 2002.
     */
    public int variant;

    /**
     * Level bound: step 6 stops once the level is above it, step 7 once the level is at or above
     * it.
     */
    public int limit;

    public FinishHandler callback;

    /**
     * Level experience read on entry into step 6 or 7; a different current value restarts step 7.
     */
    public int lastValue;

    public int ticks;

    public app.GameState client = (app.GameState) current;

    public WalkTask() {
        locked = true;
        client = app.GameState.getInstance();
        userFlags = 0;
    }

    // Area to highlight for the current step, or null when nothing is shown.
    private Rect2 checkState() {
        Rect2 spec = null;
        if (userFlags < 0 && !removing && !client.mapState.isBusy() && !hasChildren(client.saveBase)) {
            switch (userData) {
                case 1: {
                    spec = Scene.findView(client.saveBase, client.menuView, 13);
                    break;
                }
                case 2: {
                    spec = Scene.findView(client.saveBase, client.menuButtonGroupHView, 14);
                    break;
                }
                case 3: {
                    int index = 2000;
                    index = index + variant;
                    spec = Scene.findView(client.mapState, client.petListForm, index);
                    break;
                }
                // Steps 6 and 7 share view 24 of the details form; step 8 uses 23, step 10 uses 5,
                // step 9 uses view 3 of the message box, and step 11 uses view 1 of the pet list.
                case 6:
                    spec = Scene.findView(client.mapState, client.petDetailsForm, 24);
                    break;
                case 7:
                    spec = Scene.findView(client.mapState, client.petDetailsForm, 24);
                    break;
                case 8:
                    spec = Scene.findView(client.mapState, client.petDetailsForm, 23);
                    break;
                case 9:
                    spec = Scene.findView(client.mapState, client.messageBox, 3);
                    break;
                case 10:
                    spec = Scene.findView(client.mapState, client.petDetailsForm, 5);
                    break;
                case 11:
                    spec = Scene.findView(client.mapState, client.petListForm, 1);
                    break;
            }
        }
        return spec;
    }

    @Override
    public final void update() {
        if (callback != null) {
            callback.detach(null);
        }
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return null;
    }

    @Override
    public final void addChild(Actor actor) {
        addPending(this, actor);
    }

    @Override
    public final void draw(Painter painter) {
        Rect2 spec = this.checkState();
        if (spec != null) {
            int alpha = Painter.multiplyColor(zOrder, this.alpha);
            client.missionData.drawCentered(painter, spec.x, spec.y, spec.width, spec.height, alpha);
        }
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void updateTree() {
        Sprite.updateChildren(this);
        if (userFlags >= 0) {
            userData = userFlags;
            userFlags = -1;
            ticks = 0;
            switch (userData) {
            case 6:
            case 7: {
                // Reading lastValue on every entry into 6 or 7 lets step 7 detect the next change
                // after it restarts itself.
                PetScene petScene = (PetScene) client.mapState.findChild(client.petDetailsForm, true);
                if (petScene != null) {
                    lastValue = petScene.pet.getLevelExp();
                }
                break;
            }
            default:
                break;
            }
        }
        switch (userData) {
        case 0: {
            // From the fourth update, clears the client lists once at tick 30 while map sprites
            // remain, and moves to step 1 once the map state is empty.
            if (ticks > 2) {
                if (client.mapState.sprites.size() > 0) {
                    if (ticks == 30) {
                        client.clearLists();
                    }
                } else {
                    userFlags = 1;
                }
            }
            break;
        }
        case 1: {
            // Advances as soon as the button group view exists under the save base.
            if (Scene.findSprite(client.saveBase, client.menuButtonGroupHView, true) != null) {
                userFlags = 2;
            }
            break;
        }
        case 2: {
            if (client.mapState.findChild(client.petListForm, true) != null) {
                if (useAlternate) {
                    userFlags = 11;
                } else {
                    userFlags = 3;
                }
            }
            break;
        }
        case 3: {
            if (client.mapState.findChild(client.petDetailsForm, true) != null) {
                userFlags = 6;
            }
            break;
        }
        case 6:
        case 7: {
            // An info box or a closed details form ends the loop by moving to step 10.
            if (client.mapState.findChild(client.infoBox, true) != null) {
                userFlags = 10;
            } else {
                PetScene petScene = (PetScene) client.mapState.findChild(client.petDetailsForm, true);
                if (petScene == null) {
                    userFlags = 10;
                    break;
                }
                int endurance = petScene.pet.getLevel();
                int currValue = petScene.pet.getLevelExp();
                // With limit 5 and level 5, step 6 keeps going but step 7 moves to step 10.
                if (userData == 6) {
                    if (endurance > limit) {
                        userFlags = 10;
                        break;
                    }
                } else if (endurance >= limit) {
                    userFlags = 10;
                    break;
                }
                // A change in level experience re-requests step 7, which resets ticks and reads
                // lastValue again. With no change, cdIsRed equal to 1 moves on to step 8.
                if (currValue != lastValue) {
                    userFlags = 7; // restart
                } else if (petScene.pet.cdIsRed == 1) {
                    userFlags = 8;
                }
            }
            break;
        }
        case 8: {
            // An info box takes priority over a message box.
            if (client.mapState.findChild(client.infoBox, true) != null) {
                userFlags = 10;
            } else if (client.mapState.findChild(client.messageBox, true) != null) {
                userFlags = 9;
            }
            break;
        }
        case 9: {
            Sprite spr = client.mapState.findChild(client.messageBox, true);
            // Once the message box closes, the task returns to step 7 and keeps watching the
            // experience value.
            if (spr == null) {
                userFlags = 7;
            }
            break;
        }
        case 10: {
            Sprite spr = client.mapState.findChild(client.petDetailsForm, true);
            if (spr == null) {
                userFlags = 11;
            }
            break;
        }
        case 11: {
            Sprite spr = client.mapState.findChild(client.petListForm, true);
            // Closing the pet list is the last step and removes the task.
            if (spr == null) {
                parent.removeSprite(this, null);
            }
            break;
        }
        }
        ticks++;
        Rect2 spec = checkState();
        // && binds tighter than ||, so disable is skipped only when an area exists, the pointer
        // has not moved, and it hits the area.
        if (spec == null || app.platform.GameState.isMoved()
                || !app.platform.GameState.isPointerHit(spec.x, spec.y, spec.width, spec.height)
                && !app.platform.GameState.isHit(spec.x, spec.y, spec.width, spec.height)) {
            app.platform.GameState.disable();
        }
    }

    @Override
    public final boolean isBusy() {
        return hasChildren(this);
    }
}
