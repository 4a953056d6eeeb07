package widgets;

import app.base.BaseState;

/**
 * Look of a TabBar: text size (Painter.setTextSize codes allowed), the colours of a tab, of the
 * selected tab, of their text and frame, the inner padding around a title and the gap between
 * tabs.
 */
public final class TabStyle extends BaseState {
    public int textSize;
    public int tabColor;
    public int selectedColor;
    public int textColor;
    public int selectedTextColor;
    public int frameColor;
    public int padding;
    public int gap;

    /** The look used by the game's own screens: 16 px text on brown tabs, the picked one lighter. */
    public final void useDefaults() {
        this.textSize = -2;
        this.tabColor = 0xff6b4a2b;
        this.selectedColor = 0xffc89a52;
        this.textColor = 0xffe8dcc0;
        this.selectedTextColor = 0xffffffff;
        this.frameColor = 0xff3a2414;
        this.padding = 10;
        this.gap = 2;
    }
}
