/*
 * Holds a countdown together with display values; isFinished is true once remaining reaches zero
 * or goes negative, so an overshoot also counts as finished.
 */
package app.worship;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.Text;

public final class TimedEffect extends BaseState {

    public int remaining;
    public int width;
    public Text text;
    public int startValue;
    public int total;
    public int offsetY;
    public int offsetX;
    public ObjectList pending = null;

    /**
     * 检查定时器是否已到期
     */
    public boolean isFinished() {
        return this.remaining <= 0;
    }
}
