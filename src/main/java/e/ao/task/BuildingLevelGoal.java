/*
 * Quest condition that counts map objects in the client's farmNpcs list whose stage is at least
 * level, optionally limited to one config index, and is met once that count reaches target.
 * countBuildings walks the list again on every call, so isSatisfied and getDescription both
 * reflect the live map rather than saved progress. readState and writeState keep nothing.
 * getDescription fills the template's $0 and $1 tokens with the level and a name, then appends the
 * current count over target.
 */
package e.ao.task;

import app.GameState;

import app.config.ConfigNode;
import app.platform.Text;
import app.object.MapObject;
import app.quest.ConditionParser;

public final class BuildingLevelGoal extends ConditionParser {

    public int level;
    public int buildingId;
    public int target;
    public GameState client;

    public BuildingLevelGoal() {
        this.client = (GameState) BuildingLevelGoal.current;
        this.index = 40;
        this.client = GameState.getInstance();
    }

    /**
     * The count is capped at target, so the shown progress never exceeds it: five qualifying
     * objects with target 3 give 3, shown as 3/3.
     */
    private int countBuildings() {
        int count = 0;
        int size = this.client.farmNpcs.objects.size();
        for (int i = 0; i < size; ++i) {
            MapObject obj = (MapObject) this.client.farmNpcs.objects.get(i);
            // A negative buildingId means any object counts, filtered by stage alone.
            if (this.buildingId < 0) {
                if (obj.getStage() < this.level) continue;
                ++count;
                continue;
            }
            if (obj.config.index != this.buildingId) continue;
            if (obj.getStage() < this.level) continue;
            ++count;
        }
        if (count > this.target) count = this.target;
        return count;
    }

    @Override
    public final void readState(ConfigNode node) {
    }

    @Override
    public final boolean isSatisfied() {
        if (this.countBuildings() < this.target) return false;
        return true;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        int cur = this.countBuildings();
        String template = "$0\u7EA7$1 ";
        Text source = new Text(template);
        Text dollar0 = this.client.tokenDollar0;
        Text level = Text.fromInt(this.level);
        Text original = source.replaceAll(dollar0, level);
        // A negative buildingId uses a fixed generic label instead of looking up a name.
        Text buildingName = this.buildingId < 0
                ? new Text("\u5EFA\u7B51")
                : this.client.npcNameData.formatName(this.buildingId,
                this.client.palette.blueText);
        original = original.replaceAll(this.client.tokenDollar1, buildingName);
        original = original.concat(" ");
        original = original.appendInt(cur);
        original = original.concat("/");
        original = original.appendInt(this.target);
        return original;
    }
}
