/*
 * Login reward popup. Every frame it looks up today's entry and relabels the button once that
 * entry is claimed. On button 3 it pays out an unclaimed reward, marks it claimed, reports the
 * claim to the server with the current time, and then closes with a move animation. The render
 * list is built at field initialization and cleared in update, which also detaches the finish
 * handler.
 */
package screens.loginreward;

import app.config.ConfigNode;
import app.platform.Rect2;
import app.platform.Text;

import app.GameState;

import app.rechargeday.RechargeDay;

import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.PageList;

import app.platform.Painter;


import game.animation.MoveAnimation;


import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class LoginRewardPage extends Scene {
    // Fields
    public PageList session = game.buildRenderInfo();
    public FinishHandler window;
    public AnimationCursor view;
    public AnchoredNode label;

    public LoginRewardPage() {}

    // Get image bounds by index
    @Override
    public Rect2 getImage(int index) {
        return null;
    }

    // Find child by name
    @Override
    public Sprite findChild(Text name, boolean recursive) {
        return Scene.findSprite(this, name, recursive);
    }

    // Add child to component
    @Override
    public void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    // Draw component
    @Override
    public void draw(Painter painter) {
        // Position the layout at this sprite
        this.view.offsetX = (short)Sprite.getGlobalX(this);
        this.view.offsetY = (short)Sprite.getGlobalY(this);

        this.view.scale = Painter.withAlpha(this.zOrder, this.alpha);
        // Draw the layout
        this.view.draw(painter);

        Scene.drawScene(this, painter);
    }

    // Remove child with callback
    @Override
    public void removeSprite(Sprite sprite, Actor callback) {
        Scene.removeSprite(this, sprite, callback);
    }

    // Add sprite with callback
    @Override
    public void addSprite(Sprite sprite, Actor callback) {
        Scene.addSprite(this, sprite, callback);
    }

    // Claim today's reward when the button is pressed, then close the page
    @Override
    public void updateTree() {
        Scene.updateScene(this);
        // The entry is looked up on every frame, so the claimed flag set below shows up as the new
        // label on the next frame.
        RechargeDay reward = game.lifeSkillData.findTodayEntry();
        if (reward.claimed) {
            // The close text is written into the node's image field.
            this.label.image = (new Text("关闭"));
        }

        switch (this.view.processInput()) {
            case 3:
                game.playerStats.playSound(0);
                if (!reward.claimed) {
                    // The time is read before any payout and sent as the opdate parameter.
                    int now = game.mapHolder2.currentTime();
                    // Experience is applied first, and its level-up result decides whether
                    // refreshCity runs after the request.
                    boolean leveledUp = game.tryLevelUp(reward.exp);
                    game.addCoins(reward.coins);
                    game.addFarmPoints(reward.farmPoints);
                    game.addWood(reward.wood);
                    game.addFood(reward.food);
                    game.addMana(reward.mana);
                    game.addGold(reward.gold);
                    // The entry is marked claimed locally before the request is sent, so a later
                    // press or reopening pays nothing more.
                    reward.claimed = true;
                    GameState instance = GameState.getInstance();
                    Text module = new Text("villagecp");
                    Text method = new Text("user");
                    Text varName = new Text("loginReward");
                    ConfigNode params = new ConfigNode();
                    Text key = new Text();
                    key.setValue("opdate");
                    params.put(key, now);
                    instance.stateMachine.sendRequest(instance.stateMachine.apiHost, module, method, varName, 6504, params, true, true, true, null);
                    if (leveledUp) {
                        game.refreshCity();
                    }
                }

                // The page closes whether or not anything was paid.
                MoveAnimation anim = new MoveAnimation();
                MoveAnimation.start(anim, this, true, 6, 255, 0);
                this.parent.removeSprite(this, anim);
                break;
            default:
                break;
        }
        Scene.handleInput(this);
    }

    // Update component
    @Override
    public void update() {
        // Clear the render list
        this.session.clear();

        // Detach the finish handler
        if (this.window != null) {
            this.window.detach(null);
        }
        Scene.resetSprites(this);
    }

    @Override
    public boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
