package app.battle2.state;

import app.base.BaseState;
import app.battle2.Talent;
import app.platform.ObjectList;
import app.platform.Text;

/**
 * One unit in the battle simulator, built from a UnitStats. The six attack and defence getters
 * start from the unit's base value, add the talents' rate for that stat (in hundredths of a
 * percent) and then the flat changes of its buffs' effects.
 */
public final class BattleUnit extends BaseState {
    public int resId;
    public Text imagePath;
    public int typeId;
    public int level;
    public int currentHp;
    public int baseHp;
    public int attackMode;
    public int jueZhaoId;
    public int normalAtk;
    public int normalDef;
    public int skillAtk;
    public int skillDef;
    public int spellAtk;
    public int spellDef;
    public int hitRate;
    public int slotH;
    public int breakRate;
    public int killRate;
    public int killRateAlt;
    public int dodgeRate;
    public int blockRate;
    public int morale;
    public int familyId;
    public BattleSide side;
    public ObjectList talents = new ObjectList();
    public ObjectList buffs = new ObjectList();

    // Talent rate of one type (3 to 9), in hundredths of a percent.
    private int talentRate(int type) {
        int rate = 0;
        int count = talents.size();
        for (int i = 0; i < count; i++) {
            Talent talent = (Talent) talents.get(i);
            switch (type) {
                case 4:
                    rate += talent.rewardOfType4();
                    break;
                case 5:
                    rate += talent.rewardOfType5();
                    break;
                case 6:
                    rate += talent.rewardOfType6();
                    break;
                case 7:
                    rate += talent.rewardOfType7();
                    break;
                case 8:
                    rate += talent.rewardOfType8();
                    break;
                case 9:
                    rate += talent.rewardOfType9();
                    break;
                case 15:
                    rate += talent.rewardOfType15();
                    break;
                default:
                    break;
            }
        }
        return rate;
    }

    // Sum of the extra values of every buff effect of the type.
    private int effectExtra(int type) {
        int sum = 0;
        int count = buffs.size();
        for (int i = 0; i < count; i++) {
            Buff buff = (Buff) buffs.get(i);
            int effectCount = buff.effects.size();
            for (int j = 0; j < effectCount; j++) {
                Effect effect = (Effect) buff.effects.get(j);
                if (effect.type == type) {
                    sum += effect.extra;
                }
            }
        }
        return sum;
    }

    private int stat(int base, int talentType, int effectType) {
        return base + base * talentRate(talentType) / 10000 + effectExtra(effectType);
    }

    /** Normal attack. */
    public final int getAttack() {
        return stat(normalAtk, 4, 11);
    }

    /** Normal defence. */
    public final int getDefense() {
        return stat(normalDef, 7, 12);
    }

    /** Skill attack, the part of a skill that momentum scales. */
    public final int getAccuracy() {
        return stat(skillAtk, 6, 13);
    }

    /** Skill defence. */
    public final int getEvasion() {
        return stat(skillDef, 9, 14);
    }

    /** Spell attack, used by attackMode 2 units and by healing. */
    public final int getMorale() {
        return stat(spellAtk, 5, 15);
    }

    /** Spell defence. */
    public final int getEndurance() {
        return stat(spellDef, 8, 16);
    }

    /** Toughness, which lowers the attacker's critical chance (per mille). */
    public final int getGuard() {
        return killRateAlt + talentRate(15);
    }

    public final int getMaxHp() {
        return baseHp;
    }

    /** True when the unit has a skill card (JueZhao). */
    public final boolean hasJueZhao() {
        return jueZhaoId > 0;
    }

    public final void addBuff(Buff buff) {
        buffs.add(buff);
    }

    public final void removeBuff(int index) {
        buffs.removeAt(index);
    }
}
