/*
 * Runs a scripted farm sequence with nothing highlighted: it zooms the farm camera, launches a
 * fire ball, adds an enemy and then a spawner, and finally removes itself. updateTree uses the
 * same step scheme as the guided tasks. A non-negative userFlags moves into userData, stepTicks
 * resets, the step's entry action runs, and then the current step is polled. Only steps 0, 2, 4
 * and 6 are requested. checkState returns null in every case, so draw paints nothing and each
 * updateTree ends with the platform disable call.
 */
package app.battle.anim;

import app.action.VillageScene;
import app.city.ManorScene;
import app.platform.Arrays;
import app.platform.Conversions;
import app.GameState;
import app.platform.Painter;
import app.platform.Position;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import battle.Enemy;
import battle.FireBall;
import battle.Spawner;
import game.stage.task.FrameTweenTask;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class BankRoutineTask extends Sprite {

    /**
     * Updates since the current step was entered; the thresholds in steps 2 and 6 count these.
     */
    public int stepTicks;

    public app.GameState client = (app.GameState) current;

    public FinishHandler callback;

    public BankRoutineTask() {
        locked = true;
        client = app.GameState.getInstance();
        // Requests step 0 on the first updateTree call.
        userFlags = 0;
        // Cast and used without a null check, so a village scene must exist under the menu view
        // when the task is built.
        VillageScene farmScene = (VillageScene) Scene.findSprite(client.saveBase, client.menuView, true);
        farmScene.active = false;
    }

    private Rect2 checkState() {
        // The step guard is kept, but no step produces an area.
        if (userFlags < 0 && !removing && !client.mapState.isBusy() && !hasChildren(client.saveBase)) {
            // this routine has no area to highlight
        }
        return null;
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
        this.checkState();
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
            stepTicks = 0;
            switch (userData) {
                case 0: {
                    ManorScene farmScene = (ManorScene) Scene.findSprite(client.saveBase, client.farmWorldView, true);
                    // Tweens the camera zoom numerator from its current value to 60% of the
                    // denominator over 20 frames (e.g. zoomDen 200 gives endValue 120). The tween
                    // becomes a pending child of the farm scene, which step 0 polls for.
                    FrameTweenTask twTask = new FrameTweenTask();
                    twTask.host = farmScene;
                    twTask.elapsed = 0;
                    twTask.startFrame = 0;
                    twTask.duration = 20;
                    twTask.startValue = farmScene.camera.zoomNum;
                    twTask.endValue = (farmScene.camera.zoomDen * 60) / 100;
                    twTask.update();
                    Sprite.addPending(farmScene, twTask);
                    break;
                }
                case 2: {
                    // The ball starts at the screen point (cellCount/2, tileSize*2/3); e.g. 480
                    // and 30 give (240, 20). It is shifted by an offset of length cellCount taken
                    // from cos and sin of the converted -48, with dy subtracted from y, then
                    // mapped to world coordinates by the farm camera.
                    int x = Screen.getCellCount() / 2;
                    int y = Screen.getTileSize() * 2 / 3;
                    FireBall ball = new FireBall();
                    app.GameState client1 = app.GameState.getInstance();
                    ball.stage = (ManorScene) Scene.findSprite(client1.saveBase, client1.farmWorldView, true);
                    ball.animation = client1.serverLogic.getPak(ball.animName, null);
                    int radius = Screen.getCellCount();
                    int angleDeg = Conversions.toFixed(-48);
                    int dx = Arrays.round(Conversions.toInt(Conversions.cos(angleDeg) * radius));
                    int dy = Arrays.round(Conversions.toInt(radius * Conversions.sin(angleDeg)));
                    ball.origin = new Position();
                    ball.origin.x = x + dx;
                    ball.origin.y = y - dy;
                    ball.origin.x = ball.stage.camera.toWorldX(ball.origin.x);
                    ball.origin.y = ball.stage.camera.toWorldY(ball.origin.y);
                    ball.elapsed = 0;
                    ball.startFrame = 0;
                    ball.duration = 20;
                    ball.mode = 0;
                    ManorScene farmScene = (ManorScene) Scene.findSprite(client.saveBase, client.farmWorldView, true);
                    // Added to the farm scene's parent; step 4 later waits on that same parent.
                    farmScene.parent.addChild(ball);
                    break;
                }
                case 4: {
                    Enemy enemy = new Enemy();
                    enemy.init(true);
                    ManorScene farmScene = (ManorScene) Scene.findSprite(client.saveBase, client.farmWorldView, true);
                    farmScene.parent.addChild(enemy);
                    break;
                }
                case 6: {
                    Spawner spawner = new Spawner();
                    app.GameState client1 = app.GameState.getInstance();
                    ManorScene farmScene = (ManorScene) Scene.findSprite(client.saveBase, client.farmWorldView, true);
                    farmScene.parent.addChild(spawner);
                    break;
                }
            }
        }

        switch (userData) {
            case 0: {
                ManorScene farmScene = (ManorScene) Scene.findSprite(client.saveBase, client.farmWorldView, true);
                // The zoom tween is the farm scene's child, so an empty farm scene means the zoom
                // has finished.
                if (!hasChildren(farmScene)) {
                    userFlags = 2;
                }
                break;
            }
            case 2: {
                // Advances on the 42nd update of step 2, because stepTicks is 0 on entry and is
                // checked before it is incremented.
                if (stepTicks > 40) {
                    userFlags = 4;
                }
                break;
            }
            case 4: {
                ManorScene farmScene = (ManorScene) Scene.findSprite(client.saveBase, client.farmWorldView, true);
                // Waits until the farm scene's parent, to which the fire ball and enemy were
                // added, no longer reports busy.
                if (!farmScene.parent.isBusy()) {
                    userFlags = 6;
                }
                break;
            }
            case 6: {
                // The spawner gets 151 updates; the task is removed on the 152nd update of step 6.
                if (stepTicks > 150) {
                    parent.removeSprite(this, null);
                }
                break;
            }
        }

        stepTicks = stepTicks + 1;

        Rect2 stateRect = checkState();
        // Called on every update, since no step has a highlight area.
        app.platform.GameState.disable();
    }

    @Override
    public final boolean isBusy() {
        return hasChildren(this);
    }
}
