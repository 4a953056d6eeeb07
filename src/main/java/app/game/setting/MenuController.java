/*
 * Carries out one of three follow-up actions for a settings page when detach is called, chosen by
 * the state field. The constructor binds the page from the static current field, and setPage
 * replaces both the page and the state before detach reads them. State 0 sets nextState of a
 * LogoutPanel to 1; state 1 builds a ResourceCheckScreen and starts it with a MoveAnimation at a
 * centred position; state 2 clears the cache for .sav and deletes three paths from the building
 * list. Any other state does nothing.
 */
package app.game.setting;

import app.GameState;
import app.base.BaseState;
import app.layout.ButtonView;
import app.platform.Text;
import app.resource.ResourceFile;
import game.animation.MoveAnimation;
import screens.settings.ResourceCheckScreen;
import screens.settings.panels.LogoutPanel;
import sprite.FinishHandler;
import sprite.Sprite;

// 设置页面切换控制器。
public final class MenuController extends FinishHandler {
    // 当前页面对象。
    public Sprite currentPage;
    // 当前页面状态值。
    public int state;

    // 绑定当前要处理的页面对象。
    public MenuController() {
        this.currentPage = (Sprite) MenuController.current;
    }

    @Override
    // 根据页面状态执行对应的后续行为。
    public final void detach(BaseState base) {
        switch (this.state) {
            case 0:
                ((LogoutPanel) this.currentPage).nextState = 1;
                break;
            case 1:
                ResourceCheckScreen gameScreen = new ResourceCheckScreen();
                gameScreen.form = gameScreen.layout.createView(19);
                gameScreen.form.frameIndex = 0;
                gameScreen.form.refreshSize();
                gameScreen.statusLabel = (ButtonView) gameScreen.form.nodeAt(18);
                gameScreen.progressLabel = (ButtonView) gameScreen.form.nodeAt(5);
                gameScreen.barArea = gameScreen.form.boundsFor(21);
                gameScreen.checkingText = new Text("\u6b63\u5728\u4e0b\u8f7d......");
                gameScreen.doneText = new Text("\u4e0b\u8f7d\u5b8c\u6bd5");
                // Integer division centres the form: with screenWidth 480 and form width 300, x is
                // 90; with screenHeight 320 and form height 300, y is 10, which the check below
                // raises to 28.
                int positionX = (gameScreen.screenWidth - gameScreen.form.width) / 2;
                int positionY = (gameScreen.screenHeight - gameScreen.form.height) / 2;
                if (positionY < 28) {
                    positionY = 28;
                }
                MoveAnimation transition = new MoveAnimation();
                MoveAnimation.start(transition, gameScreen, false, 6, 0, 255);
                Sprite.startDrag(gameScreen, transition, positionX, positionY, gameScreen.form.width, gameScreen.form.height);
                break;
            case 2:
                ResourceFile.clearCache(new Text(".sav"));
                GameState gameState = GameState.getInstance();
                ResourceFile.delete(gameState.buildingList.slotB);
                ResourceFile.delete(gameState.buildingList.slotA);
                ResourceFile.delete(gameState.buildingList.path);
                break;
        }
    }

    // 更新页面对象和状态值。
    public final void setPage(Sprite page, int pageState) {
        this.currentPage = page;
        // Both fields are overwritten together, so the page and the state detach acts on always
        // come from the same call.
        this.state = pageState;
    }
}
