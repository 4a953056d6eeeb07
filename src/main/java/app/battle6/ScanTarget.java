/*
 * Data for one stage row: stage, score pair and selection.
 */
package app.battle6;

import game.stage.DungeonStage;
import app.base.BaseState;

public final class ScanTarget extends BaseState {
    public PointPair score;
    public DungeonStage dungeon;
    public boolean selected;
}
