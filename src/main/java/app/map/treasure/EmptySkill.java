/*
 * Provides hooks that do nothing. Its constructor sets no type, isReady returns true, canUse
 * returns false, saveState returns null, and getTarget and getDescription both return null.
 */
package app.map.treasure;

import event.Event;
import app.config.ConfigNode;
import app.platform.Text;

public class EmptySkill extends Skill {
    @Override
    public ConfigNode saveState() {
        return null;
    }

    @Override
    public void loadState(ConfigNode state) {
    }

    @Override
    public void setEnabled(boolean active) {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean canUse() {
        return false;
    }

    @Override
    public void use() {
    }

    public Event getTarget() {
        return null;
    }

    public Text getDescription() {
        return null;
    }
}
