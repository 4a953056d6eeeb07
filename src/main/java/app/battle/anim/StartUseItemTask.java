/*
 * Reward of kind 13 that copies slotBase, slotOffset and targetIndex into a new FightSequence. It
 * gives the sequence the grant handler as target and adds it to the uiEngine reached through the
 * sequence's world field.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class StartUseItemTask extends Reward {
    public int slotBase;
    public int slotOffset;
    public int targetIndex;

    public StartUseItemTask() {
        this.kind = 13;
    }

    @Override
    public final void grant(FinishHandler onFinish) {
        done = true;
        this.owner = onFinish;
        FightSequence action = new FightSequence();

        action.slotBase = this.slotBase;
        action.slotOffset = this.slotOffset;
        action.targetIndex = this.targetIndex;
        action.target = onFinish;
        // The engine is reached through the new sequence's world field rather than a client field.
        action.world.uiEngine.addSprite(action, null);
    }

    @Override
    public final Text describe() {
        return null;
    }
}
