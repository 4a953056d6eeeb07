/*
 * Owns the notice rows and places them: items holds NoticeItem rows, layoutItems sets each row's
 * top from the running sum of row heights, and the content helpers convert between outer and
 * content coordinates using border, insetX, animCur and insetY.
 */
package app.notice2;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.Screen;
import app.platform.Text;

public final class NoticeList extends BaseState {

    public int gap;
    public boolean circle;
    public boolean flagged;
    public int insetX;
    public boolean visible;
    public int gap2;
    public NoticeItem focused;
    public int spacing;
    public ObjectList pool;
    public Text hint;
    public int insetY;
    public boolean flip;
    public int top;
    public int total;
    public boolean disable;
    public int animCur;
    public boolean collapsed;
    public int border;
    public boolean animating;
    public boolean focusable;
    public boolean checked;
    public ObjectList children;

    public int defaultHeight;
    public int defaultWidth;

    public ObjectList items;
    public boolean clickable;

    public int vY;

    /**
     * Fields start null and are then replaced by fresh lists, so items, children and pool are
     * empty lists once construction ends; total starts at -1.
     */
    public NoticeList() {
        pool = null;
        items = null;
        children = null;
        hint = new Text();
        int mc = Screen.getCellCount();
        int th = Screen.getTileSize();
        defaultWidth = mc;
        defaultHeight = th;
        visible = true;
        collapsed = true;
        focusable = true;
        clickable = true;
        total = -1;
        items = new ObjectList();
        children = new ObjectList();
        spacing = 4;
        gap2 = 4;
        pool = new ObjectList();
    }

    public final int contentX() {
        return border + insetX;
    }

    public final int contentY() {
        return animCur + insetY;
    }

    /**
     * Inverse of contentX: with border 2 and insetX 10, contentX is 12 and toLocalX(50) is 38.
     */
    public final int toLocalX(int x) {
        return x - (border + insetX);
    }

    public final int toLocalY(int y) {
        return y - (animCur + insetY);
    }

    // Stacks the items vertically, each below the previous one.
    public final void layoutItems() {
        // Rows start gap2 below the top (4 by default) plus gap; with gap 0, vY 0 and row heights
        // 20 and 30, the tops are 4 and 24.
        int y = gap2;
        int i = 0;
        int n = items.size();
        while (i < n) {
            NoticeItem childItem = (NoticeItem) items.get(i);
            childItem.acT = gap + y;
            y += childItem.gradEnd + vY;
            i++;
        }
    }

    /**
     * Only rows in items get the flag; children and the list's own collapsed field stay unchanged.
     */
    public final void setItemsCollapsed(boolean collapsed) {
        int i = 0;
        int n = items.size();
        while (i < n) {
            NoticeItem childItem = (NoticeItem) items.get(i);
            childItem.collapsed = collapsed;
            ++i;
        }
    }
}
