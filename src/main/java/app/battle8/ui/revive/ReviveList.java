package app.battle8.ui.revive;

import app.dialog.GridItem;

/** An event key in the map editor's event window (left list). */
public final class ReviveList extends ReviveLabelItem {
    @Override
    public final GridItem createItem() {
        ReviveList copy = new ReviveList();
        copy.setView(view.copy());
        return copy;
    }
}
