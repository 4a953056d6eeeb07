package app.battle2.data;

import app.platform.Text;

/**
 * Key table of the battle record and of the skill cards it is computed from. Each method returns
 * a new Text, so callers may change what they get.
 */
public final class DataNode {

    private DataNode() {
    }

    // Record layout written by BattleSimulator.runBattle and read by the playback (TopPopup, BattleScene).

    /** Key of the two sides' line-ups, keyed by keyPlayer and keyEnemy. */
    public static Text keySides() {
        return new Text("Sides");
    }

    /** Key of the player's side (the first side); also the card target value "self". */
    public static Text keyPlayer() {
        return new Text("A");
    }

    /** Key of the enemy side (the second side); also the card target value "one enemy". */
    public static Text keyEnemy() {
        return new Text("B");
    }

    /** Key of a side's nine unit slots (null where empty). */
    public static Text keyUnits() {
        return new Text("Units");
    }

    /** Key of a side's initiative. */
    public static Text keySeat() {
        return new Text("XianGong");
    }

    /** Key of the list of turns. */
    public static Text keyTurns() {
        return new Text("Rounds");
    }

    /** Key of a turn's changes to the acting unit. */
    public static Text keyActorState() {
        return new Text("Actor");
    }

    /** Key of a turn's results on each target. */
    public static Text keyAttackList() {
        return new Text("Targets");
    }

    /** Key of the outcome object. */
    public static Text resultKey() {
        return new Text("Result");
    }

    /** Key of in the outcome: true when the player's side won. */
    public static Text winKey() {
        return new Text("Win");
    }

    /** Key of each side's hp per slot when the fight ended. */
    public static Text keyDataState() {
        return new Text("End");
    }

    // Unit fields.

    /** Key of the unit's pet id. */
    public static Text keyResId() {
        return new Text("ResId");
    }

    /** Key of the unit's image name. */
    public static Text keyImagePath() {
        return new Text("Image");
    }

    /** Key of the unit's level. */
    public static Text keyLevel() {
        return new Text("Level");
    }

    /** Key of max hp. */
    public static Text keyMaxHp() {
        return new Text("MaxHp");
    }

    /** Key of current hp (also hp after a hit or a heal). */
    public static Text keyCurrentHp() {
        return new Text("Hp");
    }

    /** Key of momentum. */
    public static Text keyMorale() {
        return new Text("QiShi");
    }

    /** Key of the skill card used this turn. */
    public static Text keyJueZhao() {
        return new Text("JueZhaoId");
    }

    /** Key of the unit's class. */
    public static Text keyTypeId() {
        return new Text("TypeId");
    }

    // Turn fields.

    /** Key of the side a unit stands on. */
    public static Text keyTurnKey() {
        return new Text("Side");
    }

    /** Key of the slot a unit stands in. */
    public static Text keyPosition() {
        return new Text("Pos");
    }

    /** Key of hp left after a lasting loss (poison) at the start of the turn. */
    public static Text keyHpLoss() {
        return new Text("HpLoss");
    }

    /** Key of buff tags put on (1) or taken off (0). */
    public static Text keyBuffStates() {
        return new Text("Buffs");
    }

    /** Key of the hit was dodged; in a card's effects, a dodge rate raise. */
    public static Text keyDodged() {
        return new Text("ShanBi");
    }

    /** Key of the hit was critical; in a card's effects, a critical rate raise. */
    public static Text keyCritFlag() {
        return new Text("BaoJi");
    }

    /** Key of the hit was blocked; in a card's effects, a block rate raise. */
    public static Text keyCounterFlag() {
        return new Text("GeDang");
    }

    /** Key of the target's counter: the attacker's hp after it. */
    public static Text keyCounterDamage() {
        return new Text("FanJi");
    }

    // Skill card (JueZhao) fields.

    /** Key of the card's target. */
    public static Text keyStatusA() {
        return new Text("MuBiao");
    }

    /** Key of target value: every enemy. */
    public static Text keyStatusB() {
        return new Text("BAll");
    }

    /** Key of target value: every ally. */
    public static Text keyStatusC() {
        return new Text("AAll");
    }

    /** Key of target value: the enemy column. */
    public static Text keyStatusD() {
        return new Text("BCol");
    }

    /** Key of target value: the enemy row. */
    public static Text keyStatusE() {
        return new Text("BRow");
    }

    /** Key of the card heals this percentage instead of damaging. */
    public static Text keyFixedDamage() {
        return new Text("ZhiLiao");
    }

    /** Key of the card does no damage. */
    public static Text keyHasJueZhao() {
        return new Text("WuShangHai");
    }

    /** Key of effect: every hit on the unit deals 1. */
    public static Text keyImmune() {
        return new Text("WuDi");
    }

    /** Key of self effect: block raised. */
    public static Text keyBuffAtkA() {
        return new Text("GeDangTiSheng");
    }

    /** Key of self effect: dodge raised. */
    public static Text keyBuffAtkB() {
        return new Text("ShanBiTiSheng");
    }

    /** Key of self effect: critical raised. */
    public static Text keyBuffAtkC() {
        return new Text("BaoJiTiSheng");
    }

    /** Key of self effect: block raised less. */
    public static Text keyBuffAtkD() {
        return new Text("FangYuTiSheng");
    }

    /** Key of effect: skill attack changed by the value. */
    public static Text keyBuffHitBonus() {
        return new Text("JueJiGongJi");
    }

    /** Key of self effect: damage rate changed by the value. */
    public static Text keyDamage() {
        return new Text("ShangHai");
    }

    /** Key of effect: stunned, no action. */
    public static Text keyStunFlag() {
        return new Text("XuanYun");
    }

    /** Key of effect: silenced, no action. */
    public static Text keySilenceFlag() {
        return new Text("ChenMo");
    }

    /** Key of effect: poisoned, loses the value in percent of hp each turn. */
    public static Text keyBlockFlag() {
        return new Text("ZhongDu");
    }

    // Buff tags that the playback shows.

    /** Key of asleep. */
    public static Text skillKey() {
        return new Text("ShuiMian");
    }

    /** Key of stunned. */
    public static Text hpKey() {
        return new Text("XuanYun");
    }

    /** Key of poisoned. */
    public static Text rageKey() {
        return new Text("ZhongDu");
    }

    /** Key of invincible. */
    public static Text targetKey() {
        return new Text("WuDi");
    }

    /** Key of armour, level 1. */
    public static Text firstBuffKey() {
        return new Text("BaTi1");
    }

    /** Key of armour, level 2. */
    public static Text secondBuffKey() {
        return new Text("BaTi2");
    }

    /** Key of armour, level 3. */
    public static Text thirdBuffKey() {
        return new Text("BaTi3");
    }

    /** Key of armour, level 4. */
    public static Text fourthBuffKey() {
        return new Text("BaTi4");
    }

    /** Key of armour, level 5. */
    public static Text fifthBuffKey() {
        return new Text("BaTi5");
    }

    /** Key of armour, level 6. */
    public static Text sixthBuffKey() {
        return new Text("BaTi6");
    }
}
