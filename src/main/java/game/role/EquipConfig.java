/*
 * Fills one equipment definition from a ConfigNode. load reads the id, then a fixed set of integer
 * keys into the matching fields, then a list of affix texts, with each optional key applied only
 * if present. getName then uses the loaded idx to look up the display name, so load must run
 * first.
 */
package game.role;

import app.data.DataArray;

import app.GameState;
import app.config.ConfigNode;
import app.platform.ObjectList;
import app.platform.Text;

public final class EquipConfig extends ItemTab {

    @Override
    public final void load(ConfigNode node) {
        // ResId is read without a has() check, unlike every later key, so a node lacking it
        // depends on getInt's own behaviour.
        Text key = new Text();
        key.setValue("ResId");
        this.idx = node.getInt(key);
        // A new list on each load means a reload does not append to the affixes of an earlier
        // load.
        this.affixes = new ObjectList();

        // One Text object is reused for the rest of the keys. Each setValue retargets it before
        // the has/getInt pair.
        key = new Text();
        key.setValue("PuTongGongJi");
        // An absent key leaves the field as it was: 0 on a fresh object, or the previous load's
        // value on a reused one.
        if (node.has(key)) {
            this.baseAttack = node.getInt(key);
        }
        key.setValue("JueJiGongJi");
        if (node.has(key)) {
            this.critAttack = node.getInt(key);
        }
        key.setValue("FaShuGongJi");
        if (node.has(key)) {
            this.magicAttack = node.getInt(key);
        }
        key.setValue("PuTongFangYu");
        if (node.has(key)) {
            this.baseDefence = node.getInt(key);
        }
        key.setValue("JueJiFangYu");
        if (node.has(key)) {
            this.critDefence = node.getInt(key);
        }
        key.setValue("FaShuFangYu");
        if (node.has(key)) {
            this.magicDefence = node.getInt(key);
        }
        key.setValue("BaoJi");
        if (node.has(key)) {
            this.critRate = node.getInt(key);
        }
        key.setValue("RenXing");
        if (node.has(key)) {
            this.tenacity = node.getInt(key);
        }
        key.setValue("MingZhong");
        if (node.has(key)) {
            this.accuracy = node.getInt(key);
        }
        key.setValue("ShanBi");
        if (node.has(key)) {
            this.dodge = node.getInt(key);
        }
        key.setValue("PoJi");
        if (node.has(key)) {
            this.pierceRate = node.getInt(key);
        }
        key.setValue("GeDang");
        if (node.has(key)) {
            this.blockRate = node.getInt(key);
        }
        key.setValue("BiSha");
        if (node.has(key)) {
            this.killRate = node.getInt(key);
        }
        key.setValue("QiShi");
        if (node.has(key)) {
            this.resolveRate = node.getInt(key);
        }
        key.setValue("HP");
        if (node.has(key)) {
            this.baseHp = node.getInt(key);
        }


        // The "Add" keys fill the separate *Add fields under the same absent-key rule.
        key.setValue("PuTongGongJiAdd");
        if (node.has(key)) {
            this.attackAdd = node.getInt(key);
        }
        key.setValue("JueJiGongJiAdd");
        if (node.has(key)) {
            this.critAttackAdd = node.getInt(key);
        }
        key.setValue("FaShuGongJiAdd");
        if (node.has(key)) {
            this.magicAttackAdd = node.getInt(key);
        }
        key.setValue("HPAdd");
        if (node.has(key)) {
            this.hpAdd = node.getInt(key);
        }
        key.setValue("PuTongFangYuAdd");
        if (node.has(key)) {
            this.defenceAdd = node.getInt(key);
        }
        key.setValue("JueJiFangYuAdd");
        if (node.has(key)) {
            this.critDefenceAdd = node.getInt(key);
        }
        key.setValue("FaShuFangYuAdd");
        if (node.has(key)) {
            this.magicDefenceAdd = node.getInt(key);
        }
        key.setValue("BaoJiAdd");
        if (node.has(key)) {
            this.critRateAdd = node.getInt(key);
        }
        key.setValue("RenXingAdd");
        if (node.has(key)) {
            this.tenacityAdd = node.getInt(key);
        }
        key.setValue("MingZhongAdd");
        if (node.has(key)) {
            this.accuracyAdd = node.getInt(key);
        }
        key.setValue("ShanBiAdd");
        if (node.has(key)) {
            this.dodgeAdd = node.getInt(key);
        }
        key.setValue("PoJiAdd");
        if (node.has(key)) {
            this.pierceAdd = node.getInt(key);
        }
        key.setValue("GeDangAdd");
        if (node.has(key)) {
            this.blockAdd = node.getInt(key);
        }
        key.setValue("BiShaAdd");
        if (node.has(key)) {
            this.killAdd = node.getInt(key);
        }
        key.setValue("QiShiAdd");
        if (node.has(key)) {
            this.resolveAdd = node.getInt(key);
        }
        // Array entries are appended in array order. An empty array leaves affixes empty but
        // non-null.
        key.setValue("MingGeType");
        if (node.has(key)) {
            DataArray dataArray = node.getArray(key);

            int size1 = dataArray.size();
            for (int i = 0; i < size1; i++) {
                Text text1 = dataArray.getText(i);
                this.affixes.add(text1);
            }
        }


        // These three also keep their prior value when missing.
        key.setValue("RequiredLevel");
        if (node.has(key)) {
            this.requiredLevel = node.getInt(key);
        }

        key.setValue("Quality");
        if (node.has(key)) {
            this.quality = node.getInt(key);
        }

        key.setValue("SellPrice");
        if (node.has(key)) {
            this.sellPrice = node.getInt(key);
        }

    }


    /**
     * Uses idx, so before load this looks up whatever idx already held.
     */
    @Override
    public final Text getName() {
        return GameState.getInstance().npcNameData.getName(idx);
    }

    /**
     * Each field holds the integer read by load from its corresponding key and stays at its prior
     * value when that key is missing.
     */
    public int pierceRate;
    public int blockRate;
    public int killRate;
    public int resolveRate;
    public int baseHp;
    public int baseAttack;
    public int critAttack;
    public int magicAttack;
    public int baseDefence;
    public int critDefence;
    public int magicDefence;

    public int requiredLevel;
    public int quality;
    public int sellPrice;
    public int attackAdd;
    public int critAttackAdd;
    public int magicAttackAdd;
    public int hpAdd;
    public int defenceAdd;
    public int critDefenceAdd;
    public int magicDefenceAdd;
    public int critRateAdd;
    public int tenacityAdd;
    public int accuracyAdd;
    public int dodgeAdd;
    public int pierceAdd;
    public int blockAdd;
    public int killAdd;
    public int resolveAdd;
    public int critRate;
    public int tenacity;
    public int accuracy;
    public int dodge;
    /**
     * Stays null until load replaces it with a list.
     */
    public ObjectList affixes = null;

}
