/*
 * Orders missions by ascending level; levels 3 and 5 compare as -2.
 */
package app.quest;

import app.base.BaseState;
import app.ordered.ListSorter;

public final class MissionIndexComparator extends ListSorter {
    @Override
    public final int compare(BaseState a, BaseState b) {
        Mission o1 = (Mission) a;
        Mission o2 = (Mission) b;
        return o1.level - o2.level;
    }
}
