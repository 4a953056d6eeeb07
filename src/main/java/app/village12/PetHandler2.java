/*
 * For type 8700, loads a pet from newPets when that field is present and adds it to the bag; the
 * handler always returns null.
 */
package app.village12;

import app.GameState;

import app.config.ConfigNode;
import app.pet.Pet;
import app.platform.Text;
import app.protocol.Response;

public final class PetHandler2 {

    public static Response handlePets(int type, ConfigNode node) {
        switch (type) {
            case 8700:
                Text newPets = new Text("newPets");
                // If newPets is missing, the reply changes nothing.
                if (node.has(newPets)) {
                    ConfigNode petNode = node.getNode(newPets);
                    Pet pet = new Pet();
                    pet.load(petNode);
                    GameState.getInstance().pets.bag.addPet(pet, true);
                }
                break;
        }
        return null;
    }
}
