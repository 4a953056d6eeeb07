package app.ui.flow;

import app.base.BaseState;
import app.platform.Text;

/**
 * Holds the area and the dungeon chosen on a ScreenController; the screen
 * hands it to its finish handler when it is torn down.
 *
 * first  – area identifier Text
 * second – dungeon identifier Text
 */
public final class ChannelPair extends BaseState {

    /**
     * Both stay null until a StepHandler stores a selection into them.
     */
    public Text first;
    public Text second;
}
