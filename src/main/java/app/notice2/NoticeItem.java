/*
 * Describes one row of a notice list: the constructor links it to the enclosing NoticeList and
 * seeds size and flag defaults, and bindEntry ties it to a NoticeEntry, copying that entry's row
 * height into gradEnd, the height NoticeList.layoutItems advances by.
 */
package app.notice2;

import app.base.BaseState;
import app.platform.Screen;
import app.platform.Text;

public final class NoticeItem extends BaseState {
    public int insetY;
    public NoticeList list;
    public int acL;
    public boolean circle;
    public int acT;

    public Text hint;
    public boolean disable;
    public int padding;
    public boolean collapsed;
    public NoticeEntry entry;
    public int insetX;
    public boolean animating;
    public int gradEnd;
    public boolean focusable;
    public boolean checked;
    public boolean clickable;
    public boolean flagged;
    public boolean visible;
    public int index;

    public NoticeItem() {
        // The inherited current state must be a NoticeList when an item is built, or this cast
        // throws ClassCastException.
        list = (NoticeList) current;
        hint = new Text();
        acL = 0;
        acT = 0;
        int mc = Screen.getCellCount();
        int th = Screen.getTileSize();
        padding = mc;
        gradEnd = th;
        insetX = 0;
        insetY = 0;
        disable = false;
        circle = false;
        visible = true;
        collapsed = true;
        animating = false;
        focusable = true;
        checked = false;
        clickable = true;
        flagged = false;
        index = -1;
    }

    public final void setOffset(int dx, int dy) {
        insetX = dx;
        insetY = dy;
    }

    /**
     * The argument must be a NoticeEntry; the result is false on every call.
     */
    public final boolean bindEntry(BaseState ev) {
        entry = (NoticeEntry) ev;
        gradEnd = entry.rowHeight;
        padding = entry.width;
        return false;
    }
}
