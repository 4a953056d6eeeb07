package app.battle2.state;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.Text;

/**
 * A buff on a unit in the battle simulator: the card that placed it (sourceId), its tag as
 * reported to the playback, the turns it has left and its effects (Effect entries).
 */
public final class Buff extends BaseState {
    public int sourceId;
    public Text tag;
    public int remaining;
    public ObjectList effects = new ObjectList();
}
