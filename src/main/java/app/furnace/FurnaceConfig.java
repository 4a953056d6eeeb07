/*
 * Loads furnace config into three maps: enemy stats by enemyName, dungeon stages by dunId and door
 * map infos by areaId. It also tracks door and floor ids with their limits. parseConfig must build
 * the maps in this order because stages resolve against the enemy map and doors against the stage
 * map. findFurnace then returns the stage for the current floorId, and parseLimits updates the ids
 * and caps from a separate node.
 */
package app.furnace;

import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Text;

import app.base.BaseState;
import game.role.EnemyStats;
import game.stage.DungeonStage;
import game.stage.MapInfo;
import app.platform.ObjectMap;

public final class FurnaceConfig extends BaseState {

    public ObjectMap furnaceDoors = null;
    public ObjectMap furnaceEnemies = null;
    public ObjectMap furnaces = null;
    public int doorIdMax;
    public int doorId;
    public int floorIdMax;
    public int floorId;

    public FurnaceConfig() {
        super();
        // 401 is the lowest doorIdMax allowed; parseLimits enforces the same floor.
        this.doorIdMax = 401;
        this.doorId = 0;
        this.floorId = 0;
    }

    /**
     * Looks up the stage stored under the text of floorId and returns null if there is none;
     * furnaces is null until parseConfig runs, so that must be called first.
     */
    public final DungeonStage findFurnace() {
        Text key = Text.fromInt(this.floorId);
        if (this.furnaces.hasKey(key)) {
            return (DungeonStage) this.furnaces.getEntry(key);
        }
        return null;
    }

    public final boolean parseConfig(ConfigNode config) {
        Text key;
        if (config != null) {
            // Each successful call builds fresh maps rather than merging into earlier ones.
            this.furnaceEnemies = new ObjectMap();
            key = new Text();
            key.setValue("furnaceEnemy");
            DataArray array = config.getArray(key);
            int count = array.size();
            for (int i = 0; i < count; i++) {
                ConfigNode enemyNode = array.get(i);
                EnemyStats enemy = new EnemyStats();
                enemy.load(enemyNode);
                this.furnaceEnemies.putEntry(enemy.enemyName, enemy);
            }
            this.furnaces = new ObjectMap();
            key.setValue("furnace");
            array = config.getArray(key);
            count = array.size();
            for (int i = 0; i < count; i++) {
                ConfigNode stageNode = array.get(i);
                DungeonStage stage = new DungeonStage();
                stage.load(stageNode, this.furnaceEnemies);
                this.furnaces.putEntry(stage.dunId, stage);
            }
            this.furnaceDoors = new ObjectMap();
            key.setValue("furnaceDoor");
            array = config.getArray(key);
            count = array.size();
            for (int i = 0; i < count; i++) {
                ConfigNode doorNode = array.get(i);
                MapInfo door = new MapInfo();
                door.load(doorNode, this.furnaces);
                this.furnaceDoors.putEntry(door.areaId, door);
            }
            return true;
        }
        return false;
    }

    public final boolean parseLimits(ConfigNode config) {
        // A null config returns false and changes nothing; keys absent from config leave the
        // current values in place.
        if (config != null) {
            Text key = new Text("doorIdMax");
            if (config.has(key)) {
                this.doorIdMax = config.getInt(key);
                // A smaller configured value is raised, so 350 becomes 401 while 500 stays 500.
                if (this.doorIdMax < 401) {
                    this.doorIdMax = 401;
                }
            }
            Text floorMaxKey = new Text("floorIdMax");
            if (config.has(floorMaxKey)) {
                this.floorIdMax = config.getInt(floorMaxKey);
            }
            Text idKey = new Text("doorId");
            if (config.has(idKey)) {
                this.doorId = config.getInt(idKey);
            }
            idKey.setValue("floorId");
            if (config.has(idKey)) {
                this.floorId = config.getInt(idKey);
            }
            return true;
        }
        return false;
    }
}
