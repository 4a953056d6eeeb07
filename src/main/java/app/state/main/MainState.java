/*
 * Login entry scene. On entering state 0 it asks the SDK to log in when the account is logged out
 * or sdkConfig is missing. A processInput result of 2 drops the login and asks again. Once both
 * the login and sdkConfig are present, it requests state 2. State 2 sets zoneOffset 1 and
 * flowStage 2, then creates scene 13. update() tears down the pages and sprites and calls
 * finishHandler with detach(null).
 */
package app.state.main;

import app.base.GameContext;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.layout.TransformedNode;
import app.platform.IntHolder;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.manor.BootScene;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class MainState extends Scene {

    public BootScene boot;
    public FinishHandler finishHandler;
    public AnimationCursor cursor;
    public PageList pages;

    /**
     * boot is taken from current; pages are built now, but they are cleared only in update().
     */
    public MainState() {
        boot = (BootScene) this.current;
        pages = game.buildRenderInfo();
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

        // 清空UI页数据
        this.pages.clear();
        // 重置场景和精灵状态
        Scene.resetSprites(this);

        // 如果存在FinishHandler，则通知它
        if (this.finishHandler != null) {
            this.finishHandler.detach(null);
        }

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
        // The page view follows the scene's global position. Its scale is combined from zOrder and
        // alpha by multiplyColor.
        this.cursor.offsetX = (short) Sprite.getGlobalX(this);
        this.cursor.offsetY = (short) Sprite.getGlobalY(this);
        this.cursor.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        TransformedNode node = (TransformedNode) this.cursor.nodeAt(3);
        if (node != null) {
            int imageHeight = node.image.getHeight();
            // 计算节点的缩放比例并应用到 offsetX 和 offsetY
            node.offsetX = node.offsetY = this.screenHeight * 10000 / imageHeight;
        }
        this.cursor.draw(p);
        Scene.drawScene(this, p);
    }

    @Override
    public final void updateTree() {

        Scene.updateScene(this);
        // A non-negative userFlags is a one-shot request: it is copied to userData and reset to
        // -1, so the entry work below runs once per request.
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            switch (this.userData) {
                // 开始加载数据
                case 0:
                    // Entering the login screen without an SDK login result (a new game state after
                    // a forced re-login has none) opens the SDK's login view.
                    if (!game.accountState.isLoggedIn() || game.sdkConfig == null)
                    {
                        requestSdkLogin();
                    }
                    // A render() result of 2 drops the SDK login, so the check below cannot
                    // move on to state 2 in the same pass; the login view opens again.
                    if (this.cursor.processInput() == 2)
                    {
                        game.sdkConfig = null;
                        game.zoneOffset = 0;
                        game.accountState.logout();
                        requestSdkLogin();
                    }
                    // Both conditions must hold. A logged-in account without sdkConfig stays in
                    // state 0, where the per-frame check below retries.
                    if (game.accountState.isLoggedIn()) {
                        if (game.sdkConfig != null) {
                            // 转到2去显示 主页
                            this.userFlags = 2;
                        }
                    }
                    break;
                // 显示主页UI
                case 2:
                    {
                        // 设置游戏区域状态为1
                        game.zoneOffset = 1;
                        // 设置游戏流程状态为2
                        game.flowStage = 2;

                        // 切换状态机到状态13
                        game.saveBase.createScene(13, 0, true);

                    }
                    break;
            }
        }
        // State 0 repeats the logout check and the readiness check every frame, so a login result
        // that arrives later still moves the scene on through userFlags.
        switch (this.userData) {
            case 0:
                if (this.cursor.processInput() == 2)
                {
                    game.sdkConfig = null;
                    game.zoneOffset = 0;
                    game.accountState.logout();
                    requestSdkLogin();
                }

                // 数据就绪后去显示主页
                if (game.accountState.isLoggedIn())
                {
                    if (game.sdkConfig != null)
                    {
                        this.userFlags = 2;
                    }
                }
                break;
        }

        // Input is passed on to child sprites after this scene's own state handling.
        Scene.handleInput(this);
    }

    /**
     * Event 83 with value 1: app.game.MainState hands it to SdkFacade.login, which shows the SDK's
     * login view; its result comes back as event 99 (logged in) or 100.
     */
    private static void requestSdkLogin() {
        IntHolder start = new IntHolder();
        start.value = 1;
        GameContext.handler.postMessage(83, start);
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
