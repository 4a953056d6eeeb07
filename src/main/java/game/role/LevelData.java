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

    private static int readInt(ConfigNode node, String key, int current) {
        Text k = new Text(key);
        return node.has(k) ? node.getInt(k) : current;
    }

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
        rank = readInt(node, "ZhiYe", rank);
        pFamilyId = readInt(node, "pFamilyId", pFamilyId);
        jueZhaoId = readInt(node, "JueZhaoId", jueZhaoId);
        baseHp = readInt(node, "HP", baseHp);
        baseCritRate = readInt(node, "WuLi", baseCritRate);
        baseSlotE = readInt(node, "JueJi", baseSlotE);
        baseSlotF = readInt(node, "FaShu", baseSlotF);
        baseHitRate = readInt(node, "BaoJi", baseHitRate);
        baseSlotH = readInt(node, "MingZhong", baseSlotH);
        baseBreakRate = readInt(node, "PoJi", baseBreakRate);
        baseKillRate = readInt(node, "BiSha", baseKillRate);
        baseKillRateAlt = readInt(node, "RenXing", baseKillRateAlt);
        baseDodgeRate = readInt(node, "ShanBi", baseDodgeRate);
        baseBlockRate = readInt(node, "GeDang", baseBlockRate);
        baseNormalAtk = readInt(node, "PuTongGongJi", baseNormalAtk);
        baseNormalDef = readInt(node, "PuTongFangYu", baseNormalDef);
        baseSkillAtk = readInt(node, "JueJiGongJi", baseSkillAtk);
        baseSkillDef = readInt(node, "JueJiFangYu", baseSkillDef);
        baseSpellAtk = readInt(node, "FaShuGongJi", baseSpellAtk);
        baseSpellDef = readInt(node, "FaShuFangYu", baseSpellDef);
        baseMorale = readInt(node, "QiShi", baseMorale);
    }
}
