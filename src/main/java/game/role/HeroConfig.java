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

    /** Reads a template row; a missing key leaves its field unchanged. */
    @Override
    public final void load(ConfigNode node) {
        mId = node.getInt("ResId", mId);
        idx = mId;
        quality = node.getInt("Quality", quality);
        baseHp = node.getInt("HP", baseHp);
        baseNormalAtk = node.getInt("PuTongGongJi", baseNormalAtk);
        baseSkillAtk = node.getInt("JueJiGongJi", baseSkillAtk);
        baseSpellAtk = node.getInt("FaShuGongJi", baseSpellAtk);
        normalDef = node.getInt("PuTongFangYu", normalDef);
        skillDef = node.getInt("JueJiFangYu", skillDef);
        spellDef = node.getInt("FaShuFangYu", spellDef);
        baseCrit = node.getInt("BaoJi", baseCrit);
        baseResilience = node.getInt("RenXing", baseResilience);
        baseHit = node.getInt("MingZhong", baseHit);
        baseDodge = node.getInt("ShanBi", baseDodge);
        baseBreak = node.getInt("PoJi", baseBreak);
        baseBlock = node.getInt("GeDang", baseBlock);
        baseKill = node.getInt("BiSha", baseKill);
        baseMorale = node.getInt("QiShi", baseMorale);
        hpGrowth = node.getInt("HPAdd", hpGrowth);
        normalAtkGrowth = node.getInt("PuTongGongJiAdd", normalAtkGrowth);
        skillAtkGrowth = node.getInt("JueJiGongJiAdd", skillAtkGrowth);
        spellAtkGrowth = node.getInt("FaShuGongJiAdd", spellAtkGrowth);
        critGrowth = node.getInt("BaoJiAdd", critGrowth);
        resilienceGrowth = node.getInt("RenXingAdd", resilienceGrowth);
        hitGrowth = node.getInt("MingZhongAdd", hitGrowth);
        dodgeGrowth = node.getInt("ShanBiAdd", dodgeGrowth);
        breakGrowth = node.getInt("PoJiAdd", breakGrowth);
        blockGrowth = node.getInt("GeDangAdd", blockGrowth);
        killGrowth = node.getInt("BiShaAdd", killGrowth);
        moraleGrowth = node.getInt("QiShiAdd", moraleGrowth);
        requiredLevel = node.getInt("Level", requiredLevel);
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
