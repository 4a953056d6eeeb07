package widgets;

import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

/**
 * A row (or, with horizontal false, a column) of titled tabs. Tapping a tab selects it and tells
 * the listener, which receives the new index in an IntHolder. layoutTabs measures the titles and
 * sets the bar's size; a caller may then change the size, and the tabs share what there is.
 */
public final class TabBar extends Sprite {
    public ObjectList titles;
    public TabStyle style;
    public FinishHandler listener;
    public boolean horizontal;
    // 0 centres the titles in their tabs, 1 puts them at the left (or top), 2 at the right.
    public int textAlign;
    // 1 lays the tabs out from the start edge, -1 from the end edge.
    public int direction;
    public int margin;
    public int selected;
    // Natural length of each tab along the bar, from layoutTabs.
    public int[] tabLengths;

    public static void init(TabBar bar, boolean horizontal, ObjectList titles, TabStyle style,
            FinishHandler listener) {
        bar.horizontal = horizontal;
        bar.titles = titles;
        bar.style = style;
        bar.listener = listener;
        bar.direction = 1;
        bar.selected = 0;
        bar.margin = style.gap;
    }

    public TabBar() {
        this.titles = new ObjectList();
        this.tabLengths = new int[0];
    }

    public final int count() {
        return this.titles == null ? 0 : this.titles.size();
    }

    /** Measures every title and sets screenWidth and screenHeight to fit all tabs. */
    public final void layoutTabs() {
        int n = this.count();
        this.tabLengths = new int[n];
        Painter.setTextSize(this.style.textSize);
        int lineHeight = Painter.getLineHeight() + this.style.padding * 2;
        int along = 0;
        int across = lineHeight;
        for (int i = 0; i < n; i++) {
            Text title = (Text) this.titles.get(i);
            int length = this.horizontal ? Painter.measureText(title) + this.style.padding * 2
                    : lineHeight;
            if (!this.horizontal) {
                across = Math.max(across, Painter.measureText(title) + this.style.padding * 2);
            }
            this.tabLengths[i] = length;
            along += length + (i > 0 ? this.margin : 0);
        }
        if (this.horizontal) {
            this.screenWidth = along;
            this.screenHeight = across;
        } else {
            this.screenWidth = across;
            this.screenHeight = along;
        }
    }

    /**
     * Bounds of tab i relative to the bar. When the bar is shorter or longer than the natural
     * length, every tab is scaled by the same share.
     */
    public final Rect2 tabBounds(int i) {
        int n = this.count();
        int natural = 0;
        for (int k = 0; k < n; k++) {
            natural += this.tabLengths.length > k ? this.tabLengths[k] : 0;
        }
        int barLength = this.horizontal ? this.screenWidth : this.screenHeight;
        int space = barLength - this.margin * Math.max(0, n - 1);
        int start = 0;
        int length = 0;
        for (int k = 0; k <= i; k++) {
            int own = this.tabLengths.length > k ? this.tabLengths[k] : 0;
            length = natural > 0 ? own * space / natural : (n > 0 ? space / n : 0);
            if (k < i) {
                start += length + this.margin;
            }
        }
        if (this.direction < 0) {
            start = barLength - start - length;
        }
        return this.horizontal ? new Rect2(start, 0, length, this.screenHeight)
                : new Rect2(0, start, this.screenWidth, length);
    }

    /** Index of the tab at the bar-relative point, or -1. */
    public final int tabAt(int x, int y) {
        for (int i = 0; i < this.count(); i++) {
            if (this.tabBounds(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Sprite findChild(Text name, boolean recursive) {
        return null;
    }

    @Override
    public final Rect2 getImage(int index) {
        if (index < 0 || index >= this.count()) {
            return null;
        }
        Rect2 tab = this.tabBounds(index);
        tab.x += Sprite.getGlobalX(this);
        tab.y += Sprite.getGlobalY(this);
        return tab;
    }

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public final void draw(Painter painter) {
        int x0 = Sprite.getGlobalX(this);
        int y0 = Sprite.getGlobalY(this);
        int tint = Painter.multiplyColor(this.zOrder, this.alpha);
        Painter.setTextSize(this.style.textSize);
        for (int i = 0; i < this.count(); i++) {
            Rect2 tab = this.tabBounds(i);
            boolean picked = i == this.selected;
            painter.fillColorRect(x0 + tab.x, y0 + tab.y, tab.width, tab.height,
                    Painter.multiplyColor(tint, picked ? this.style.selectedColor : this.style.tabColor));
            painter.drawFrame(x0 + tab.x, y0 + tab.y, tab.width, tab.height, 1,
                    Painter.multiplyColor(tint, this.style.frameColor));
            // Anchor bits as Painter.drawTextAligned takes them: 2 centres vertically, 1 centres
            // and 8 right-aligns horizontally.
            int anchor = 2 | (this.textAlign == 1 ? 0 : this.textAlign == 2 ? 8 : 1);
            int pad = this.textAlign == 0 ? 0 : this.style.padding;
            painter.drawTextAligned((Text) this.titles.get(i),
                    Painter.multiplyColor(tint, picked ? this.style.selectedTextColor : this.style.textColor),
                    0, x0 + tab.x + pad, y0 + tab.y, tab.width - pad * 2, tab.height, 0, anchor);
        }
    }

    @Override
    public final void updateTree() {
        Sprite.updateChildren(this);
        // A tab is picked when a press that began on it is released on it.
        if (app.platform.GameState.isReleasedNow(134217728)) {
            int start = this.tabAt(Sprite.toLocalX(this, app.platform.GameState.getStartX()),
                    Sprite.toLocalY(this, app.platform.GameState.getStartY()));
            int end = this.tabAt(Sprite.toLocalX(this, app.platform.GameState.getPointerX()),
                    Sprite.toLocalY(this, app.platform.GameState.getPointerY()));
            if (start >= 0 && start == end && start != this.selected) {
                this.selected = start;
                if (this.listener != null) {
                    IntHolder picked = new IntHolder();
                    picked.value = start;
                    this.listener.detach(picked);
                }
            }
        }
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
