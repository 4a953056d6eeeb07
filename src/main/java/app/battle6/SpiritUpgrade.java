/*
 * Holds dungeon progress state. start records a chosen stage's chapter and level, the next step
 * from mission data and a remaining count, then opens scene 7. loadStars fills per-chapter
 * LootTable entries in extras from a stars config. The constructor begins with no chapter and
 * remaining at -1, and splits a fixed tip string into a list.
 */
package app.battle6;

import app.GameState;
import app.platform.Text;

import app.battle2.BattleUnit;
import app.game.data.dungeon.DungeonTable;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import game.stage.MapInfo;

public final class SpiritUpgrade extends BattleUnit {
    public int dungeonId;
    public int level;
    public ObjectMap extras = null;
    /**
     * The constructor replaces this value with GameState.getInstance().
     */
    public GameState game = (GameState) SpiritUpgrade.current;
    public ObjectList tips = null;
    public int remaining;
    public int chapter;
    public boolean enabled;
    public int mode;

    public SpiritUpgrade() {
        // the tips are kept as one '|'-separated string
        this.tips = new Text("给精灵佩戴更高级的宝石，可以大大增强战斗力。|升级精灵的天赋，可以增强战斗力。|不断培养精灵可以增强战斗力。|升级驯兽奇术，可以增强整体实力。|变换阵型试试，合理的阵型能够增强战斗力。").split('|');
        this.remaining = -1;
        this.chapter = -1;
        this.extras = new ObjectMap();
        this.enabled = false;
        this.game = GameState.getInstance();
        this.mode = 0;
    }

    public final void start(int id, int count) {
        // An id of zero or less changes nothing; for id 20305 the chapter is 203.
        if (id > 0) {
            this.chapter = id / 100;
            this.level = DungeonTable.levelOf(id);
            this.dungeonId = this.game.missionData.findStepFor(id);
            this.remaining = count;
            this.mode = 1;
            this.game.saveBase.createScene(7, 1, false);
        }
    }

    /**
     * Marks the stages won before (a manor/index reply's "myDungeon": {stage id: best stars 1-3})
     * as FightTask marks a won stage: y 3, x the stars. Stage 10181 goes to chapter 101's hard
     * stages.
     */
    public final void loadStars(app.config.ConfigNode stars) {
        ObjectList ids = stars.keys();
        for (int i = 0; i < ids.size(); i++) {
            Text stageKey = (Text) ids.get(i);
            int stage = stageKey.toInt();
            Text chapterKey = Text.fromInt(stage / 100);
            // Chapter tables are created on first use and keyed by stage / 100 as text. A repeated
            // stage key updates its existing PointPair.
            LootTable chapter = (LootTable) this.extras.getEntry(chapterKey);
            if (chapter == null) {
                chapter = new LootTable();
                chapter.key = chapterKey.toInt();
                this.extras.putEntry(chapterKey, chapter);
            }
            ObjectMap points = MapInfo.isHardStage(stage) ? chapter.rareRewards : chapter.normalRewards;
            PointPair point = (PointPair) points.getEntry(stageKey);
            if (point == null) {
                point = new PointPair();
                points.putEntry(stageKey, point);
            }
            point.y = 3;
            point.x = stars.getInt(stageKey);
        }
    }
}
