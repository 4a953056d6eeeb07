package app.village10;

import static org.junit.Assert.assertEquals;

import app.action.Hud;
import app.pet.PetPlay;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class VillageUpgradeTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** Opens the pet bag (HUD entry 14), taps its first pet, and on the pet's page the contract (60). */
    private VillageUpgrade openContract() throws Exception {
        play.tap(PetPlay.openFirstPet(play).layout, 60);
        play.until("the contract page", 10, () -> GameStep.popup(play, VillageUpgrade.class) != null);
        play.frames(8);
        return GameStep.popup(play, VillageUpgrade.class);
    }

    /**
     * Job 47: a pet without a contract stands at the first contract; raising it (contract/upLevel
     * 7500, act new) moves it to the next one, whose level the pet has, for its soul: the server
     * keeps the pet's contract (myContract) and takes the soul the client took.
     */
    @Test
    public void raisesThePetsContractForItsSoul() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(10, 4);
        play.server.setStartValue(8, 500);
        GameServer.Role role = PetPlay.toWorldWithPets(play, 1, 20);
        // Contracts are a feature the missions unlock (FeatureReward 26).
        Hud.unlock(26);
        int petId = role.pets.keySet().iterator().next();

        VillageUpgrade page = openContract();
        play.tap(page.village, 2);
        play.until("the new contract", 10, () -> play.idle() && role.tables.has("myContract"));

        JSONArray owned = role.tables.getJSONArray("myContract");
        assertEquals(1, owned.length());
        assertEquals(petId, owned.getJSONObject(0).getInt("mypId"));
        assertEquals(702, owned.getJSONObject(0).getInt("contractId"));
        assertEquals(702, play.game().contractData.getOwned(petId).stage);
        assertEquals(500 - 100, role.values[8]);
        assertEquals(500 - 100, play.game().player.resources.getValue(8));
    }
}
