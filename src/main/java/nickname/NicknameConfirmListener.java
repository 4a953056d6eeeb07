/*
 * Receives the result of the unchanged-nickname dialog; mode 0 refreshes type-215 missions and
 * sets owner.userFlags to 2, so the owner stores the name and closes.
 */
package nickname;

import app.GameState;
import app.base.BaseState;
import sprite.FinishHandler;

/**
 * 昵称确认对话框结果回调。
 * (Dialog result callback: handles confirmation of keeping the nickname)
 */
public final class NicknameConfirmListener extends FinishHandler {

    public int mode;

    /**
     * NicknameWindow assigns owner itself, but this cast still requires current to be a
     * NicknameWindow or null.
     */
    public NicknameWindow owner = (NicknameWindow) current;

    @Override
    public final void detach(BaseState caller) {
        GameState game = GameState.getInstance();
        switch (mode) {
            case 0: {
                game.missionData.refreshType215();
                owner.userFlags = 2;
                break;
            }
            default:
        }
    }
}
