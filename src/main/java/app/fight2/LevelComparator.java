/*
 * Orders MapInfo doors for ListSorter by returning the difference of their areaId values.
 */
package app.fight2;

import app.base.BaseState;
import app.ordered.ListSorter;
import game.stage.MapInfo;

public final class LevelComparator extends ListSorter
{
    @Override
    public final int compare(BaseState o1, BaseState o2)
    {
	MapInfo dun1 = (MapInfo)o1;
	MapInfo dun2 = (MapInfo)o2;
	return dun1.areaId.toInt() - dun2.areaId.toInt();
    }

    public LevelComparator()
    {
    }
}
