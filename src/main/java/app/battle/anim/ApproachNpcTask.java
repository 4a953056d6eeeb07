/*
 * Guides the player through a fixed sequence around farm object 3002. First it centres the farm
 * world view on that object, then it waits until the popup menu sits over a land tile whose config
 * index is 3002, then it waits for client.mlieForm to appear. userFlags holds a requested step and
 * userData the current one; updateTree applies requests and advances the steps each frame.
 * pickTarget maps the current step to a screen rectangle, which draw highlights and updateTree
 * uses to decide on calling disable(). The task removes itself from its parent when the sequence
 * ends or the object cannot be found.
 */
package app.battle.anim;

import app.GameState;

import app.object.MapObject;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.city.ManorScene;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class ApproachNpcTask extends Sprite {
    /**
     * Handler supplied by ApproachNpcStarter; update() forwards to it.
     */
    public FinishHandler npc;
    /**
     * Frames since the last step change; reset to 0 whenever a requested step is applied.
     */
    public int ticks;
    /**
     * The initialiser reads the static current, and the constructor then overwrites the field with
     * GameState.getInstance().
     */
    public GameState client = (GameState) ApproachNpcTask.current;

    /**
     * userFlags starts at 0, so the first updateTree enters step 0.
     */
    public ApproachNpcTask() {
        locked = true;
        client = GameState.getInstance();
        userFlags = 0;
    }

    /**
     * Returns null while a step request is pending (userFlags >= 0), while the task is being
     * removed, or while the map state is busy or the save base has children. Otherwise step 1
     * targets the view of object 3002 in the farm world, step 2 targets view 14 of the popup menu,
     * and every other step gets no rectangle.
     */
    private Rect2 pickTarget() {
        Rect2 rect = null;
        if (userFlags < 0 && !removing && !client.mapState.isBusy() && !Sprite.hasChildren(client.saveBase)) {
            switch (userData) {
                case 1:
                    {
                        MapObject npcObject = client.farmNpcs.findById(3002);
                        if (npcObject != null) {
                            rect = Scene.findView(client.saveBase, client.farmWorldView, npcObject.objectId);
                        }
                        break;
                    }
                case 2:
                    rect = Scene.findView(client.mapState, client.popMenu, 14);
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

    /**
     * Calls the handler's detach with null on each update; nothing happens when no handler is set.
     */
    @Override
    public final void update() {
        if (npc != null) {
            npc.detach(null);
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
        // A non-negative userFlags is a requested step. It becomes userData, userFlags drops to -1
        // and ticks restarts, so a step set in one frame takes effect at the start of the next.
        if (userFlags >= 0) {
            userData = userFlags;
            userFlags = -1;
            ticks = 0;
            switch (userData) {
                case 0:
                    // Step 0 only goes on if the farm sub-screen exists and object 3002 is found,
                    // and in that case the world view is centred on the object. Otherwise the task
                    // removes itself.
                    if (Scene.findSprite(client.saveBase, client.farmSubScreen, true) != null) {
                        MapObject npcObject = client.farmNpcs.findById(3002);
                        if (npcObject != null) {
                            ((ManorScene) Scene.findSprite(client.saveBase, client.farmWorldView, true)).centerOn(npcObject.x, npcObject.y);
                            break;
                        }
                    }
                    parent.removeSprite(this, null);
                    break;
                default:
                    break;
            }
        }
        switch (userData) {
            case 0:
                // Step 0 waits until ticks exceeds 2, then holds while the map state still has
                // sprites. On exactly tick 30 it calls clearLists once. When the map state is
                // empty it requests step 1.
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
                    // The centre of the popup, (posX + screenWidth / 2, posY + screenHeight / 2),
                    // is hit-tested against the manor scene's land. A tile with config index 3002
                    // requests step 2. Any other tile, or no tile, requests step 0, which centres
                    // the view again. With no popup the task keeps waiting.
                    Sprite popup = client.mapState.findChild(client.popMenu, true);
                    if (popup != null) {
                        ManorScene scene = (ManorScene) Scene.findSprite(client.saveBase, client.farmWorldView, true);
                        int centerX = popup.posX + popup.screenWidth / 2;
                        int posY = popup.posY;
                        MapObject land = scene.getLandAt(centerX, popup.screenHeight / 2 + posY);
                        if (land == null) {
                            userFlags = 0;
                            break;
                        }
                        if (land.config.index == 3002) {
                            userFlags = 2;
                            break;
                        }
                        userFlags = 0;
                    }
                    break;
                }
            case 2:
                // Step 2 ends the task as soon as client.mlieForm is found under the map state.
                if (client.mapState.findChild(client.mlieForm, true) != null) {
                    parent.removeSprite(this, null);
                }
                break;
            default:
                break;
        }
        // ticks is incremented after the step logic, so the frame that applies a change sees 0 and
        // the tick-30 check runs on the 31st frame of step 0.
        ticks++;
        Rect2 rect = pickTarget();
        // disable() is called when there is no target, when isMoved() reports true, or when
        // neither isPointerHit nor isHit covers the target rectangle.
        if (rect == null || app.platform.GameState.isMoved() || !app.platform.GameState.isPointerHit(rect.x, rect.y, rect.width, rect.height) && !app.platform.GameState.isHit(rect.x, rect.y, rect.width, rect.height)) {
            app.platform.GameState.disable();
        }
    }

    /**
     * Busy only while the task itself has children.
     */
    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
