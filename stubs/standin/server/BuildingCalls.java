/*
 * Stand-in, not part of the product: the function buildings of the loopback game server stand-in
 * (GameServer) whose ring menus open a job, added to the seed's "buildings" table (kind 2,
 * app.state.walk.BuildOrder: the ring's entry per template id) with their names (seed "NPC"). A
 * test gives one to a new player (PetCalls.giveBuilding) and taps it in the world. It answers no
 * call: the screens behind the entries are answered by the other parts.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildingCalls implements GameServer.Calls {

    /** The hall: ring entry 23 (once the dark portal, feature 5, is open) opens the dungeon map (kind 6). */
    public static final int HALL = 3001;
    /** The forge: ring entry 29 opens app.forge.ForgeScene. */
    public static final int FORGE = 3003;
    /** The arena: ring entry 17 opens app.fight.ArenaScreen. */
    public static final int ARENA = 3007;
    /** The trial tower: ring entry 26 opens the trial doors (app.fight2.FightScene). */
    public static final int TRIAL_TOWER = 3018;
    /** The treasure pavilion: ring entry 32 opens the treasure map list (app.ui.treasure.TreasureScene). */
    public static final int TREASURE_HALL = 3020;
    /** The challenge hall: ring entry 34 opens the friends' challenge list (app.battle.BattleScene). */
    public static final int CHALLENGE_HALL = 3023;
    /** The life skills hall: ring entry 30 opens screens.lifeskill.LifeSkillPage. */
    public static final int LIFE_SKILLS = 3005;
    /** The hunter's lodge: ring entry 20 opens app.village3.HuntScene. */
    public static final int HUNTER = 3010;
    /** The inheritance hall: ring entry 27 opens game.inherit.PetInheritScene. */
    public static final int INHERITANCE = 3021;

    @Override
    public JSONObject answer(GameServer server, GameServer.Role role, String name, JSONObject p) {
        return null;
    }

    @Override
    public void seed(JSONObject seed) throws JSONException {
        JSONArray buildings = seed.optJSONArray("buildings");
        if (buildings == null) {
            buildings = new JSONArray();
            seed.put("buildings", buildings);
        }
        JSONObject names = seed.optJSONObject("NPC");
        if (names == null) {
            names = new JSONObject();
            seed.put("NPC", names);
        }
        int[] ids = { HALL, FORGE, ARENA, TRIAL_TOWER, TREASURE_HALL, CHALLENGE_HALL, LIFE_SKILLS, HUNTER, INHERITANCE,
                SocialCalls.CARAVAN_STATION };
        String[] titles = { "领主大厅", "锻造坊", "竞技场", "试炼之塔", "藏宝阁", "挑战馆", "生活技能馆", "猎人", "传承殿", "商队驿站" };
        for (int i = 0; i < ids.length; i++) {
            buildings.put(new JSONObject().put("Id", ids[i]).put("Name", titles[i]).put("Kind", 2)
                    .put("Price", 500).put("FBPrice", 0).put("Level", 1).put("BuildTime", 0).put("Exp", 10)
                    .put("StartLevel", 1).put("MaxLevel", 1).put("Size", "2*2"));
            if (!names.has(String.valueOf(ids[i]))) {
                names.put(String.valueOf(ids[i]), titles[i]);
            }
        }
    }
}
