/*
 * Runs a villager sprite that rises into view and idles. A tap asks the server for an online
 * amount, and the reply credits coins. The sprite then fades out, or it drifts away after a
 * timeout. canAct is a state machine stored in the sprite's pivot fields: 0 appearing, 1 idling, 2
 * waiting for the reply, 3 leaving and 4 fading. VillageReplyHandler moves it from state 2 to
 * state 4 when the reply arrives. paint draws the sprite and, when tradeId is set, fills in a
 * friend's avatar and name.
 */
package app.state.village;

import app.config.ConfigNode;

import app.GameSession;
import app.GameState;
import avatar.cache.AvatarImageEntry;
import app.base.BaseState;
import app.city.ManorScene;
import app.city.VillageRenderer;
import app.layout.ButtonView;
import app.layout.ImageView2;
import app.platform.Arrays;
import app.platform.Conversions;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.player.PlayerEntry;
import app.sprite.Sprite;
import app.village12.ManorApi;

// Handles villager decoration animations used by village behaviors.
public final class VillageBehavior extends Behavior {

    /**
     * 0 means no friend; paint only looks up the avatar and name when this is non-zero.
     */
    public int tradeId; //exchange

    public ImageView2 tradeRecord; //exchange

    public ButtonView tradeItem; //exchange

    /**
     * Initial velocityZ for the appearing state, and also the range end used when velocityZ is
     * mapped to alpha.
     */
    public short startOffset;

    public GameState game = (GameState) BaseState.current;

    public ManorScene scene = (ManorScene) BaseState.current;

    public Sprite sprite = null;

    /**
     * Returns true when the current flick lands inside the sprite's bounds. It then requests state
     * 2 and disables pointer input so the tap is consumed.
     */
    private boolean checkTrigger() {
        if (app.platform.GameState.isFlicked()) {
            Rect2 r = scene.camera.getBounds(sprite);
            if (app.platform.GameState.isPointerHit(r.x, r.y, r.width, r.height)) {
                sprite.pivotY = 2;
                app.platform.GameState.disable();
                return true;
            }
        }
        return false;
    }

    /**
     * Despite the name, this lowers alpha by 20 per call, clamped at 0, and sets finished when
     * alpha reaches 0.
     */
    private void slideBack() {
        int color = sprite.loopCount;
        int a = Painter.getAlpha(color);
        a = Arrays.max(0, a - 20);
        sprite.loopCount = Painter.withAlpha(color, a);
        if (a <= 0) {
            finished = true;
        }
    }

    /**
     * Unlike paint, this runs whether or not the sprite model is done. Pending states in pivotY
     * are applied first and tag is restarted.
     */
    @Override
    public final void canAct() {
        if (sprite.pivotY >= 0) {
            sprite.pivotX = sprite.pivotY;
            sprite.pivotY = -1;
            sprite.tag = 0;
            switch (sprite.pivotX) {
            case 0:
                sprite.velocityZ = startOffset;
                break;
            case 3:
                sprite.velocityZ = 0;
                break;
            case 2:
                // Entering state 2 plays sound 5 and sends request 1095 once. The sprite stays in
                // state 2 until the reply handler requests state 4.
                scene.game.playerStats.playSound(5);
                VillageReplyHandler replyHandler = new VillageReplyHandler();
                // The handler reaches back into this behavior's scene and sprite when the reply
                // arrives.
                replyHandler.owner = this;
                ManorApi manorApi = scene.game.stateMachine.buildingHandler;
                GameState gameState = GameState.getInstance();
                Text t0 = new Text("villagecp");
                Text t1 = new Text("user");
                Text t2 = new Text("onlineAmt");
                ConfigNode cfg = new ConfigNode();
                boolean addSign = true;
                boolean sendKey = true;
                boolean closeMission = false;
                gameState.stateMachine.sendRequest(gameState.stateMachine.apiHost, t0, t1, t2, 1095, cfg, addSign,
                        sendKey, closeMission, replyHandler);
                break;
            }
        }

        switch (sprite.pivotX) {
        case 0:
            // Each frame adds a random value from the 0 to -200 range to velocityZ. Once velocityZ
            // drops below 0 it is pinned at 0 and the idle state is requested.
            short a = (short) Conversions.random(0, -200);
            sprite.velocityZ = (short) (sprite.velocityZ + a);
            if (sprite.velocityZ < 0) {
                sprite.velocityZ = 0;
                sprite.pivotY = 1;
            }

            sprite.stepWithJump();

            // Map the current velocityZ onto the sprite's alpha.
            short vz = sprite.velocityZ;
            int alpha = startOffset;
            int mappedAlpha = Arrays.clamp(vz, alpha, 0, 0, 255);
            int color = sprite.loopCount;
            color = Painter.withAlpha(color, mappedAlpha);
            sprite.loopCount = color;
            break;
        case 1:
            sprite.advanceLooped();

            if (!checkTrigger()) {
                // Without a tap, the villager idles for about 901 frames before leaving.
                if (sprite.tag > 900) {
                    sprite.pivotY = 3;
                }
            }
            break;
        case 2:
            // Because tag restarts at 0 on entry, workers with amount 0 spawn on the first waiting
            // frame and every 15th frame after it, until the reply arrives.
            if (sprite.tag % 15 == 0) {
                scene.spawnWorkers(0, 0, sprite.cellX, sprite.cellZ, sprite.cellDepth, scene, 6);
            }
            break;
        case 3:
            // A tap still works while leaving and switches to the request state instead.
            if (!checkTrigger()) {
                a = (short) Conversions.random(0, 200);
                sprite.velocityZ = (short) (sprite.velocityZ + a);
                sprite.stepWithJump();

                // The fade starts only once the sprite has climbed past depth 200, and it
                // continues on each later frame.
                if (sprite.cellDepth > 200) {
                    slideBack();
                }
            }
            break;
        case 4:
            slideBack();
            break;
        }

        sprite.tag += 1;
    }

    @Override
    public final void paint(Painter painter, int arg) {
        if (sprite.model.isDone()) {
            int a = Painter.multiplyColor(sprite.loopCount, arg);

            int color = sprite.loopCount;
            sprite.loopCount = a;

            // convert world coordinates to screen coordinates, with camera offsets applied
            // to determine the on-screen draw position
            a = scene.camera.worldX - scene.camera.offsetX;
            int b = scene.camera.worldY - scene.camera.offsetY;

            sprite.drawWithOffset(painter, scene.camera.originX2, scene.camera.originY2, 
                a, b, scene.camera.zoomNum, scene.camera.zoomDen);
            sprite.loopCount = color;

            // The avatar and name are refreshed every frame while tradeId is set.
            if (tradeId != 0) {
                PlayerEntry r = GameSession.getInstance().resources.findFriend(tradeId);

                AvatarImageEntry avatar = game.avatarCache.loadEntry(r.avatarUrl, tradeRecord.image);

                tradeRecord.image = avatar.getImage();
                tradeItem.text = r.name;
            }
        }
    }

    @Override
    public final boolean hitTest(Rect2 r) {
        boolean e = VillageRenderer.isOffscreen(sprite, r);
        return e;
    }
}
