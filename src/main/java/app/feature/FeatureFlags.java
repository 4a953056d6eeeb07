/*
 * Maps feature ids 1 to 35 to internal keys (getKey) and display labels (getDisplayName).
 * indexOfName turns a key back into its id by scanning getKey. Both lookups share one numbering,
 * so the id found for "arena", 8, also picks its label. Each instance also carries one switch per
 * id, a few extra switches and a FeatureHolder, none of which the static methods read.
 */
package app.feature;

import app.platform.Text;

public final class FeatureFlags {

    /**
     * Compares key with getKey(i) for i from 0 up and returns the first match, e.g. "dailytarget"
     * → 17. It returns 0 when nothing matches; 0 is not one of the named ids.
     */
    public static int indexOfName(Text key) {
        int i = 0;
        // 36 bounds the scan just past the highest named id, 35, so any id added to getKey needs
        // this limit raised as well.
        while (i < 36) {
            if (key.equalsText(getKey(i))) {
                return i;
			}
            i = i + 1;
		}
        return 0;
	}

    /**
     * Returns a new Text label for ids 1 to 35; any other id, including 0 and negatives, gets the
     * Text made on the first line. Keep the labels in step with getKey's numbering, since callers
     * pair the two by id.
     */
    public static Text getDisplayName(int val) {
        Text result = new Text();
        if (val == 1) {
            result = new Text("培养");
		} else if (val == 2) {
            result = new Text("狩猎");
		} else if (val == 3) {
            result = new Text("天赋");
		} else if (val == 4) {
            result = new Text("天赋强化");
		} else if (val == 5) {
            result = new Text("黑暗传送门");
		} else if (val == 6) {
            result = new Text("跑商");
		} else if (val == 7) {
            result = new Text("布阵");
		} else if (val == 8) {
            result = new Text("竞技场");
		} else if (val == 9) {
            result = new Text("融合");
		} else if (val == 10) {
            result = new Text("寻宝");
		} else if (val == 11) {
            result = new Text("金币商人");
		} else if (val == 12) {
            result = new Text("高级扫描");
		} else if (val == 13) {
            result = new Text("怪兽详情");
		} else if (val == 14) {
            result = new Text("背包");
		} else if (val == 15) {
            result = new Text("奇术");
		} else if (val == 16) {
            result = new Text("体力奖励");
		} else if (val == 17) {
            result = new Text("每日目标");
		} else if (val == 18) {
            result = new Text("天降宝箱");
		} else if (val == 19) {
            result = new Text("怪兽商人");
		} else if (val == 20) {
            result = new Text("押镖");
		} else if (val == 21) {
            result = new Text("拜神");
		} else if (val == 22) {
            result = new Text("传承");
		} else if (val == 23) {
            result = new Text("历练塔");
		} else if (val == 24) {
            result = new Text("魔力空间");
		} else if (val == 25) {
            result = new Text("藏宝阁");
		} else if (val == 26) {
            result = new Text("灵魂契约");
		} else if (val == 27) {
            result = new Text("繁殖");
		} else if (val == 28) {
            result = new Text("冥想");
		} else if (val == 29) {
            result = new Text("神器");
		} else if (val == 30) {
            result = new Text("药剂");
		} else if (val == 31) {
            result = new Text("矿井");
		} else if (val == 32) {
            result = new Text("宝石商人");
		} else if (val == 33) {
            result = new Text("VIP奖励");
        } else if (val == 34) {
            result = new Text("赏金殿");
		} else if (val == 35) {
            result = new Text("修改昵称");
		}
        return result;
	}

    /**
     * Returns the key for ids 1 to 35, which are the names indexOfName searches for; other ids get
     * the Text made on the first line. Some keys equal names used in ActivityManager.
     * "dailytarget" is the field its submitPending sends, and "arena", "train", "escort",
     * "worship", "magicspace" and "furnace" are task names there.
     */
    public static Text getKey(int val) {
        Text result = new Text();
        if (val == 1) {
            result = new Text("train");
		} else if (val == 2) {
            result = new Text("hunt");
		} else if (val == 3) {
            result = new Text("gift");
		} else if (val == 4) {
            result = new Text("evolution");
		} else if (val == 5) {
            result = new Text("darkportal");
		} else if (val == 6) {
            result = new Text("trade");
		} else if (val == 7) {
            result = new Text("formation");
		} else if (val == 8) {
            result = new Text("arena");
		} else if (val == 9) {
            result = new Text("fusion");
		} else if (val == 10) {
            result = new Text("gemhunt");
		} else if (val == 11) {
            result = new Text("goldtrade");
		} else if (val == 12) {
            result = new Text("radarscanhighlevel");
		} else if (val == 13) {
            result = new Text("petdetail");
		} else if (val == 14) {
            result = new Text("bag");
		} else if (val == 15) {
            result = new Text("tech");
		} else if (val == 16) {
            result = new Text("extramana");
		} else if (val == 17) {
            result = new Text("dailytarget");
		} else if (val == 18) {
            result = new Text("flytreasurechest");
		} else if (val == 19) {
            result = new Text("monstertrade");
		} else if (val == 20) {
            result = new Text("escort");
		} else if (val == 21) {
            result = new Text("worship");
		} else if (val == 22) {
            result = new Text("succession");
		} else if (val == 23) {
            result = new Text("furnace");
		} else if (val == 24) {
            result = new Text("magicspace");
		} else if (val == 25) {
            result = new Text("treasure");
		} else if (val == 26) {
            result = new Text("contract");
		} else if (val == 27) {
            result = new Text("breed");
		} else if (val == 28) {
            result = new Text("meditation");
		} else if (val == 29) {
            result = new Text("artifacts");
		} else if (val == 30) {
            result = new Text("potions");
		} else if (val == 31) {
            result = new Text("mining");
		} else if (val == 32) {
            result = new Text("gemmachine");
		} else if (val == 33) {
            result = new Text("vipreward");
        } else if (val == 34) {
            result = new Text("bounty");
		} else if (val == 35) {
            result = new Text("rename");
		}
        return result;
	}

    /**
     * There are 35 switches, as many as getKey names; nothing in this class reads or sets them.
     */
    public boolean feature1;
    public boolean feature2;
    public boolean feature3;
    public boolean feature4;
    public boolean feature5;
    public boolean feature6;
    public boolean feature7;
    public boolean feature8;
    public boolean feature9;
    public boolean feature10;
    public boolean feature11;
    public boolean feature12;
    public boolean feature13;
    public boolean feature14;
    public boolean feature15;
    public boolean feature16;
    public boolean feature17;
    public boolean feature18;
    public boolean feature19;
    public boolean feature20;
    public boolean feature21;
    public boolean feature22;
    public boolean feature23;
    public boolean feature24;
    public boolean feature25;
    public boolean feature26;
    public boolean feature27;
    public boolean feature28;
    public boolean feature29;
    public boolean feature30;
    public boolean feature31;
    public boolean feature32;
    public boolean feature33;
    public boolean feature34;
    public boolean feature35;
    /**
     * Switches of HUD entries that have no feature id: the exchange (entry 8), on once the seed's
     * exchange (Yellow) is read (app.GameState); the mail notice (16), the goods overflow notice
     * (19) and the overview (tutorial) entry (30), which nothing turns on (see the README).
     */
    public boolean stockEnabled;
    public boolean mailEnabled;
    public boolean goodsEnabled;
    public boolean tutorialEnabled;
    /**
     * Created with each instance; this class neither reads nor fills its flags.
     */
    public FeatureHolder nameTable = new FeatureHolder();
}
