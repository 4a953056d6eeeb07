/*
 * Holds one arena opponent: id, name, level, ranking, avatar, and the team loaded when fighting.
 */
package app.fight;

import app.base.BaseState;
import app.battle2.path.PathNode;
import app.platform.Text;

public final class FightData extends BaseState {
    public int oppId;
    public Text oppName;
    public int oppLevel;
    public int oppRanking;
    public Text oppAvatar;
    public PathNode opponentTeam;
}
