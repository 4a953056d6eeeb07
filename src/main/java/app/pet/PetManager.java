/*
 * Owns the bag storage, the template index and a map of template ids already owned, all keyed by
 * decimal text. loadOwned turns login rows into pets and hands new ones to the bag, whose addPet
 * records each living pet's template in ownedIds. sendNewPets gathers the template ids of bag and
 * stored pets not yet in ownedIds and sends them in a single request. createPet builds a pet from
 * the index without adding it to the bag.
 */
package app.pet;

import app.GameState;
import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.IntList;
import app.platform.ObjectMap;
import app.platform.Text;
import app.village12.ManorApi;

/**
 * Pet collection: bag, template index and owned template ids.
 */
public final class PetManager extends BaseState {
    public boolean dirty;
    public ObjectMap ownedIds = null;
    public PetStorage bag = new PetStorage();
    public PetIndex petIndex = new PetIndex();

    public PetManager() {
        this.bag = new PetStorage();
        this.ownedIds = new ObjectMap();
    }

    public final Pet createPet(int petId, int templateId, int level) {
        Pet pet = new Pet();
        pet.petId = petId;
        // The template is looked up in this manager's own index rather than through GameState.
        pet.template = this.petIndex.getPet(templateId);
        pet.setLevel(level);
        return pet;
    }

    /** Reports pet templates held in the bags but not yet owned to the server. */
    public final void sendNewPets() {
        int size;
        int i;
        int petType;
        IntList ids = new IntList();
        size = this.bag.bagPets.items.size();
        // indexOf keeps the list free of repeats, so each template id is added once across both
        // lists.
        for (i = 0; i < size; i++) {
            Pet pet = (Pet) this.bag.bagPets.get(i);
            if (!isOwned(pet.template.id)) {
                petType = ids.indexOf(pet.template.id);
                if (petType < 0) {
                    ids.add(pet.template.id);
                }
            }
        }
        size = this.bag.storedPets.items.size();
        for (i = 0; i < size; i++) {
            Pet pet = (Pet) this.bag.storedPets.get(i);
            if (!isOwned(pet.template.id)) {
                petType = ids.indexOf(pet.template.id);
                if (petType < 0) {
                    ids.add(pet.template.id);
                }
            }
        }
        size = ids.size();
        // No request is sent when every pet's template is already owned.
        if (size > 0) {
            ManorApi manor = GameState.getInstance().stateMachine.buildingHandler;
            GameState game = GameState.getInstance();
            Text moduleKey = new Text("manorcp");
            Text protocolKey = new Text("pet");
            Text methodKey = new Text("addPetsOnce");
            ConfigNode reqMsg = new ConfigNode();
            Text fieldKey = new Text();
            Text idList = null;
            fieldKey.setValue("isNew");
            reqMsg.put(fieldKey, 1);
            fieldKey.setValue("pids");
            int listSize = ids.size();
            // Builds a comma-separated list, for example ids 3 and 7 give "3,7": the first id
            // starts a new Text, and each later id is preceded by a comma.
            for (int j = 0; j < listSize; j++) {
                int id = ids.get(j);
                if (idList == null) {
                    idList = new Text();
                } else {
                    idList = idList.concat(",");
                }
                idList = idList.appendInt(id);
            }
            reqMsg.put(fieldKey, idList);
            // Sends isNew 1 and the pids list to the manorcp module, pet protocol, method
            // addPetsOnce; ownedIds itself is not changed here.
            game.stateMachine.sendRequest(game.stateMachine.apiHost,
                    moduleKey, protocolKey, methodKey,
                    1110, reqMsg, true, true, false, null);
        }
    }

    /**
     * Loads the player's own pets of a manor/index reply ("mypet": mypId, pId, pLevel, ... as
     * Pet.load reads them) into the bag, once at login; pets already in the bag are kept.
     */
    public final void loadOwned(app.data.DataArray rows) {
        if (rows == null) {
            return;
        }
        int count = rows.size();
        for (int i = 0; i < count; i++) {
            Pet pet = new Pet();
            pet.load(rows.get(i));
            Text key = Text.fromInt(pet.petId);
            // Skips rows whose template is unknown and pets already in either list, so a repeated
            // call adds no duplicates.
            if (pet.template == null || this.bag.bagPets.containsKey(key) || this.bag.storedPets.containsKey(key)) {
                continue;
            }
            // Passing false skips the mission refreshes in addPet; a dead pet goes to storedPets
            // instead of the bag.
            this.bag.addPet(pet, false);
        }
    }

    public final boolean isOwned(int id) {
        Text key = Text.fromInt(id);
        return this.ownedIds.hasKey(key);
    }

    /** Missing-pet query. */
    public final boolean isMissing(int id) {
        // The exact negation of isOwned, using the same template-id key.
        Text key = Text.fromInt(id);
        return !this.ownedIds.hasKey(key);
    }
}
