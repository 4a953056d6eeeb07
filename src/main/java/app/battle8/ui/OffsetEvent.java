package app.battle8.ui;

import app.base.BaseState;

/** The map editor's pick of a cell kind: the new skill type for the focused cell. */
public final class OffsetEvent extends BaseState {
    public int skillType;

    public OffsetEvent() {
    }

    public OffsetEvent(int skillType) {
        this.skillType = skillType;
    }
}
