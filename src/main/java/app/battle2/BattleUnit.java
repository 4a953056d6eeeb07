/*
 * Extends the base state with a single integer move step.
 */
package app.battle2;

import app.base.BaseState;

public class BattleUnit extends BaseState {
    public int moveStep;
}
