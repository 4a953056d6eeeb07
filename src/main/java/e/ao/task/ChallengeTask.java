/*
 * Works like the color-based variant but uses levels: a bag pet qualifies only when its own level,
 * and the levels of at least heroesNeeded of its gifts, reach minScore. The whole bag is rescanned
 * on every isSatisfied call, which returns true as soon as roundsNeeded pets qualify. No state is
 * saved, and the description is empty.
 */
package e.ao.task;

import app.GameState;
import app.config.ConfigNode;

import app.pet.Pet;
import app.platform.ObjectList;
import app.platform.Text;
import app.quest.ConditionParser;
import game.role.Equipment;

public final class ChallengeTask extends ConditionParser {

    public int roundsNeeded;
    public int heroesNeeded;
    public int minScore;
    public GameState game = (GameState) ConditionParser.current;

    public ChallengeTask() {
        super.index = 183;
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
            final Pet pet = (Pet) list.get(i);
            // The same minScore threshold gates both the pet level and each gift level; a pet
            // below it is skipped without looking at its gifts.
            if (pet.getLevel() >= this.minScore) {
                final ObjectList equipList = pet.gifts.values();
                final int equipCount = equipList.size();
                int matchedEquips = 0;
                for (int j = 0; j < equipCount; ++j) {
                    if (((Equipment) equipList.get(j)).level >= this.minScore) {
                        ++matchedEquips;
                        if (matchedEquips >= this.heroesNeeded) {
                            ++matchedPets;
                            if (matchedPets >= this.roundsNeeded) {
                                return true;
                            }
                            // Stops scanning this pet's gifts so that it is counted once.
                            break;
                        }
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
