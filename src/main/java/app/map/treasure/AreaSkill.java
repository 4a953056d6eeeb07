/*
 * Holds an area id and a resource id, and when used queues a toast effect built on action code 14
 * through Skill.sendMessage. saveState and loadState persist only the two ids, under the keys
 * areaID and resID. The locked flag is not saved, so after a reload it keeps whatever the instance
 * already held.
 */
package app.map.treasure;

import app.battle8.BattleActionHandler;
import app.battle8.effect.ToastEffect;
import app.config.ConfigNode;
import app.platform.Arrays;
import app.platform.Text;

public final class AreaSkill extends Skill {
    public int areaId;
    public int resId;
    public boolean locked;

    public AreaSkill() {
        type = 11;
    }

    @Override
    public final ConfigNode saveState() {
        Text key = new Text();
        ConfigNode node = new ConfigNode();
        key.setValue("areaID");
        node.put(key, areaId);
        key.setValue("resID");
        node.put(key, resId);
        return node;
    }

    @Override
    public final void loadState(ConfigNode state) {
        Text key = new Text("areaID");
        areaId = state.getInt(key);
        key.setValue("resID");
        resId = state.getInt(key);
    }

    @Override
    public final void setEnabled(boolean locked) {
        // Passing true sets locked, which makes isReady return false; passing false unlocks the
        // skill.
        this.locked = Arrays.isTrue(locked);
    }

    @Override
    public final boolean isReady() {
        return !locked;
    }

    @Override
    public final boolean canUse() {
        return Skill.checkCondition(level);
    }

    @Override
    public final void use() {
        BattleActionHandler action = new BattleActionHandler();
        action.action = 14;
        ToastEffect effect = new ToastEffect();
        effect.init(action, 2);
        Skill.sendMessage(effect);
    }
}
