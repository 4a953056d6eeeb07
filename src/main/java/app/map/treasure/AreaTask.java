/*
 * Holds an area id and a resource id for a type 10 task and persists both under "areaID" and
 * "resID" in a ConfigNode. When used, it builds a handler with action code 13, wraps it in a
 * ToastEffect and sends it through Skill.sendMessage. Readiness is the inverse of the enabled
 * flag, and usability rests only on Skill.checkCondition for the inherited level.
 */
package app.map.treasure;

import app.config.ConfigNode;
import app.platform.Text;

import app.platform.Arrays;
import app.battle8.BattleActionHandler;
import app.battle8.effect.ToastEffect;

public final class AreaTask extends Skill {
    public int areaId;
    public int resId;
    public boolean enabled;

    public AreaTask() {
        this.type = 10;
    }

    @Override
    public ConfigNode saveState() {
        // One Text key is reused for both puts, with its value reset before each put.
        Text key = new Text();
        ConfigNode node = new ConfigNode();
        key.setValue("areaID"); node.put(key, this.areaId);
        key.setValue("resID"); node.put(key, this.resId);
        return node;
    }

    @Override
    public void loadState(ConfigNode node) {
        Text key = new Text("areaID");
        this.areaId = node.getInt(key);
        key.setValue("resID");
        this.resId = node.getInt(key);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The flag is passed through Arrays.isTrue before it is stored, and isReady reports true
        // only while it is false.
        this.enabled = Arrays.isTrue(enabled);
    }

    @Override
    public boolean isReady() {
        return !this.enabled;
    }

    @Override
    public boolean canUse() {
        return Skill.checkCondition(this.level);
    }

    @Override
    public void use() {
        BattleActionHandler handler = new BattleActionHandler();
        handler.action = 13;
        ToastEffect action = new ToastEffect();
        action.init(handler, 1);
        Skill.sendMessage(action);
    }
}
