package app.entry;

import app.base.BaseState;
import app.object.ObjectManager;
import app.pet.Pet;
import app.platform.ObjectMap;
import app.platform.Text;
import app.player.PlayerEntry;

/**
 * The other player whose manor is being visited (manor/index/friend, code 1029): who it is,
 * the buildings of that manor and the pets working in them. player is null while the player
 * is at home.
 */
public final class PlayerHolder extends BaseState {
    public PlayerEntry player;
    public ObjectManager manor;
    /** The visited player's pets, keyed by pet id as text. */
    public ObjectMap pets;

    public PlayerHolder() {
        this.pets = new ObjectMap();
    }

    /** True while no other player is being visited, so the manor shown is the player's own. */
    public final boolean isReady() {
        return this.player == null;
    }

    /** Ends a visit: back at home, with the visited manor and its pets dropped. */
    public final void reset() {
        this.player = null;
        this.manor = null;
        this.pets = new ObjectMap();
    }

    /** One of the visited player's pets, or null. */
    public final Pet getPet(int petId) {
        return (Pet) this.pets.getEntry(Text.fromInt(petId));
    }
}
