/*
 * Centres the farm world view on the object named by objectId and highlights it while its building
 * view stays in state 8. Step 0 waits for the map state to clear its sprites, and step 1 shows the
 * highlight and watches the building state. The task removes itself if the object is missing or
 * the state is no longer 8. userFlags holds a requested step and userData the current one.
 */
package app.battle.anim;

import app.GameState;

import app.object.MapObject;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.city.ManorScene;
import app.state.walk.UnitAction;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class ObjectStateTask extends Sprite {
    /**
     * Id looked up in farmNpcs and in the manor scene's buildings.
     */
    public int objectId;
    public FinishHandler handler;
    /**
     * Frames since the last step change, reset when a request is applied.
     */
    public int ticks;
    public GameState client = (GameState) ObjectStateTask.current;

    public ObjectStateTask() {
        locked = true;
        client = GameState.getInstance();
        userFlags = 0;
    }

    /**
     * Only step 1 has a target, the object's view in the farm world. It is null while a request is
     * pending, while the task is being removed, or while the map state or save base is busy.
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
        if (userFlags >= 0) {
            userData = userFlags;
            userFlags = -1;
            ticks = 0;
            switch (userData) {
                case 0:
                    {
                        // Entering step 0 centres the view on the object, or removes the task when
                        // farmNpcs has no such id.
                        MapObject object = client.farmNpcs.findById(objectId);
                        if (object != null) {
                            ((ManorScene) Scene.findSprite(client.saveBase, client.farmWorldView, true)).centerOn(object.x, object.y);
                            break;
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
                        // The task ends once the building view exists and its state differs from
                        // 8. A missing scene or building view keeps it waiting.
                        UnitAction plotView = scene.getBuildingById(objectId);
                        if (plotView != null && plotView.state != 8) {
                            parent.removeSprite(this, null);
                        }
                    }
                    break;
                }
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
