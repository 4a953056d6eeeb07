/*
 * Loads gift synthesis formulas from a config node. Two prices are read first. Then each element
 * of the Formula array becomes a GiftFormula, whose seven recipe types are parsed before it is
 * stored in giftFormulas under its color. The return value reports whether the array was present;
 * the prices are read even when it is absent.
 */
package app.stats;

import app.data.DataArray;

import app.base.BaseState;
import game.logic.buff.BuffRules;
import app.config.ConfigNode;
import app.platform.ObjectMap;
import app.platform.Text;

/** 礼品合成公式表：StuffFBPrice / YueLiFBPrice 两项价格，以及按 color 存放的 GiftFormula。*/
public final class FormulaConfig extends BaseState {
    public ObjectMap giftFormulas;
    public int stuffFbPrice;
    public int yueLiFbPrice;

    /**构造:初始化空的 GiftFormula 表。*/
    public FormulaConfig() {
        giftFormulas = new ObjectMap();
    }

    /** 从配置节点加载价格与 Formula 数组：遍历每条公式，记录其 giftFormulaId、color 与 PF/PG/FG/FF/JG/JF/HP 七项配方，按 color 放入表中。
     *
     * @return 节点非空且含 Formula 数组时为 true。*/
    public final boolean loadFormulas(ConfigNode cfg) {
        boolean found = false;
        if (cfg != null) {
            Text key = new Text();
            key.setValue("StuffFBPrice");
            // Both prices are read without a has() check, unlike the Formula array, which is
            // null-checked.
            stuffFbPrice = cfg.getInt(key);
            key.setValue("YueLiFBPrice");
            yueLiFbPrice = cfg.getInt(key);

            key.setValue("Formula");
            DataArray da = cfg.getArray(key);
            if (da != null) {
                found = true;
                int count = da.size();
                for (int i = 0; i < count; i++) {
                    ConfigNode entry = da.get(i);
                    GiftFormula gf = new GiftFormula();
                    // One key object is reused by resetting its value before each read. In each
                    // parseFormula call it serves as both the lookup key and the recipe type.
                    Text tmp = new Text();
                    tmp.setValue("giftFormulaId");
                    gf.formulaId = entry.getText(tmp);
                    tmp.setValue("color");
                    gf.color = entry.getInt(tmp);

                    tmp.setValue("PF");
                    gf.parseFormula(tmp, entry);
                    tmp.setValue("PG");
                    gf.parseFormula(tmp, entry);
                    tmp.setValue("FG");
                    gf.parseFormula(tmp, entry);
                    tmp.setValue("FF");
                    gf.parseFormula(tmp, entry);
                    tmp.setValue("JG");
                    gf.parseFormula(tmp, entry);
                    tmp.setValue("JF");
                    gf.parseFormula(tmp, entry);
                    tmp.setValue("HP");
                    gf.parseFormula(tmp, entry);

                    // Formulas are keyed by color, not by formulaId, so lookups in this table go
                    // by color.
                    BuffRules.putByInt(giftFormulas, gf.color, gf);
                }
            }
        }
        // Returns false for a null node or a missing Formula array; an empty array still gives
        // true.
        return found;
    }
}
