/*
 * Holds one loaded fruit-board slot: its running position number, its fruitId and, for egg
 * rewards, the newPets node.
 */
package app.fruit;

import app.config.ConfigNode;

import app.base.BaseState;

public final class FruitSlot extends BaseState {

    public int slotIndex;
    public int fruitId;
    public ConfigNode newPets;

    public FruitSlot() {
    }

}
