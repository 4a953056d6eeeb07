package screen.labyrinth;

import app.GameState;
import app.dialog.MenuPanel;
import app.platform.Text;

/**
 * Opened by the village HUD's entry 16, which is lit while GameState.mailData has an unread item
 * (FeatureFlags.mailEnabled): a panel that tells whether an exchange item waits in the mail.
 */
public final class LabyrinthExchangeScreen {

    public final void open() {
        GameState game = GameState.getInstance();
        Text message;
        if (game.mailData.unread >= 0) {
            message = new Text("您有新的兑换邮件|编号：").appendInt(game.mailData.unread);
        } else {
            message = new Text("没有新的兑换邮件");
        }
        new MenuPanel().openAt(message, 1, null);
    }
}
