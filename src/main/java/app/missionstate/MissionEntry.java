/*
 * Plain record of an entry's level, title, subtitle and index.
 */
package app.missionstate;

import app.base.BaseState;
import app.platform.Text;

public final class MissionEntry extends BaseState {
    public int level;
    public Text title;
    public Text subtitle;
    public int index;
}
