package logic.title;

import app.base.BaseState;
import app.platform.Text;

/**
 * One player title: key is the title as the server names it (PlayerEntry.title), name the text the
 * village HUD shows for it.
 */
public final class HeroConfig extends BaseState {
    public Text key = new Text();
    public Text name = new Text();

    public final Text getName() {
        return name;
    }
}
