/*
 * Loading screen that shows progress frames of page 133. The first updateTree loads the page and
 * sets level to 1. Each state-0 request shows frame level; after more than 45 ticks, level rises
 * to 2 and state 0 is requested again. At maxLevel, state 1 is requested instead, which creates
 * scene 1. The first updateTree pushes a pak and update() pops it.
 */
package app.state.login;

import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Sound;
import app.platform.Text;
import app.stats.PlayerStats;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class LoginState extends app.engine.Scene {

    public boolean started;
    public boolean ready;
    public PageList pages;
    public AnimationCursor cursor;
    public int minLevel;
    public int maxLevel;
    public int level;
    public int tick;

    public LoginState() {
        this.started = false;
        this.ready = false;
    }

    @Override
    public final Sprite findChild(Text name, boolean recursive) {
        return Scene.findSprite(this, name, recursive);
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void update() {
        this.pages.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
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
    public final void draw(Painter p) {
        // Nothing is drawn until the page has been loaded and the levels set.
        if (this.started && this.ready) {
            this.cursor.draw(p);
        }
    }

    @Override
    public final void updateTree() {

        // 首次进入时初始化页面
        if (!this.started) {
            PlayerStats callback = game.playerStats;
            Sound.stopSound();
            this.started = true;
            game.serverLogic.pushPak();
            // 加载页面
            pages = game.buildRenderInfo();
            pages.load(133, -1);
            cursor = this.pages.createView(133);
            // 最小进度
            minLevel = 1;
            maxLevel = 2;
            ready = true;
            // 加载进度
            level = minLevel;
            // 设置宽高
            cursor.setBounds(0, 0, this.screenWidth, this.screenHeight);
        }

        // 动画显示进度条
        {
            // A non -1 userFlags is applied once: it becomes userData, and tick restarts at 0 for
            // the new step.
            if (this.userFlags != -1) {
                this.userData = this.userFlags;
                this.userFlags = -1;

                this.tick = 0;
                switch (this.userData) {
                    case 0:
                        // The frame index follows level, so levels 1 and 2 show frames 1 and 2.
                        this.cursor.frameIndex = (short) this.level;
                        break;
                    case 1:
                        game.saveBase.createScene(1, 1, true);
                        break;
                    default:
                        break;
                }
            }

            int state = this.userData;
            switch (state) {
                case 0:
                    // The check runs before the increment, so it first succeeds when tick is 46,
                    // on the 47th frame after entry. The new state then applies on the next frame.
                    if (this.tick > 45) {
                        if (this.level < this.maxLevel) {
                            ++this.level;
                            this.userFlags = 0;
                        } else {
                            this.userFlags = 1;
                        }
                    }
                    break;
            }

            // tick keeps counting in every state; only a state entry resets it.
            ++this.tick;
        }
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
