package app.game.data.dungeon;

import app.GameState;
import app.base.BaseState;
import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.ObjectMap;
import app.platform.Text;
import game.logic.buff.BuffRules;
import game.role.EnemyStats;
import game.stage.DungeonStage;
import game.stage.MapInfo;

/**
 * The dungeon seed table (GameState.dungeonEnemies), read from the "Dungeon" seed in the same
 * layout as the furnace seed: "dungeonEnemy" (enemy records by EnemyId), "dungeon" (stages by
 * DunId) and "dungeonArea" (areas by AreaId, each with its mapId). A stage id without its last two
 * digits is its area id (10305 is in area 103); the areas of one map are one level of the dungeon
 * map screen (fubenmap&lt;mapId&gt;.pak).
 */
public final class DungeonTable extends BaseState {
    /** Enemy records by EnemyId (the Asset_ID of a stage's "Enemys" list), as DungeonStage.load reads them. */
    public ObjectMap enemies = new ObjectMap();
    /** Stages (DungeonStage) by DunId. */
    public ObjectMap table = new ObjectMap();
    /** Areas (MapInfo) by AreaId. */
    public ObjectMap items = new ObjectMap();
    /** Areas by map: map id as text to an ObjectMap of AreaId to MapInfo. */
    public ObjectMap levels = new ObjectMap();
    /** Number of maps: map ids run from 0 to count - 1. */
    public int count;

    /**
     * Rebuilds all maps from the seed node; a null node leaves the table as it was and returns
     * false.
     */
    public final boolean load(ConfigNode config) {
        if (config == null) {
            return false;
        }
        this.enemies = new ObjectMap();
        this.table = new ObjectMap();
        this.items = new ObjectMap();
        this.levels = new ObjectMap();
        this.count = 0;
        DataArray array = config.getArray(new Text("dungeonEnemy"));
        int n = array == null ? 0 : array.size();
        for (int i = 0; i < n; i++) {
            EnemyStats enemy = new EnemyStats();
            enemy.load(array.get(i));
            this.enemies.putEntry(enemy.enemyId != null ? enemy.enemyId : enemy.enemyName, enemy);
        }
        array = config.getArray(new Text("dungeon"));
        n = array == null ? 0 : array.size();
        for (int i = 0; i < n; i++) {
            DungeonStage stage = new DungeonStage();
            stage.load(array.get(i), this.enemies);
            this.table.putEntry(stage.dunId, stage);
        }
        array = config.getArray(new Text("dungeonArea"));
        n = array == null ? 0 : array.size();
        for (int i = 0; i < n; i++) {
            MapInfo area = new MapInfo();
            area.load(array.get(i), this.table);
            this.items.putEntry(area.areaId, area);
            Text mapKey = Text.fromInt(area.mapId);
            ObjectMap level = (ObjectMap) this.levels.getEntry(mapKey);
            if (level == null) {
                level = new ObjectMap();
                this.levels.putEntry(mapKey, level);
            }
            level.putEntry(area.areaId, area);
            if (area.mapId + 1 > this.count) {
                this.count = area.mapId + 1;
            }
        }
        return true;
    }

    /** The areas (AreaId to MapInfo) of map index level; empty for a map with none. */
    public final ObjectMap getLevel(int level) {
        ObjectMap areas = (ObjectMap) this.levels.getEntry(Text.fromInt(level));
        return areas != null ? areas : new ObjectMap();
    }

    /** The stage with this DunId, or null. */
    public final DungeonStage getStage(int stageId) {
        return (DungeonStage) BuffRules.lookup(this.table, stageId);
    }

    /** The map index of a stage id: the map of the stage's area, or -1 for an unknown area. */
    public static int levelOf(int stageId) {
        MapInfo area = (MapInfo) BuffRules.lookup(GameState.getInstance().dungeonEnemies.items, stageId / 100);
        return area != null ? area.mapId : -1;
    }
}
