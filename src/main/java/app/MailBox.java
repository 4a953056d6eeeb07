package app;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.Text;

/**
 * The player's mail as the village HUD checks it: unread is the id of the newest unread mail, -1
 * when there is none; read from the manor reply's "myMail" ({"unread"}; a missing key: none).
 */
public final class MailBox extends BaseState {
    public int unread = -1;

    public final void load(ConfigNode node) {
        if (node == null) {
            return;
        }
        Text key = new Text("unread");
        unread = node.has(key) ? node.getInt(key) : -1;
    }
}
