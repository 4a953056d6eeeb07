/*
 * Guides the player to the farm object named by objectId and through its popup menu and message
 * box. Entering step 0 centres the farm world view on the object, and the task stays only if the
 * object has a crop. Step 1 waits for the popup menu to sit over that object, step 2 waits for the
 * menu to close, and step 3 waits for the message box to close, after which the task removes
 * itself. userFlags holds a requested step and userData the current one. pickTarget turns the
 * current step into a rectangle that draw highlights and updateTree uses to decide on calling
 * disable().
 */
package app.battle.anim;

import app.GameState;

import app.object.MapObject;
import app.farm.CropItem;
import app.dialog.DialogBox;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.city.ManorScene;
import app.state.walk.UnitAction;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class ObjectMenuTask extends Sprite {
    /**
     * Used to look up the object in farmNpcs, to find its building view, and to compare with the
     * land config index under the popup.
     */
    public int objectId;
    public FinishHandler handler;
    /**
     * Frames since the last step change.
     */
    public int ticks;
    public GameState client = (GameState) ObjectMenuTask.current;

    public ObjectMenuTask() {
        locked = true;
        client = GameState.getInstance();
        userFlags = 0;
    }

    /**
     * Null while a step request is pending, while the task is being removed, or while the map
     * state or save base is busy. Step 1 targets the object's view, step 2 targets popup view 10,
     * and step 3 targets message box view 3.
     */
    private Rect2 pickTarget() {
        Rect2 rect = null;
        if (userFlags < 0 && !removing && !client.mapState.isBusy() && !Sprite.hasChildren(client.saveBase)) {
            switch (userData) {
                case 1:
                    {
                        MapObject object = client.farmNpcs.findById(objectId);
                        if (object != null) {
                            rect = Scene.findView(client.saveBase, client.farmWorldView, object.objectId);
                        }
                        break;
                    }
                case 2:
                    rect = Scene.findView(client.mapState, client.popMenu, 10);
                    break;
                case 3:
                    rect = Scene.findView(client.mapState, client.messageBox, 3);
                    break;
                default:
                    break;
            }
        }
        return rect;
    }

    @Override
    public final Sprite findChild(Text key, boolean deep) {
        return null;
    }

    @Override
    public final Rect2 getImage(int id) {
        return null;
    }

    @Override
    public final void update() {
        // Forwards to the handler's detach with null when a handler is set.
        if (handler != null) {
            handler.detach(null);
        }
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void draw(Painter painter) {
        Rect2 rect = pickTarget();
        if (rect != null) {
            int color = Painter.multiplyColor(zOrder, alpha);
            client.missionData.drawCentered(painter, rect.x, rect.y, rect.width, rect.height, color);
        }
    }

    @Override
    public final void updateTree() {
        Sprite.updateChildren(this);
        // A non-negative userFlags becomes the current step, and ticks restarts at 0.
        if (userFlags >= 0) {
            userData = userFlags;
            userFlags = -1;
            ticks = 0;
            switch (userData) {
                case 0:
                    {
                        // The lookup result is cast to CropItem, so objectId is expected to name
                        // one. If the object exists the view is centred on it even when it has no
                        // crop, but the task only stays when crop is set.
                        CropItem plot = (CropItem) client.farmNpcs.findById(objectId);
                        if (plot != null) {
                            ((ManorScene) Scene.findSprite(client.saveBase, client.farmWorldView, true)).centerOn(plot.x, plot.y);
                            if (plot.crop != null) {
                                break;
                            }
                        }
                        parent.removeSprite(this, null);
                        break;
                    }
                default:
                    break;
            }
        }
        switch (userData) {
            case 0:
                // Step 0 waits until ticks exceeds 2 and the map state has no sprites, calling
                // clearLists once at tick 30, and then requests step 1.
                if (ticks > 2) {
                    if (client.mapState.sprites.size() > 0) {
                        if (ticks == 30) {
                            client.clearLists();
                        }
                        break;
                    }
                    userFlags = 1;
                }
                break;
            case 1:
                {
                    ManorScene scene = (ManorScene) Scene.findSprite(client.saveBase, client.farmWorldView, true);
                    if (scene != null) {
                        UnitAction plotView = scene.getBuildingById(objectId);
                        // The task is removed when the building view for objectId reports state 8.
                        // The popup check below still runs in that same frame.
                        if (plotView != null && plotView.state == 8) {
                            parent.removeSprite(this, null);
                        }
                        Sprite popup = client.mapState.findChild(client.popMenu, true);
                        // The popup's centre point is hit-tested against the land. Matching
                        // objectId requests step 2; any other tile, or no tile, requests step 0
                        // and centres again.
                        if (popup != null) {
                            int centerX = popup.posX + popup.screenWidth / 2;
                            int posY = popup.posY;
                            MapObject land = scene.getLandAt(centerX, popup.screenHeight / 2 + posY);
                            if (land == null) {
                                userFlags = 0;
                                break;
                            }
                            if (land.config.index == objectId) {
                                userFlags = 2;
                                break;
                            }
                            userFlags = 0;
                        }
                    }
                    break;
                }
            case 2:
                // Step 2 moves to 3 once the popup menu has closed.
                if (client.mapState.findChild(client.popMenu, true) == null) {
                    userFlags = 3;
                }
                break;
            case 3:
                // Step 3 ends the task once no message box remains under the map state.
                if ((DialogBox) client.mapState.findChild(client.messageBox, true) == null) {
                    parent.removeSprite(this, null);
                }
                break;
            default:
                break;
        }
        // Incremented after the step logic, so the frame that applies a change sees 0.
        ticks++;
        Rect2 rect = pickTarget();
        // disable() is called when there is no target, when isMoved() is true, or when neither
        // isPointerHit nor isHit covers the rectangle.
        if (rect == null || app.platform.GameState.isMoved() || !app.platform.GameState.isPointerHit(rect.x, rect.y, rect.width, rect.height) && !app.platform.GameState.isHit(rect.x, rect.y, rect.width, rect.height)) {
            app.platform.GameState.disable();
        }
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
