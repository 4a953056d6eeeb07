/*
 * Holds one configured task: its names, progress, limit, score and shifted index.
 */
package app.activity2;

import app.base.BaseState;
import app.platform.Text;

public final class TaskSlot extends BaseState {

    public Text keyName;
    public Text altKeyName;
    public int progress;
    public int timesMax;
    public int score;
    public int index;
}
