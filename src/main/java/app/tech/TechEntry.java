package app.tech;

import app.base.BaseState;
import app.platform.Text;

/**
 * One tech of the catalog (read by TechTree.loadTechs). techId is its id, level the player level
 * that unlocks it, desc its description, effectType/effectValue the stat it raises and by how
 * much per level. valueA, valueB and valueC are the coefficients of its upgrade cost.
 */
public final class TechEntry extends BaseState {
    public int valueA;
    public int valueB;
    public int valueC;
    public int techId;
    public int level;
    public Text desc;
    public int effectType;
    public int effectValue;

    /**
     * The cost of raising the tech from the given level to the next one:
     * valueA * level^2 + valueB * level + valueC. For A 2, B 10, C 50 at level 3 that is 98.
     */
    public final int costAt(int level) {
        return this.valueA * level * level + this.valueB * level + this.valueC;
    }
}
