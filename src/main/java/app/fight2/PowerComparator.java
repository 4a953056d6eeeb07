/*
 * Orders DungeonStage floors for ListSorter by returning the difference of their dunId values.
 */
package app.fight2;

import app.base.BaseState;
import app.ordered.ListSorter;
import game.stage.DungeonStage;

public final class PowerComparator extends ListSorter
{
    @Override
    public final int compare(BaseState o1, BaseState o2)
    {
	DungeonStage dun1 = (DungeonStage)o1;
	DungeonStage dun2 = (DungeonStage)o2;
	return dun1.dunId.toInt() - dun2.dunId.toInt();
    }
}
