/*
 * Keeps mission entries in a list, plus keyed last-visit and next-visit lists; the constructor
 * leaves nextVisit null.
 */
package app.missionstate;

import app.base.BaseState;
import app.ordered.KeyedList;
import app.platform.ObjectList;

public final class MissionBook extends BaseState {
    public ObjectList entries = null;
    public KeyedList lastVisit = null;
    public KeyedList nextVisit = null; // 可缺省

    public MissionBook() {
        this.entries   = new ObjectList();
        this.lastVisit = new KeyedList();
    }
}
