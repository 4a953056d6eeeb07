/*
 * Decides whether enough bag pets each carry enough gifts whose color reaches minScore.
 * isSatisfied rescans the bag on each call, keeps no progress, and the description is empty text.
 */
package e.ao.task;

import app.GameState;
import app.config.ConfigNode;

import app.pet.Pet;
import app.platform.ObjectList;
import app.platform.Text;
import app.quest.ConditionParser;
import game.role.Equipment;

public final class ChallengeRoundTask extends ConditionParser {

    public int roundsNeeded;
    public int heroesNeeded;
    public int minScore;
    public GameState game = (GameState) ConditionParser.current;

    public ChallengeRoundTask() {
        super.index = 186;
        this.game = GameState.getInstance();
    }

    @Override
    public final void readState(ConfigNode configNode) {
    }

    @Override
    public final boolean isSatisfied() {
        final ObjectList list = this.game.pets.bag.bagPets.items;
        final int size = list.size();
        int matchedPets = 0;
        for (int i = 0; i < size; ++i) {
            final ObjectList equipList = ((Pet) list.get(i)).gifts.values();
            final int equipCount = equipList.size();
            int matchedEquips = 0;
            // After a pet qualifies, the break skips its remaining gifts so each pet counts at
            // most once. Example: with heroesNeeded 2 and minScore 3, gift colors 1, 3, 4 qualify
            // the pet at the third gift.
            for (int j = 0; j < equipCount; ++j) {
                if (((Equipment) equipList.get(j)).color >= this.minScore) {
                    ++matchedEquips;
                    // The check follows the increment, so a pet with no gifts never qualifies,
                    // even when heroesNeeded is 0 or less.
                    if (matchedEquips >= this.heroesNeeded) {
                        ++matchedPets;
                        if (matchedPets >= this.roundsNeeded) {
                            return true;
                        }
                        break;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final ConfigNode writeState() {
        return null;
    }

    @Override
    public final Text getDescription() {
        return new Text();
    }
}
