/*
 * Works out a unit's combat figures from three sources: the LevelData record found through
 * mBaseLevel, the entries held in three group maps, and a TechTree of per-slot bonuses. The
 * constructor registers the three group maps in `groups`, keyed by tab text. Most stat getters
 * then add a base field from getData(), the matching value of every RoleBase in every group, and
 * one tech slot from `formulas`. Several of them also add a level-scaled share of the attack, hp
 * or defense bonus. getHp and calcLevelBonus build a growth curve whose per-level step rises every
 * ten levels by an amount chosen from the record's rank.
 */
package game.role;

import app.GameState;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;
import app.tech.TechTree;
import app.pet.PetSortEntry;

public final class CombatStats extends UnitStats {
    /**
     * Looked up by slot index in most stat getters with no null check, so it must be assigned
     * before any of those getters runs or they throw NullPointerException.
     */
    public TechTree formulas;
    public int rank;
    public int attackBonus;
    public int defenceBonus;
    public int speedBonus;
    /**
     * Each group map's values are cast to RoleBase by the stat getters, so only RoleBase entries
     * may be stored. getFighterSum also casts groupB's values to Hero.
     */
    public ObjectMap groupA = null;
    public ObjectMap groupB = null;
    public ObjectMap groupC = null;
    /**
     * The stat getters walk groups.values() rather than the three fields, so a map reaches the
     * totals only because the constructor registers it here.
     */
    public ObjectMap groups = null;
    /**
     * The constructor overwrites this initial value with GameState.getInstance().
     */
    public GameState game = (GameState) CombatStats.current;

    public CombatStats() {
        this.game = GameState.getInstance();
        this.groups = new ObjectMap();
        this.groupA = new ObjectMap();
        this.groupB = new ObjectMap();
        this.groupC = new ObjectMap();
        // The fields and the map share the same three instances, so entries put into groupA,
        // groupB or groupC show up in the summed stats without any further step.
        Text key = ItemTab.getEquipTab();
        this.groups.putEntry(key, this.groupA);
        key = ItemTab.getMingGeTab();
        this.groups.putEntry(key, this.groupB);
        key = ItemTab.getTianFuTab();
        this.groups.putEntry(key, this.groupC);
    }

    // Level growth by rank: the step grows by the rank's bonus every ten levels.
    private int calcLevelBonus(boolean flag) {
        // Worked example for rank 1 (step 5) at mLevel 25: 9 for levels 1–9, then 10×6 = 60, then
        // 5×11 = 55 for the partial tier, plus 6 for passing level 9, giving 130. At mLevel 5 the
        // result is just 5×1 = 5.
        int bonus = 3;
        int accumulated = 0;
        LevelData data = getData();
        switch (data.rank) {
            case 1:
                bonus = 5;
                break;
            case 2:
                bonus = 7;
                break;
            case 3:
            case 4:
                bonus = 3;
                break;
            case 5:
                // Only getNormalAttack passes true, so for rank 5 its growth term is 0, while
                // getSpellAttack still gets the step-4 curve.
                if (flag) {
                    return accumulated;
                }
                bonus = 4;
                break;
            default:
                bonus = 0;
                break;
        }

        // Each full ten-level tier adds ten levels at the current multiplier, except the first,
        // which adds only nine. The multiplier then grows by `bonus`.
        int multiplier = 1;
        int tier = 10;
        while (this.mLevel >= tier) {
            if (tier == 10) {
                accumulated += 9 * multiplier;
            } else {
                accumulated += 10 * multiplier;
            }
            multiplier += bonus;
            tier += 10;
        }

        // Adds the levels past the last completed tier at the multiplier reached so far.
        accumulated += (this.mLevel - (tier - 10)) * multiplier;

        // Once level 10 is reached, `bonus + 1` is added a single time on top of the curve.
        if (this.mLevel > 9) {
            accumulated += (bonus + 1);
        }
        return accumulated;
    }

    @Override
    public final Text getImagePath() {
        LevelData data = getData();
        return data.imagePath;
    }

    /**
     * Returns the record's rank, not a separate identifier.
     */
    @Override
    public final int getId() {
        LevelData data = getData();
        return data.rank;
    }

    /**
     * Adds base hp, every group entry's hp, a rank-based level curve and tech slot 0.
     */
    @Override
    public final int getHp() {

        LevelData data;
        int hp;
        int base;
        int levelBonus;
        int bonus;
        int tempValue;

        data = getData();
        hp = data.baseHp;
        ObjectList groupsValues = this.groups.values();
        int size = groupsValues.size();
        for (int i = 0; i < size; i++) {
            ObjectMap g = (ObjectMap) groupsValues.get(i);
            ObjectList gValues = g.values();
            int gSize = gValues.size();
            for (int j = 0; j < gSize; j++) {
                RoleBase n = (RoleBase) gValues.get(j);
                hp += n.getHp();
            }
        }

        // Per-level hp step for each rank. An unknown rank gives 0, so the level curve adds
        // nothing and only base hp, gear and tech remain.
        switch (data.rank) {
            case 1:
                base = 16;
                break;
            case 2:
                base = 16;
                break;
            case 3:
                base = 22;
                break;
            case 4:
                base = 30;
                break;
            case 5:
                base = 10;
                break;
            default:
                base = 0;
                break;
        }

        bonus = 0;
        tempValue = 10;
        levelBonus = base;

        // Same tier walk as calcLevelBonus: nine levels in the first tier, ten in each later one,
        // with the step rising by `base` after each tier.
        while (this.mLevel >= tempValue) {
            if (tempValue == 10) {
                bonus += 9 * levelBonus;
            } else {
                bonus += 10 * levelBonus;
            }
            levelBonus += base;
            tempValue += 10;
        }

        // Rank 3 (base 22) at level 12: the loop leaves bonus 198 and levelBonus 44, so (12−10)×44
        // + 198 + 44 = 330 before hp and tech. At level 0 the curve still gives one step, 22.
        return (this.mLevel - (tempValue - 10)) * levelBonus + bonus + levelBonus + hp + formulas.getTechBonus(0);
    }

    /**
     * Base critical-rate field plus attackBonus. getNormalAttack, getNormalDefense and getSpeed
     * scale from this value.
     */
    @Override
    public final int getAttackBonus() {
        LevelData data = getData();
        return data.baseCritRate + attackBonus;
    }

    /**
     * Base slot E plus speedBonus. It feeds the skill attack and skill defense scaling and
     * getSpeed.
     */
    @Override
    public final int getHpBonus() {
        LevelData data = getData();
        return data.baseSlotE + speedBonus;
    }

    /**
     * Base slot F plus defenceBonus. It feeds the spell attack and spell defense scaling and
     * getSpeed.
     */
    @Override
    public final int getDefenseBonus() {
        LevelData data = getData();
        return data.baseSlotF + defenceBonus;
    }

    /**
     * Starts from the record's base value, adds each group entry's matching level across all three
     * groups, then adds tech slot 7. The other rate getters below repeat this shape with their own
     * base field, entry getter and slot.
     */
    @Override
    public final int getCritRate() {
        LevelData data = getData();
        int result = data.baseHitRate;
        ObjectList groupsValues = this.groups.values();
        int size = groupsValues.size();
        for (int i = 0; i < size; i++) {
            ObjectMap g = (ObjectMap) groupsValues.get(i);
            ObjectList gValues = g.values();
            int gSize = gValues.size();
            for (int j = 0; j < gSize; j++) {
                RoleBase n = (RoleBase) gValues.get(j);
                result += n.getCritLevel();
            }
        }
        result += formulas.getTechBonus(7);
        return result;

    }

    @Override
    public final int getHitRate() {
        LevelData data = getData();
        int result = data.baseSlotH;
        ObjectList groupsValues = this.groups.values();
        int size = groupsValues.size();
        for (int i = 0; i < size; i++) {
            ObjectMap g = (ObjectMap) groupsValues.get(i);
            ObjectList gValues = g.values();
            int gSize = gValues.size();
            for (int j = 0; j < gSize; j++) {
                RoleBase n = (RoleBase) gValues.get(j);
                result += n.getHitLevel();
            }
        }
        result += formulas.getTechBonus(12);
        return result;

    }

    @Override
    public final int getBreakRate() {
        LevelData data = getData();
        int result = data.baseBreakRate;
        ObjectList groupsValues = this.groups.values();
        int size = groupsValues.size();
        for (int i = 0; i < size; i++) {
            ObjectMap g = (ObjectMap) groupsValues.get(i);
            ObjectList gValues = g.values();
            int gSize = gValues.size();
            for (int j = 0; j < gSize; j++) {
                RoleBase n = (RoleBase) gValues.get(j);
                result += n.getBreakLevel();
            }
        }
        result += formulas.getTechBonus(10);
        return result;

    }

    /**
     * Unlike the other rate getters, this adds no tech slot, so only the base record and gear
     * count.
     */
    @Override
    public final int getKillRate() {
        LevelData data = getData();
        int result = data.baseKillRate;
        ObjectList groupsValues = this.groups.values();
        int size = groupsValues.size();
        for (int i = 0; i < size; i++) {
            ObjectMap g = (ObjectMap) groupsValues.get(i);
            ObjectList gValues = g.values();
            int gSize = gValues.size();
            for (int j = 0; j < gSize; j++) {
                RoleBase n = (RoleBase) gValues.get(j);
                result += n.getKillLevel();
            }
        }
        return result;

    }

    @Override
    public final int getCritKillRate() {
        LevelData data = getData();
        int result = data.baseKillRateAlt;
        ObjectList groupsValues = this.groups.values();
        int size = groupsValues.size();
        for (int i = 0; i < size; i++) {
            ObjectMap g = (ObjectMap) groupsValues.get(i);
            ObjectList gValues = g.values();
            int gSize = gValues.size();
            for (int j = 0; j < gSize; j++) {
                RoleBase n = (RoleBase) gValues.get(j);
                result += n.getResilienceLevel();
            }
        }
        result += formulas.getTechBonus(8);
        return result;

    }

    @Override
    public final int getDodgeRate() {
        LevelData data = getData();
        int result = data.baseDodgeRate;
        ObjectList groupsValues = this.groups.values();
        int size = groupsValues.size();
        for (int i = 0; i < size; i++) {
            ObjectMap g = (ObjectMap) groupsValues.get(i);
            ObjectList gValues = g.values();
            int gSize = gValues.size();
            for (int j = 0; j < gSize; j++) {
                RoleBase n = (RoleBase) gValues.get(j);
                result += n.getDodgeLevel();
            }
        }
        result += formulas.getTechBonus(11);
        return result;

    }

    @Override
    public final int getBlockRate() {
        LevelData data = getData();
        int result = data.baseBlockRate;
        ObjectList groupsValues = this.groups.values();
        int size = groupsValues.size();
        for (int i = 0; i < size; i++) {
            ObjectMap g = (ObjectMap) groupsValues.get(i);
            ObjectList gValues = g.values();
            int gSize = gValues.size();
            for (int j = 0; j < gSize; j++) {
                RoleBase n = (RoleBase) gValues.get(j);
                result += n.getBlockLevel();
            }
        }
        result += formulas.getTechBonus(9);
        return result;

    }

    /**
     * Rank-dependent growth comes from calcLevelBonus(true). The final term uses integer division,
     * for example an attack bonus of 15 at level 7 gives 105/10 = 10.
     */
    @Override
    public final int getNormalAttack() {
        LevelData data = getData();
        int result = data.baseNormalAtk;
        result += calcLevelBonus(true);
        ObjectList groupsValues = this.groups.values();
        int size = groupsValues.size();
        for (int i = 0; i < size; i++) {
            ObjectMap g = (ObjectMap) groupsValues.get(i);
            ObjectList gValues = g.values();
            int gSize = gValues.size();
            for (int j = 0; j < gSize; j++) {
                RoleBase n = (RoleBase) gValues.get(j);
                result += n.getNormalAttack();
            }
        }
        result += formulas.getTechBonus(1);
        result = result + (this.getAttackBonus() * this.mLevel / 10);
        return result;

    }

    /**
     * The level share is bonus × level × 7 / 100, truncated. A bonus of 15 at level 7 gives
     * 735/100 = 7.
     */
    @Override
    public final int getNormalDefense() {
        LevelData data = getData();
        int result = data.baseNormalDef;
        ObjectList groupsValues = this.groups.values();
        int size = groupsValues.size();
        for (int i = 0; i < size; i++) {
            ObjectMap g = (ObjectMap) groupsValues.get(i);
            ObjectList gValues = g.values();
            int gSize = gValues.size();
            for (int j = 0; j < gSize; j++) {
                RoleBase n = (RoleBase) gValues.get(j);
                result += n.getNormalDefense();
            }
        }
        result += formulas.getTechBonus(2);
        result = result + (this.getAttackBonus() * this.mLevel * 7 / 100);
        return result;

    }

    /**
     * Same shape as getNormalAttack, but scaled from getHpBonus and with no level-growth curve.
     */
    @Override
    public final int getSkillAttack() {
        LevelData data = getData();
        int result = data.baseSkillAtk;
        ObjectList groupsValues = this.groups.values();
        int size = groupsValues.size();
        for (int i = 0; i < size; i++) {
            ObjectMap g = (ObjectMap) groupsValues.get(i);
            ObjectList gValues = g.values();
            int gSize = gValues.size();
            for (int j = 0; j < gSize; j++) {
                RoleBase n = (RoleBase) gValues.get(j);
                result += n.getSkillAttack();
            }
        }
        result += formulas.getTechBonus(3);
        result = result + (this.getHpBonus() * this.mLevel / 10);
        return result;

    }

    @Override
    public final int getSkillDefense() {
        LevelData data = getData();
        int result = data.baseSkillDef;
        ObjectList groupsValues = this.groups.values();
        int size = groupsValues.size();
        for (int i = 0; i < size; i++) {
            ObjectMap g = (ObjectMap) groupsValues.get(i);
            ObjectList gValues = g.values();
            int gSize = gValues.size();
            for (int j = 0; j < gSize; j++) {
                RoleBase n = (RoleBase) gValues.get(j);
                result += n.getSkillDefense();
            }
        }
        result += formulas.getTechBonus(4);
        result = result + (this.getHpBonus() * this.mLevel * 7 / 100);
        return result;

    }

    /**
     * Passing false means rank 5 uses a step of 4 here instead of returning 0. Scaling comes from
     * getDefenseBonus.
     */
    @Override
    public final int getSpellAttack() {
        LevelData data = getData();
        int result = data.baseSpellAtk;
        result += calcLevelBonus(false);
        ObjectList groupsValues = this.groups.values();
        int size = groupsValues.size();
        for (int i = 0; i < size; i++) {
            ObjectMap g = (ObjectMap) groupsValues.get(i);
            ObjectList gValues = g.values();
            int gSize = gValues.size();
            for (int j = 0; j < gSize; j++) {
                RoleBase n = (RoleBase) gValues.get(j);
                result += n.getSpellAttack();
            }
        }
        result += formulas.getTechBonus(5);
        result = result + (this.getDefenseBonus() * this.mLevel / 10);
        return result;

    }

    @Override
    public final int getSpellDefense() {
        LevelData data = getData();
        int result = data.baseSpellDef;
        ObjectList groupsValues = this.groups.values();
        int size = groupsValues.size();
        for (int i = 0; i < size; i++) {
            ObjectMap g = (ObjectMap) groupsValues.get(i);
            ObjectList gValues = g.values();
            int gSize = gValues.size();
            for (int j = 0; j < gSize; j++) {
                RoleBase n = (RoleBase) gValues.get(j);
                result += n.getSpellDefense();
            }
        }
        result += formulas.getTechBonus(6);
        result = result + (this.getDefenseBonus() * this.mLevel * 7 / 100);
        return result;

    }

    /**
     * Like getKillRate, this has no tech slot and no level term.
     */
    @Override
    public final int getMorale() {
        LevelData data = getData();
        int result = data.baseMorale;
        ObjectList groupsValues = this.groups.values();
        int size = groupsValues.size();
        for (int i = 0; i < size; i++) {
            ObjectMap g = (ObjectMap) groupsValues.get(i);
            ObjectList gValues = g.values();
            int gSize = gValues.size();
            for (int j = 0; j < gSize; j++) {
                RoleBase n = (RoleBase) gValues.get(j);
                result += n.getMorale();
            }
        }
        return result;

    }

    /**
     * Five per level, plus each entry's rating, plus the truncated mean of the three bonuses, plus
     * tech slot 13. Bonuses 10, 10 and 11 give 31/3 = 10.
     */
    @Override
    public final int getSpeed() {
        int result = this.mLevel * 5;
        ObjectList groupsValues = this.groups.values();
        int size = groupsValues.size();
        for (int i = 0; i < size; i++) {
            ObjectMap g = (ObjectMap) groupsValues.get(i);
            ObjectList gValues = g.values();
            int gSize = gValues.size();
            for (int j = 0; j < gSize; j++) {
                RoleBase n = (RoleBase) gValues.get(j);
                result += n.getRating();
            }
        }
        result = result + (this.getAttackBonus() + this.getHpBonus() + this.getDefenseBonus()) / 3;
        result += formulas.getTechBonus(13);
        return result;

    }


    /**
     * Fetched again on every getter call, so a change in the pet index shows up at once. If
     * mBaseLevel has no record, a freshly constructed LevelData is returned instead of null.
     */
    public final LevelData getData() {
        PetSortEntry record = GameState.getInstance().pets.petIndex.getPet(this.mBaseLevel);
        return record == null ? new LevelData() : record.comparator;
    }

    /**
     * Stores the current getHp total in mBonusHp. It must be called again after gear, level or
     * tech change, or the stored value goes stale.
     */
    public final void refreshPower() {
        this.mBonusHp = this.getHp();
    }

    /**
     * Each Hero in groupB adds level/10 + 1, so level 25 counts 3 and level 9 counts 1. An empty
     * groupB gives 0.
     */
    public final int getFighterSum() {

        int power = 0;

        ObjectList fighters = this.groupB.values();
        int size = fighters.size();
        for (int i = 0; i < size; i++) {
            Hero fighter = (Hero) fighters.get(i);
            power += fighter.getLevelValue() / 10 + 1;
        }

        return power;
    }

}
