package game.battle.action;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.battle.action.BuffAction;
import app.map.state.RewardByType;

/**
 * One slot of the treasure-map effect bar (StageScreen.promptDialog): an effect the map holds (a
 * RewardByType of MapController2.rewards) with its description. Layout 117, frame 57: node 37 the
 * text. Clicking a slot hands its effect to action 41, which shows the long description.
 */
public final class StatusEffectRenderer extends PanelRow {
    public RewardByType entry;
    public ButtonView label;

    public void setPanel(AnimationCursor cursor) {
        this.panel = cursor;
        // The frame is set before nodeAt and refreshSize, which read it.
        this.panel.frameIndex = 57;
        this.label = (ButtonView) cursor.nodeAt(37);
        fitPanel();
    }

    @Override
    public void bindData(BaseState data) {
        this.entry = (RewardByType) data;
    }

    @Override
    public BaseState getItemData() {
        return this.entry;
    }

    @Override
    public GridItem createItem() {
        // Each row draws through its own copy of the panel.
        StatusEffectRenderer row = new StatusEffectRenderer();
        row.setPanel(this.panel.copy());
        return row;
    }

    @Override
    protected void fill() {
        if (this.entry != null) {
            this.label.text = BuffAction.describeEffect(this.entry.kind, this.entry.amount);
        }
    }
}
