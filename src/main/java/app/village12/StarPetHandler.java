/*
 * Applies star-pet replies: type 7701 activates one waiting plot slot and type 7703 adds the pet
 * in newPets to the bag. Both return null.
 */
package app.village12;

import app.GameState;

import app.config.ConfigNode;
import app.land.PlotSlot;
import app.pet.Pet;
import app.platform.Text;
import app.protocol.Response;

public final class StarPetHandler {

    public static Response handleStarPets(int type, ConfigNode node) {
        switch (type) {
            case 7701:
                GameState client = GameState.getInstance();
                int count = client.plotManager.cells.size();

                for (int i = 0; i < count; i++) {
                    PlotSlot slot = (PlotSlot) client.plotManager.cells.get(i);
                    // Only the first slot that is planted but not yet active is updated. If no
                    // slot qualifies, the reply is ignored.
                    if (slot.planted && !slot.active) {
                        slot.active = true;
                        slot.plantId = node.getInt(new Text("pId"));
                        Text starLevelKey = new Text("starLevel");
                        // starLevel falls back to 1 when the reply leaves it out.
                        if (node.has(starLevelKey)) {
                            slot.starLevel = node.getInt(starLevelKey);
                            break;
                        }

                        slot.starLevel = 1;
                        break;
                    }
                }
                break;

            case 7703:
                client = GameState.getInstance();
                // newPets is read here without a presence check, unlike the 8700 handler.
                ConfigNode petNode = node.getNode(new Text("newPets"));
                Pet pet = new Pet();
                pet.load(petNode);
                client.pets.bag.addPet(pet, true);
                break;
        }
        return null;
    }
}
