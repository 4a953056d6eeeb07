/*
 * Holds the player's radar status: its rule set, level, cooldown end and red flag, flags for
 * display and access, and two lists of recorded item ids. recordItem sorts an id into a list by
 * looking up a rule in the radar of GameState's residenceInfoData. parseCooldown reads the
 * cooldown fields from a config node.
 */
package app.travel.radar;

import app.config.ConfigNode;
import app.platform.Text;

import app.GameState;
import app.platform.Arrays;
import app.platform.IntList;

public final class RadarState {

    public RadarRule rule;
    public int level;
    public int cdEndTime;
    public boolean cdIsRed;
    public IntList typeOneItems;
    public IntList otherItems;
    public boolean enabled;
    public boolean visible;
    public boolean unlocked;
    public int levelCap;
    public boolean active;
    public int bonus;
    public boolean locked;
    public boolean canRecord;
    public boolean canUse;
    /** True while the geo map (village MapScene) waits for a location fix. */
    public boolean locating;
    /** Set once the geo map has considered its location prompt, so it is offered at most once. */
    public boolean promptShown;

    /**
     * Starts enabled, visible, unlocked and active, with levelCap 3 and both item lists empty.
     */
    public RadarState() {
        this.rule = new RadarRule();
        this.cdEndTime = 0;
        this.enabled = true;
        this.visible = true;
        this.unlocked = true;
        this.levelCap = 3;
        this.active = true;
        this.bonus = 0;
        this.locked = false;
        this.typeOneItems = new IntList();
        this.otherItems = new IntList();
    }

    /**
     * itemId is passed to getRule as the 1-based level; a rule with fbPrice 1 puts the id in
     * typeOneItems, and any other price puts it in otherItems.
     */
    public final void recordItem(int itemId) {
        GameState state = GameState.getInstance();
        switch(state.residenceInfoData.radar.rule.getRule(itemId).fbPrice) {
            case 1:
                {
                    this.typeOneItems.add(itemId);
                    break;
                }
            default:
                {
                    this.otherItems.add(itemId);
                    break;
                }
        }

    }

    public final void parseCooldown(ConfigNode config) {
        Text key = new Text("cdEndTime");
        this.cdEndTime = config.getInt(key);
        key.setValue("cdIsRed");
        // cdIsRed arrives as an integer and becomes a boolean by comparing it with 0 through
        // Arrays.differs.
        this.cdIsRed = Arrays.differs(config.getInt(key), 0);
    }

}
