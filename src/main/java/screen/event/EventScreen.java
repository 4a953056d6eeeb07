package screen.event;

import app.GameState;
import app.TimeWindow;
import app.dialog.MenuPanel;
import app.platform.Text;

/**
 * The event notice the village HUD opens (button 29): a panel with the state of the current event
 * window (GameState.timeWindows.activity): how long until it opens, how long it still runs, or
 * that it is over.
 */
public final class EventScreen {

    public final void open() {
        GameState game = GameState.getInstance();
        TimeWindow window = game.timeWindows.activity;
        int now = game.mapHolder2.currentTime();
        Text message;
        if (now < window.start) {
            message = new Text("活动尚未开始|距离开始还有：").concatText(Text.formatTime(window.start - now));
        } else if (now < window.end) {
            message = new Text("活动进行中|剩余时间：").concatText(Text.formatTime(window.end - now));
        } else {
            message = new Text("活动已结束");
        }
        new MenuPanel().openAt(message, 1, null);
    }
}
