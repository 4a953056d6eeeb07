package game.role;

import app.config.ConfigNode;
import app.platform.ObjectList;
import app.platform.Text;

/**
 * A fate star (MingGe) template: its id, quality and, for each stat, the value at level 1 and
 * what every further level adds (the key with the Add suffix). Hero computes its stats from it.
 */
public final class HeroConfig extends ItemTab {
    public int mId;
    public int quality;
    public int baseHp;
    public int baseNormalAtk;
    public int baseSkillAtk;
    public int baseSpellAtk;
    public int normalDef;
    public int skillDef;
    public int spellDef;
    public int baseCrit;
    public int baseResilience;
    public int baseHit;
    public int baseDodge;
    public int baseBreak;
    public int baseBlock;
    public int baseKill;
    public int baseMorale;
    public int hpGrowth;
    public int normalAtkGrowth;
    public int skillAtkGrowth;
    public int spellAtkGrowth;
    public int critGrowth;
    public int resilienceGrowth;
    public int hitGrowth;
    public int dodgeGrowth;
    public int breakGrowth;
    public int blockGrowth;
    public int killGrowth;
    public int moraleGrowth;
    /** Player level from which the gem can be hunted ("Level"); LotteryResult draws again above it. */
    public int requiredLevel;
    /**
     * The stats this star raises (the keys of its stats with a positive value at level 1), as
     * load reads them. A hero may wear only one star per stat: GemScreen refuses a second star
     * that shares one of these keys.
     */
    public ObjectList affixes = new ObjectList();

    private static int readInt(ConfigNode node, String key, int current) {
        Text k = new Text(key);
        return node.has(k) ? node.getInt(k) : current;
    }

    /** Reads a template row; a missing key leaves its field unchanged. */
    @Override
    public final void load(ConfigNode node) {
        mId = readInt(node, "ResId", mId);
        idx = mId;
        quality = readInt(node, "Quality", quality);
        baseHp = readInt(node, "HP", baseHp);
        baseNormalAtk = readInt(node, "PuTongGongJi", baseNormalAtk);
        baseSkillAtk = readInt(node, "JueJiGongJi", baseSkillAtk);
        baseSpellAtk = readInt(node, "FaShuGongJi", baseSpellAtk);
        normalDef = readInt(node, "PuTongFangYu", normalDef);
        skillDef = readInt(node, "JueJiFangYu", skillDef);
        spellDef = readInt(node, "FaShuFangYu", spellDef);
        baseCrit = readInt(node, "BaoJi", baseCrit);
        baseResilience = readInt(node, "RenXing", baseResilience);
        baseHit = readInt(node, "MingZhong", baseHit);
        baseDodge = readInt(node, "ShanBi", baseDodge);
        baseBreak = readInt(node, "PoJi", baseBreak);
        baseBlock = readInt(node, "GeDang", baseBlock);
        baseKill = readInt(node, "BiSha", baseKill);
        baseMorale = readInt(node, "QiShi", baseMorale);
        hpGrowth = readInt(node, "HPAdd", hpGrowth);
        normalAtkGrowth = readInt(node, "PuTongGongJiAdd", normalAtkGrowth);
        skillAtkGrowth = readInt(node, "JueJiGongJiAdd", skillAtkGrowth);
        spellAtkGrowth = readInt(node, "FaShuGongJiAdd", spellAtkGrowth);
        critGrowth = readInt(node, "BaoJiAdd", critGrowth);
        resilienceGrowth = readInt(node, "RenXingAdd", resilienceGrowth);
        hitGrowth = readInt(node, "MingZhongAdd", hitGrowth);
        dodgeGrowth = readInt(node, "ShanBiAdd", dodgeGrowth);
        breakGrowth = readInt(node, "PoJiAdd", breakGrowth);
        blockGrowth = readInt(node, "GeDangAdd", blockGrowth);
        killGrowth = readInt(node, "BiShaAdd", killGrowth);
        moraleGrowth = readInt(node, "QiShiAdd", moraleGrowth);
        requiredLevel = readInt(node, "Level", requiredLevel);
        affixes = new ObjectList();
        addAffix("HP", baseHp);
        addAffix("PuTongGongJi", baseNormalAtk);
        addAffix("JueJiGongJi", baseSkillAtk);
        addAffix("FaShuGongJi", baseSpellAtk);
        addAffix("PuTongFangYu", normalDef);
        addAffix("JueJiFangYu", skillDef);
        addAffix("FaShuFangYu", spellDef);
        addAffix("BaoJi", baseCrit);
        addAffix("RenXing", baseResilience);
        addAffix("MingZhong", baseHit);
        addAffix("ShanBi", baseDodge);
        addAffix("PoJi", baseBreak);
        addAffix("GeDang", baseBlock);
        addAffix("BiSha", baseKill);
        addAffix("QiShi", baseMorale);
    }

    private void addAffix(String key, int base) {
        if (base > 0) {
            affixes.add(new Text(key));
        }
    }
}
