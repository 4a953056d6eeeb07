/*
 * Builds two lookup tables from config arrays. loadStats turns each entry into an EquipConfig
 * keyed by its Color text, and loadPrices maps each gLevel text to its price text. getStat
 * converts an int color to Text before reading stats, so it finds a row only after loadStats has
 * run and only when the stored Color text matches what Text.fromInt produces.
 */
package app.stats;

import app.data.DataArray;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.ObjectMap;
import app.platform.Text;
import game.role.EquipConfig;

/**
 * 装备属性表与价格表:stats 以 Color 为键存放 EquipConfig,prices 为 gLevel -> price.
 */
public final class StatTable extends BaseState {
    public ObjectMap stats;
    public ObjectMap prices;

    /** 按装备 color 等级查属性表。
     *
     * @return 该 color 对应的装备属性行.*/
    public final EquipConfig getStat(int color) {
        // Example: color 3 is found only if the config's Color value is the same text that
        // Text.fromInt(3) yields.
        Text key = Text.fromInt(color);
        return (EquipConfig) stats.getEntry(key);
    }

    /** 加载装备属性表:每项以 Color 为键放入 stats 表;pLevel 必读,其余字段仅在配置中存在时读取.
     *
     * @return 始终为 true.*/
    public final boolean loadStats(DataArray wppLev) {
        // Each call builds a new table rather than merging, so a second load discards everything
        // from the first.
        this.stats = new ObjectMap();
        // wppLev must be non-null, because size() is called on it directly.
        int count = wppLev.size();
        for (int i = 0; i < count; i++) {
            ConfigNode entry = wppLev.get(i);
            EquipConfig stat = new EquipConfig();
            Text key = new Text();
            key.setValue("Color");
            // Color is kept as text rather than converted, so it serves directly as the map key.
            Text colorKey = entry.getText(key);

            Text tmp = new Text();
            tmp.setValue("pLevel");
            // pLevel is the only field read without a has() check; every stat below is optional.
            stat.requiredLevel = entry.getInt(tmp);

            // Absent keys leave the field at whatever the EquipConfig constructor set. The seven
            // short keys here are the same strings GiftFormula uses as recipe types.
            tmp.setValue("HP");
            if (entry.has(tmp)) stat.baseHp = entry.getInt(tmp);
            tmp.setValue("PG");
            if (entry.has(tmp)) stat.baseAttack = entry.getInt(tmp);
            tmp.setValue("JG");
            if (entry.has(tmp)) stat.critAttack = entry.getInt(tmp);
            tmp.setValue("FG");
            if (entry.has(tmp)) stat.magicAttack = entry.getInt(tmp);
            tmp.setValue("PF");
            if (entry.has(tmp)) stat.baseDefence = entry.getInt(tmp);
            tmp.setValue("JF");
            if (entry.has(tmp)) stat.critDefence = entry.getInt(tmp);
            tmp.setValue("FF");
            if (entry.has(tmp)) stat.magicDefence = entry.getInt(tmp);

            // The Add variants fill fields separate from the base values, so a config entry may
            // supply either, both or neither.
            tmp.setValue("PGAdd");
            if (entry.has(tmp)) stat.attackAdd = entry.getInt(tmp);
            tmp.setValue("JGAdd");
            if (entry.has(tmp)) stat.critAttackAdd = entry.getInt(tmp);
            tmp.setValue("FGAdd");
            if (entry.has(tmp)) stat.magicAttackAdd = entry.getInt(tmp);
            tmp.setValue("HPAdd");
            if (entry.has(tmp)) stat.hpAdd = entry.getInt(tmp);
            tmp.setValue("PFAdd");
            if (entry.has(tmp)) stat.defenceAdd = entry.getInt(tmp);
            tmp.setValue("JFAdd");
            if (entry.has(tmp)) stat.critDefenceAdd = entry.getInt(tmp);
            tmp.setValue("FFAdd");
            if (entry.has(tmp)) stat.magicDefenceAdd = entry.getInt(tmp);

            // Each key feeds exactly one field. Adding a stat needs both a read here and a
            // matching EquipConfig field.
            tmp.setValue("BaoJi");
            if (entry.has(tmp)) stat.critRate = entry.getInt(tmp);
            tmp.setValue("RenXing");
            if (entry.has(tmp)) stat.tenacity = entry.getInt(tmp);
            tmp.setValue("MingZhong");
            if (entry.has(tmp)) stat.accuracy = entry.getInt(tmp);
            tmp.setValue("ShanBi");
            if (entry.has(tmp)) stat.dodge = entry.getInt(tmp);
            tmp.setValue("PoJi");
            if (entry.has(tmp)) stat.pierceRate = entry.getInt(tmp);
            tmp.setValue("GeDang");
            if (entry.has(tmp)) stat.blockRate = entry.getInt(tmp);
            tmp.setValue("BiSha");
            if (entry.has(tmp)) stat.killRate = entry.getInt(tmp);
            tmp.setValue("QiShi");
            if (entry.has(tmp)) stat.resolveRate = entry.getInt(tmp);

            // These Add keys follow the same optional pattern as the base keys just above them.
            tmp.setValue("BaoJiAdd");
            if (entry.has(tmp)) stat.critRateAdd = entry.getInt(tmp);
            tmp.setValue("RenXingAdd");
            if (entry.has(tmp)) stat.tenacityAdd = entry.getInt(tmp);
            tmp.setValue("MingZhongAdd");
            if (entry.has(tmp)) stat.accuracyAdd = entry.getInt(tmp);
            tmp.setValue("ShanBiAdd");
            if (entry.has(tmp)) stat.dodgeAdd = entry.getInt(tmp);
            tmp.setValue("PoJiAdd");
            if (entry.has(tmp)) stat.pierceAdd = entry.getInt(tmp);
            tmp.setValue("GeDangAdd");
            if (entry.has(tmp)) stat.blockAdd = entry.getInt(tmp);
            tmp.setValue("BiShaAdd");
            if (entry.has(tmp)) stat.killAdd = entry.getInt(tmp);
            tmp.setValue("QiShiAdd");
            if (entry.has(tmp)) stat.resolveAdd = entry.getInt(tmp);

            stats.putEntry(colorKey, stat);
        }
        return true;
    }

    /** 加载装备定价表(gLevel -> price).
     *
     * @return 始终为 true.*/
    public final boolean loadPrices(DataArray da) {
        // Like loadStats, this replaces the whole table. Levels and prices are both stored as
        // Text, so callers convert them themselves.
        this.prices = new ObjectMap();
        int count = da.size();
        for (int i = 0; i < count; i++) {
            ConfigNode entry = da.get(i);
            Text tmp = new Text();
            tmp.setValue("gLevel");
            Text levelKey = entry.getText(tmp);
            tmp.setValue("price");
            Text priceVal = entry.getText(tmp);
            prices.putEntry(levelKey, priceVal);
        }
        return true;
    }
}
