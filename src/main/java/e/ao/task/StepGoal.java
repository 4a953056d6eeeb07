/*
 * Tracks progress along an ordered list of stage ids in steps, with step as the index of the next
 * entry to clear; the goal is met once step reaches the list size, which with an empty list is at
 * once. advanceTo moves the index forward when a stage id in the unfinished part is reported.
 * applyRewards writes a per-stage marker into the client's dungeonData, grouping stages by chapter
 * (id divided by 100). Only step is persisted, under the key step; steps itself is not saved.
 */
package e.ao.task;

import app.GameState;

import app.config.ConfigNode;
import app.platform.IntList;
import app.platform.Text;
import app.quest.ConditionParser;
import game.stage.MapInfo;
import app.battle6.LootTable;
import app.battle6.PointPair;
import app.battle6.SpiritUpgrade;

public final class StepGoal
        extends ConditionParser {

    /**
     * Index into steps, ranging from 0 to steps.size().
     */
    public int step;
    public IntList steps;
    /**
     * Works with allowAdvance in advanceTo to decide whether the last entry may be passed.
     */
    public boolean finished;
    public GameState client;

    public StepGoal() {
        this.client = (GameState) StepGoal.current;
        this.index = 50;
        this.client = GameState.getInstance();
        this.steps = new IntList();
    }

    @Override
    public final void readState(ConfigNode node) {
        this.step = node.getInt(new Text("step"));
    }

    @Override
    public final boolean isSatisfied() {
        int runningLevel = this.steps.size();
        if (this.step < runningLevel) return false;
        return true;
    }

    public final boolean advanceTo(int step, boolean allowAdvance) {
        int runningLevel = this.steps.size();
        if (this.step < runningLevel) {
            // Searches backward from the last entry down to step, so when an id appears more than
            // once its latest occurrence wins.
            for (int i = runningLevel - 1; i >= this.step; --i) {
                if (this.steps.get(i) != step) continue;
                // The index jumps to just past the match and skips any earlier unfinished entries:
                // with steps 101, 102, 103 at step 0, advanceTo(102, true) sets step to 2.
                int nextStep = i + 1;
                // For a match on the final entry, allowAdvance is required only when finished is
                // set; otherwise the move is unconditional.
                if (nextStep == runningLevel) {
                    if (this.finished) {
                        if (!allowAdvance) return false;
                        this.step = nextStep;
                        return true;
                    }
                    this.step = nextStep;
                    return true;
                }
                // A match before the final entry advances only with allowAdvance. Otherwise the
                // search continues with earlier entries and may end by returning false.
                if (allowAdvance) {
                    this.step = nextStep;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final ConfigNode writeState() {
        ConfigNode node = new ConfigNode();
        node.put(new Text("step"), this.step);
        return node;
    }

    /**
     * Entries 0 through cur get marker 2 unless they already hold 3, and entries after cur get
     * marker 1. unlockAll treats every entry as reached.
     */
    public final void applyRewards(boolean unlockAll) {
        int cur = this.step;
        int runningLevel = this.steps.size();
        if (unlockAll) cur = runningLevel;
        // Clamps cur to the last index, so 3 entries with step 3 or unlockAll give cur 2 and the
        // second loop does nothing. An empty list gives cur -1, and neither loop runs.
        if (cur >= runningLevel) cur = runningLevel - 1;
        int i = 0;
        while (i <= cur) {
            SpiritUpgrade upgrade;
            int step = this.steps.get(i);
            // Integer division groups stages by chapter: stage 1205 goes into chapter 12.
            Text chapterKey = Text.fromInt(step / 100);
            LootTable chapter = (LootTable) (upgrade = this.client.dungeonData).extras.getEntry(
                    chapterKey);
            // A missing chapter is created here and stored by the putEntry at the end of the
            // iteration.
            if (chapter == null) {
                chapter = new LootTable();
                chapter.key = chapterKey.toInt();
            }
            boolean hard = MapInfo.isHardStage(step);
            Text stepKey = Text.fromInt(step);
            PointPair reward = new PointPair();
            // MapInfo.isHardStage picks which of the two reward maps holds this stage. When the
            // key is absent the new PointPair is inserted first, so the write to reward below
            // lands in the map.
            if (hard) {
                if (chapter.rareRewards.hasKey(stepKey)) {
                    reward = (PointPair) chapter.rareRewards.getEntry(stepKey);
                } else {
                    chapter.rareRewards.putEntry(stepKey, reward);
                }
            } else {
                if (chapter.normalRewards.hasKey(stepKey)) {
                    reward = (PointPair) chapter.normalRewards.getEntry(stepKey);
                } else {
                    chapter.normalRewards.putEntry(stepKey, reward);
                }
            }
            // A value of 3 is kept and any other value becomes 2, so this pass never lowers a 3.
            if (reward.y != 3) {
                reward.y = 2;
            }
            upgrade.extras.putEntry(chapterKey, chapter);
            ++i;
        }
        i = cur + 1;
        while (i < runningLevel) {
            int step = this.steps.get(i);
            SpiritUpgrade upgrade;
            Text chapterKey = Text.fromInt(step / 100);
            LootTable chapter = (LootTable) (upgrade = this.client.dungeonData).extras.getEntry(
                    chapterKey);
            if (chapter == null) {
                chapter = new LootTable();
                chapter.key = chapterKey.toInt();
            }
            boolean hard = MapInfo.isHardStage(step);
            Text stepKey = Text.fromInt(step);
            PointPair reward = new PointPair();
            if (hard) {
                if (chapter.rareRewards.hasKey(stepKey)) {
                    reward = (PointPair) chapter.rareRewards.getEntry(stepKey);
                } else {
                    chapter.rareRewards.putEntry(stepKey, reward);
                }
            } else {
                if (chapter.normalRewards.hasKey(stepKey)) {
                    reward = (PointPair) chapter.normalRewards.getEntry(stepKey);
                } else {
                    chapter.normalRewards.putEntry(stepKey, reward);
                }
            }
            // Entries after cur are set to 1 unconditionally, overwriting any higher marker.
            reward.y = 1;
            upgrade.extras.putEntry(chapterKey, chapter);
            ++i;
        }
    }

    @Override
    public final Text getDescription() {
        return new Text();
    }

    /**
     * Meaningful only while step is below steps.size(); once the goal is met the index points past
     * the last entry.
     */
    public final int currentStep() {
        return this.steps.get(this.step);
    }
}
