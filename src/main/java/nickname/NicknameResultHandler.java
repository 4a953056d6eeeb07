/*
 * Handles reply 567 to a nickname update. A positive type shows the server message and sets the
 * owner's userFlags to 0, returning it to editing. Any other type sets userFlags to 2, so the
 * owner stores the name and closes, and refreshes type-215 missions. Other codes are ignored.
 */
package nickname;

import app.dialog.MenuPanel;
import app.protocol.Callback;
import app.protocol.Response;

/**
 * 消息回调：昵称修改结果处理。
 * (Message callback: handles the result of nickname update request)
 */
public final class NicknameResultHandler extends Callback {

    public NicknameWindow owner = (NicknameWindow) current;

    @Override
    public final void setIndex(int index) {
    }

    @Override
    public final void setResponse(Response response) {
        switch (response.code) {
            case 567:
                if (response.type > 0) {
                    MenuPanel menu = new MenuPanel();
                    menu.openAt(response.message, 1, null);
                    owner.userFlags = 0;
                } else {
                    owner.userFlags = 2;
                    owner.game.missionData.refreshType215();
                }
                break;
            default:
        }
    }
}
