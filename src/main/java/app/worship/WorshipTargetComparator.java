/*
 * Orders worship targets by descending checkCost status from the shared worship state. For
 * example, statuses 0 and -4 compare to -4, so the target with 0 sorts first under the usual
 * convention that negative means the left item goes first.
 */
package app.worship;

import app.GameState;
import app.base.BaseState;
import app.ordered.ListSorter;

public final class WorshipTargetComparator extends ListSorter {

    @Override
    public int compare(BaseState left, BaseState right) {
        WorshipTarget first = (WorshipTarget) left;
        WorshipTarget second = (WorshipTarget) right;
        GameState game = GameState.getInstance();
        int firstCost = game.worship.checkCost(first.friendId);
        int secondCost = game.worship.checkCost(second.friendId);
        
        return secondCost - firstCost;
    }
}
