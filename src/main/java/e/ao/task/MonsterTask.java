/*
 * Counts bag pets whose level reaches grade, optionally limited to those whose template rank
 * equals monsterKind, and checks the capped count against a target. The bag is rescanned on every
 * call, and no state is saved. The description builds a level-and-name template and appends the
 * count over target.
 */
package e.ao.task;

import app.GameState;
import app.config.ConfigNode;

import app.pet.Pet;
import app.platform.Text;
import app.quest.ConditionParser;

public final class MonsterTask extends ConditionParser {

    public int monsterKind;
    public int grade;
    public int target;
    public GameState game = (GameState) ConditionParser.current;

    public MonsterTask() {
        super.index = 170;
        this.game = GameState.getInstance();
    }

    private int currentCount() {
        final int size = this.game.pets.bag.getPetCount();
        int matched = 0;
        for (int i = 0; i < size; ++i) {
            final Pet pet = (Pet) this.game.pets.bag.bagPets.get(i);
            // A negative monsterKind matches any pet; otherwise the comparison is against
            // template.rank, not template.kind.
            if (this.monsterKind < 0) {
                if (pet.getLevel() >= this.grade) {
                    ++matched;
                }
            }
            else if (pet.template.rank == this.monsterKind && pet.getLevel() >= this.grade) {
                ++matched;
            }
        }
        // Capped: five matches with target 4 give 4.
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
        Text text;
        // A grade of 0 or less leaves out the level prefix, so only $1 remains to fill.
        if (this.grade <= 0) {
            text = new Text("$1 ");
        }
        else {
            final Text format = new Text("$0\u7ea7$1 ");
            final Text gradeText = Text.fromInt(this.grade);
            text = format.replaceAll(this.game.tokenDollar0, gradeText);
        }
        Text lookupName;
        // The wildcard shows a fixed label; otherwise monsterKind is looked up as a name.
        if (this.monsterKind < 0) {
            lookupName = new Text("\u602a\u517d");
        }
        else {
            lookupName = this.game.npcNameData.formatName(this.monsterKind, this.game.palette.blueText);
        }
        return text.replaceAll(this.game.tokenDollar1, lookupName).concat(" ").appendInt(currentCount).concat("/").appendInt(this.target);
    }
}
