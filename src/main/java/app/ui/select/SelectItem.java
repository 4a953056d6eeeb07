package app.ui.select;

import app.base.BaseState;
import app.platform.Text;

/**
 * One reward offered by a treasure-board cell: what it is (owner, the cell's ResourceType entry), its name,
 * the amount (level, -1 when the reward is not an item with a count), the board cell it came from
 * (cellIndex, index) and its place in the offer (order).
 */
public final class SelectItem extends BaseState {
    public BaseState owner;
    public int cellIndex;
    public Text displayName;
    public int index;
    public int level;
    public int order;
}
