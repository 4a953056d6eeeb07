/*
 * Integer pair; stage rows read x as stars and y as level.
 */
package app.battle6;

import app.battle2.BattleUnit;

public final class PointPair extends BattleUnit {
    public int x;
    public int y;
}
