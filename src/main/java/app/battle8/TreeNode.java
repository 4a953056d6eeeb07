package app.battle8;

import app.base.BaseState;
import app.platform.Text;

/**
 * A node of the tap-to-walk path search on the magic tower map: a cell (x is the slot, y the
 * rank), the node it was reached from, the cost so far (10 a step) and the estimated cost left.
 */
public final class TreeNode extends BaseState {
    public TreeNode parent;
    public int x;
    public int y;
    public int cost;
    public int heuristic;

    /** Cost so far plus the estimate; the search takes the open node with the lowest. */
    public final int score() {
        return cost + heuristic;
    }

    /** The node's key in the open and closed lists of a map gridSize cells wide. */
    public final Text key(int gridSize) {
        return Text.fromInt(y * gridSize + x);
    }

    /** Steps left from (x, y) to (targetX, targetY) moving along rows and columns, 10 each. */
    public static int estimate(int x, int y, int targetX, int targetY) {
        return (Math.abs(targetX - x) + Math.abs(targetY - y)) * 10;
    }
}
