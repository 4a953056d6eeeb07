/*
 * Reply handler for the daily lottery request that VillageScene sends with code 4000.
 */
package app.scene3;

import app.dialog.DialogBox;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;

public final class DailyRewardHandler extends Callback {

    public VillageScene village = (VillageScene) Callback.current;

    @Override
    public final void setIndex(int index) {
    }

    @Override
    public final void setResponse(Response ls) {
        // Both outcomes set userFlags to 2, so the next frame marks every slot granted; a failure
        // also shows the server message in a titled dialog.
        if (ls.type >= 0) {
            switch (ls.code) {
            case 4000:
                village.userFlags = 2;
                break;
            }
        } else {
            switch (ls.code) {
            case 4000:
                village.userFlags = 2;
                // 每日奖励
                Text title = new Text("\u6bcf\u65e5\u5956\u52b1");
                new DialogBox().open(title, ls.message, 6, null);
                break;
            }
        }
    }

}
