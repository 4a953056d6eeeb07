package game.role;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.Text;

/**
 * A pet template's base data: its name, image, class (rank: 1 to 5, 5 fights with spells),
 * family, skill card, and the base stats that CombatStats starts from before level, items and
 * tech. Keys read by load use the game's table names, as EnemyStats.load does.
 */
public final class LevelData extends BaseState {
    public Text name;
    public Text imagePath;
    public int rank;
    public int pFamilyId;
    public int jueZhaoId;
    public int baseHp;
    public int baseCritRate;
    public int baseSlotE;
    public int baseSlotF;
    public int baseHitRate;
    public int baseSlotH;
    public int baseBreakRate;
    public int baseKillRate;
    public int baseKillRateAlt;
    public int baseDodgeRate;
    public int baseBlockRate;
    public int baseNormalAtk;
    public int baseNormalDef;
    public int baseSkillAtk;
    public int baseSkillDef;
    public int baseSpellAtk;
    public int baseSpellDef;
    public int baseMorale;

    /**
     * Fills the fields from a template row. A missing key leaves its field unchanged. WuLi, JueJi
     * and FaShu are the three base attributes (strength, skill, intellect); BaoJi to QiShi the
     * rates and levels, as in EnemyStats.
     */
    public final void load(ConfigNode node) {
        Text k = new Text("Name");
        if (node.has(k)) {
            name = node.getText(k);
        }
        k = new Text("Image");
        if (node.has(k)) {
            imagePath = node.getText(k);
        }
        rank = node.getInt("ZhiYe", rank);
        pFamilyId = node.getInt("pFamilyId", pFamilyId);
        jueZhaoId = node.getInt("JueZhaoId", jueZhaoId);
        baseHp = node.getInt("HP", baseHp);
        baseCritRate = node.getInt("WuLi", baseCritRate);
        baseSlotE = node.getInt("JueJi", baseSlotE);
        baseSlotF = node.getInt("FaShu", baseSlotF);
        baseHitRate = node.getInt("BaoJi", baseHitRate);
        baseSlotH = node.getInt("MingZhong", baseSlotH);
        baseBreakRate = node.getInt("PoJi", baseBreakRate);
        baseKillRate = node.getInt("BiSha", baseKillRate);
        baseKillRateAlt = node.getInt("RenXing", baseKillRateAlt);
        baseDodgeRate = node.getInt("ShanBi", baseDodgeRate);
        baseBlockRate = node.getInt("GeDang", baseBlockRate);
        baseNormalAtk = node.getInt("PuTongGongJi", baseNormalAtk);
        baseNormalDef = node.getInt("PuTongFangYu", baseNormalDef);
        baseSkillAtk = node.getInt("JueJiGongJi", baseSkillAtk);
        baseSkillDef = node.getInt("JueJiFangYu", baseSkillDef);
        baseSpellAtk = node.getInt("FaShuGongJi", baseSpellAtk);
        baseSpellDef = node.getInt("FaShuFangYu", baseSpellDef);
        baseMorale = node.getInt("QiShi", baseMorale);
    }
}
