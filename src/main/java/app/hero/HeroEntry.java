package app.hero;

import app.base.BaseState;
import app.platform.Text;

/**
 * One nation the player may pick on the profile page: name is the key sent to the server as
 * "nation" (e.g. "china"), label the text shown for it.
 */
public final class HeroEntry extends BaseState {
    public Text name;
    public Text label;

    public HeroEntry() {
        this.name = new Text();
        this.label = new Text();
    }

    public HeroEntry(Text name, Text label) {
        this.name = name;
        this.label = label;
    }
}
