package app.player;

import app.base.BaseState;
import app.config.ConfigNode;
import app.data.DataArray;
import app.geo.GeoCoordinate;
import app.platform.KeyedIntArray;
import app.platform.Text;

/**
 * A player as the server describes it in "userBase": the logged-in player (GameState.player) and
 * the players of friend and nearby lists.
 */
public final class PlayerEntry extends BaseState {
    /** Number of values in resources. */
    public static final int VALUE_COUNT = 20;
    /** Indices into resources. */
    public static final int DIAMONDS = 0;
    public static final int EXP = 1;
    public static final int FOOD = 2;
    public static final int GOLD = 3;
    public static final int STRENGTH = 4;
    public static final int MONSTER_BALLS = 5;
    public static final int REPUTATION = 6;
    public static final int MAGIC_CRYSTAL = 7;
    public static final int SOUL = 8;
    public static final int LEVEL = 9;
    public static final int VIP_LEVEL = 12;
    public static final int VIP_EXP = 13;
    public static final int BAG_CAPACITY = 17;
    public static final int YELLOW_DIAMONDS = 18;

    public int uid;
    public Text name = new Text();
    public Text avatarUrl = new Text();
    public Text serverId = new Text();
    /** Name of the place the player last set as home. */
    public Text area = new Text();
    public Text title = new Text();
    /** The country the player plays for ("china" when the server sends none). */
    public Text nation = new Text();
    public byte sex;
    public int level;
    public int fightForce;
    /** Seconds since 1970 at which the account was created. */
    public int startTime;
    public int lastLogin;
    /** When the free strength gift (app.village9.VillageScreen) was last received. */
    public int manaDate;
    /** Up to when the village HUD's strength regeneration has credited (app.action.VillageScene). */
    public int manaTime;
    public int randomSeed;
    public int state;
    public int status;
    public boolean online;
    public boolean hidden;
    /** Set by lists that mark entries (for example a friend already in the list). */
    public boolean flag;
    public GeoCoordinate location = new GeoCoordinate();
    /** The player's values by index (see the constants above). */
    public KeyedIntArray resources = new KeyedIntArray();

    public PlayerEntry() {
        resources.setSize(VALUE_COUNT);
    }

    /**
     * Reads a "userBase" node: uId, uName, uAvatar, serverId, area, title, level, fightForce,
     * createTime, manaTime, lastLogin, online, hidden, lat, lng, and "values" (an array of numbers
     * by index). Missing keys leave the fields as they are.
     */
    public final void load(ConfigNode node) {
        if (node == null) {
            return;
        }
        Text key = new Text("uId");
        if (node.has(key)) this.uid = node.getInt(key);
        key.setValue("uName");
        if (node.has(key)) this.name = node.getText(key);
        key.setValue("uAvatar");
        if (node.has(key)) this.avatarUrl = node.getText(key);
        key.setValue("serverId");
        if (node.has(key)) this.serverId = node.getText(key);
        key.setValue("area");
        if (node.has(key)) this.area = node.getText(key);
        key.setValue("title");
        if (node.has(key)) this.title = node.getText(key);
        key.setValue("nation");
        if (node.has(key)) this.nation = node.getText(key);
        key.setValue("sex");
        if (node.has(key)) this.sex = (byte) node.getInt(key);
        key.setValue("level");
        if (node.has(key)) this.level = node.getInt(key);
        key.setValue("fightForce");
        if (node.has(key)) this.fightForce = node.getInt(key);
        key.setValue("createTime");
        if (node.has(key)) this.startTime = node.getInt(key);
        key.setValue("manaTime");
        if (node.has(key)) this.manaTime = node.getInt(key);
        key.setValue("lastLogin");
        if (node.has(key)) this.lastLogin = node.getInt(key);
        key.setValue("online");
        if (node.has(key)) this.online = node.getInt(key) != 0;
        key.setValue("hidden");
        if (node.has(key)) this.hidden = node.getInt(key) != 0;
        key.setValue("lat");
        if (node.has(key)) this.location.latitude = node.getInt(key);
        key.setValue("lng");
        if (node.has(key)) this.location.longitude = node.getInt(key);
        key.setValue("values");
        if (node.has(key)) {
            DataArray values = node.getArray(key);
            int count = Math.min(values.size(), VALUE_COUNT);
            for (int i = 0; i < count; i++) {
                this.resources.setValue(i, values.json.optInt(i));
            }
            this.level = this.resources.getValue(LEVEL);
        }
    }

    /** "Lv.<level> <name>", the line lists show under a player's avatar. */
    public final Text getLabel() {
        return new Text("Lv.").appendInt(this.level).concat(" ").concatText(this.name);
    }
}
