/*
 * Counts bag pets whose template kind equals monsterKind and checks the capped count against a
 * target. The bag is rescanned on each call, and nothing is saved. The description puts the
 * looked-up name before the count over target.
 */
package e.ao.task;

import app.GameState;
import app.config.ConfigNode;

import app.pet.Pet;
import app.platform.Text;
import app.quest.ConditionParser;

public final class MonsterCountTask extends ConditionParser {

    public int monsterKind;
    public int target;
    public GameState game = (GameState) ConditionParser.current;

    public MonsterCountTask() {
        super.index = 180;
        this.game = GameState.getInstance();
    }

    /**
     * Matches on template.kind, not the template id, with no wildcard. Counts the pets in the
     * bag. The result is capped at target.
     */
    private int currentCount() {
        final int count = this.game.pets.bag.getPetCount();
        int matched = 0;
        // Each pet is read by index from bagPets, up to the count from getPetCount.
        for (int i = 0; i < count; ++i) {
            if (((Pet) this.game.pets.bag.bagPets.get(i)).template.kind == this.monsterKind) {
                ++matched;
            }
        }
        // For example, three matching pets with target 2 give 2.
        return matched > this.target ? this.target : matched;
    }

    @Override
    public final void readState(ConfigNode configNode) {
    }

    @Override
    public final boolean isSatisfied() {
        return this.currentCount() >= this.target;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        final int currentCount = this.currentCount();
        final int monsterKind = this.monsterKind;
        return this.game.npcNameData.formatName(monsterKind, this.game.palette.blueText).concat(" \u602a\u517d ").appendInt(currentCount).concat("/").appendInt(this.target);
    }
}
