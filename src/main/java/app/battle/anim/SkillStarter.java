/*
 * Reward of kind 13 whose grant marks it done and adds a WaitForPartnerTask to the UI engine. The
 * task gets the finish handler, and skillId becomes its slotBase, so the highlighted pet list view
 * is skillId + 2000.
 */
package app.battle.anim;

import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class SkillStarter
extends Reward {
    public int skillId;

    @Override
    public final Text describe() {
        return null;
    }

    @Override
    public final void grant(FinishHandler handler) {
        this.done = true;
        this.owner = handler;
        WaitForPartnerTask task = new WaitForPartnerTask();
        int skill = this.skillId;
        task.owner = handler;
        task.slotBase = skill;
        task.world.uiEngine.addSprite(task, null);
    }

    public SkillStarter() {
        this.kind = 13;
    }
}
