/*
 * Reward of kind 13 that marks itself done and adds a NavigationTask to the UI engine, in the mode
 * held by itemMode and with the handler as its sprite. Before returning, it may preset the task's
 * userFlags to a later state.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class WaitForItemAction extends Reward {
    /**
     * Mode copied into the task; ActionFactory sets 0, 1 or 2, and any other value gets no preset.
     */
    public int itemMode;

    public WaitForItemAction() {
        this.kind = 13;
    }

    @Override
    public final void grant(FinishHandler handler) {
        this.done = true;
        this.owner = handler;
        NavigationTask temp = new NavigationTask();
        temp.mode = this.itemMode;
        temp.sprite = handler;
        temp.client.uiEngine.addSprite(temp, null);
        // Skip ahead when the forms of the later states are already open.
        switch (temp.mode) {
            case 0:
                return;
            case 1:
                if (temp.client.mapState.findChild(temp.client.lieMingForm, true) != null) {
                    temp.userFlags = 5;
                    return;
                }
                return;
            case 2:
                if (temp.client.mapState.findChild(temp.client.lieMingForm, true) != null) {
                    temp.userFlags = 7;
                }
                // Checked after the lieMingForm test, so with both forms open the preset ends as
                // 8, not 7.
                if (temp.client.mapState.findChild(temp.client.mingGeForm, true) != null) {
                    temp.userFlags = 8;
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final Text describe() {
        return null;
    }
}
