package app.farm;

import app.GameState;
import app.config.ConfigNode;
import app.object.MapObject;
import app.object.TileConfig;
import app.platform.IntList;
import app.platform.IntPair;
import app.platform.KeyedIntArray;
import app.platform.ObjectList;
import app.platform.Text;

/**
 * Manor building of kind 1 that houses pets and produces while they work, driven by
 * app.state.walk.UpgradeTask.
 *
 * Stage s (its level, 0 while first being built) reads the stage config config.getStageAt(s - 1)
 * (clamped, so stage 0 reads the first one). Its fields mean: width the pet slots, height the
 * output that fills the building, size the footprint, frameA the seconds to build that stage,
 * frameB the exp it rewards, frameC the gold it costs, frameD the diamonds it costs, id the
 * player level it needs.
 *
 * The output settled so far is kept guarded in state (index 0) and slot is the time it was
 * settled; app.pet.PetStorage.calcIdleReward adds what the pets made since.
 */
public final class PetItem extends LevelItem {
    /** Ids of the pets working here. */
    public IntList livePets;
    /** Settled output at index 0. */
    public KeyedIntArray state;
    /** Time (seconds) of the last settlement. */
    public int slot;
    /** Bonus percent from the decorations around it (app.city.InfluenceCalc). */
    private int influence;
    /** Bonus shown while the building is being moved, to compare with the placed one. */
    public int reserved;
    /** Set while the building shows the next stage's sprite before the upgrade is confirmed. */
    public boolean shifted;
    /** Set when the building was moved and its bonus must be sent again. */
    public boolean changed;

    public PetItem() {
        this.livePets = new IntList();
        this.state = new KeyedIntArray();
        this.state.setSize(1);
    }

    private TileConfig stageConfig(int stage) {
        if (this.config == null) {
            return null;
        }
        return this.config.getStageAt(stage - 1);
    }

    /** Seconds to build the given stage. */
    public int getStageFor(int stage) {
        TileConfig c = stageConfig(stage);
        return c == null ? 0 : c.frameA;
    }

    /** Output that fills the building at the given stage. */
    public int getGrowTime(int stage) {
        TileConfig c = stageConfig(stage);
        return c == null ? 0 : c.height;
    }

    /** Pet slots at the given stage. */
    public int getCropYield(int stage) {
        TileConfig c = stageConfig(stage);
        return c == null ? 0 : c.width;
    }

    /** Gold to raise the building from the given stage to the next. */
    public int getCropCost(int stage) {
        TileConfig c = stageConfig(stage + 1);
        return c == null ? 0 : c.frameC;
    }

    @Override
    public IntPair getPoint(int stage) {
        TileConfig c = stageConfig(stage);
        if (c == null || c.size == null) {
            return super.getPoint(stage);
        }
        return c.size;
    }

    public int getState() {
        return this.influence;
    }

    public void setState(int influence) {
        this.influence = influence;
    }

    /** Stores the settled output. */
    public void setCapacity(int output) {
        this.state.setValue(0, output);
    }

    /**
     * Whether the building can be raised to its next stage: -1 at the last stage, -2 when the
     * player's level is too low, -3 short of gold, -4 short of diamonds, else 1.
     */
    public int checkStatus() {
        int stage = getStage();
        if (this.config == null || stage >= this.config.stages.size()) {
            return -1;
        }
        TileConfig next = stageConfig(stage + 1);
        GameState game = GameState.getInstance();
        if (game.getFarmPoints() < next.id) {
            return -2;
        }
        if (game.player.resources.getValue(3) < next.frameC) {
            return -3;
        }
        if (game.player.resources.getValue(0) < next.frameD) {
            return -4;
        }
        return 1;
    }

    /**
     * Reads the common keys, then the pets ("petIds", a comma list), the settled output
     * ("settlementMoney"), its time ("settlementDate") and the bonus ("totalInfluRatio").
     */
    @Override
    public void load(ConfigNode node) {
        MapObject.loadFrom(this, node);
        if (node == null) {
            return;
        }
        Text key = new Text("petIds");
        if (node.has(key)) {
            this.livePets.clear();
            Text ids = node.getText(key);
            ids = ids.trim();
            if (ids.length() > 0) {
                ObjectList parts = ids.split(',');
                int count = parts.size();
                for (int i = 0; i < count; i++) {
                    this.livePets.add(((Text) parts.get(i)).toInt());
                }
            }
        }
        key.setValue("settlementMoney");
        if (node.has(key)) {
            setCapacity(node.getInt(key));
        }
        key.setValue("settlementDate");
        if (node.has(key)) {
            this.slot = node.getInt(key);
        }
        key.setValue("totalInfluRatio");
        if (node.has(key)) {
            this.influence = node.getInt(key);
        }
    }
}
