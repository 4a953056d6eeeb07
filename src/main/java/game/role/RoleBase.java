package game.role;

import app.base.BaseState;
import app.platform.Text;

/**
 * Something that adds to a unit's stats: an equipment piece, a fate star (Hero), a contract. A
 * CombatStats sums these over every group it holds. Each getter gives the amount this item adds,
 * and 0 here for a stat it does not touch.
 */
public abstract class RoleBase extends BaseState {
    // The template id of the item (its config row) and the item's own id, when it has one.
    public int resId;
    public Text id;

    public int getHp() {
        return 0;
    }

    public int getNormalAttack() {
        return 0;
    }

    public int getSkillAttack() {
        return 0;
    }

    public int getSpellAttack() {
        return 0;
    }

    public int getNormalDefense() {
        return 0;
    }

    public int getSkillDefense() {
        return 0;
    }

    public int getSpellDefense() {
        return 0;
    }

    /** Critical level. */
    public int getCritLevel() {
        return 0;
    }

    /** Resilience (toughness) level, against critical hits. */
    public int getResilienceLevel() {
        return 0;
    }

    public int getHitLevel() {
        return 0;
    }

    public int getDodgeLevel() {
        return 0;
    }

    /** Break level, against blocks. */
    public int getBreakLevel() {
        return 0;
    }

    public int getBlockLevel() {
        return 0;
    }

    /** Kill level: more damage on a critical hit. */
    public int getKillLevel() {
        return 0;
    }

    /** Momentum. */
    public int getMorale() {
        return 0;
    }

    /** Rating (fighting power) the item adds. */
    public int getRating() {
        return 0;
    }
}
