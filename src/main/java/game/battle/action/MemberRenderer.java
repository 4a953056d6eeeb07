package game.battle.action;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.map.state.SpawnEntry;
import app.platform.Text;

/**
 * One row of the treasure-map team list (StageScreen.battleDialog): a team member (a SpawnEntry of
 * the current map) with its number and its life as "current/max". Layout 117, frame 56: node 40
 * the member's label, node 39 its life.
 */
public final class MemberRenderer extends PanelRow {
    public SpawnEntry entry;
    public ButtonView nameLabel;
    public ButtonView hpLabel;

    public void setPanel(AnimationCursor cursor) {
        this.panel = cursor;
        // The frame is set before nodeAt and refreshSize, which read it.
        this.panel.frameIndex = 56;
        this.nameLabel = (ButtonView) cursor.nodeAt(40);
        this.hpLabel = (ButtonView) cursor.nodeAt(39);
        fitPanel();
    }

    @Override
    public void bindData(BaseState data) {
        this.entry = (SpawnEntry) data;
    }

    @Override
    public BaseState getItemData() {
        return this.entry;
    }

    @Override
    public GridItem createItem() {
        // Each row draws through its own copy of the panel.
        MemberRenderer row = new MemberRenderer();
        row.setPanel(this.panel.copy());
        return row;
    }

    @Override
    protected void fill() {
        if (this.entry != null) {
            this.nameLabel.text = new Text("No.").appendInt(this.entry.id + 1);
            this.hpLabel.text = Text.fromInt(this.entry.current).concat("/").appendInt(this.entry.max);
        }
    }
}
