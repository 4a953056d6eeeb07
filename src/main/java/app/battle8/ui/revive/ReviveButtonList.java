package app.battle8.ui.revive;

import app.dialog.GridItem;

/** An event kind (vanish, trade items, teleport) in the map editor's event window (right list). */
public final class ReviveButtonList extends ReviveLabelItem {
    @Override
    public final GridItem createItem() {
        ReviveButtonList copy = new ReviveButtonList();
        copy.setView(view.copy());
        return copy;
    }
}
