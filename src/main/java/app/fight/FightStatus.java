/*
 * Stored arena fight record; payload receives the parsed battle file from a 2013 reply just before
 * the record is replayed.
 */
package app.fight;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.Text;

public final class FightStatus extends BaseState {

    public int rank;
    public Text title;
    public Text description;
    public int force;
    public int level;
    public int capacity;
    public Text message;
    public boolean flagged;
    public boolean ready;
    public int count;
    public int amount;
    public ConfigNode payload;
    public int limit;
    public int cost;

}
