package app.pet.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.battle7.VillageScene;
import app.pet.Pet;
import app.pet.PetPlay;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.PetCalls;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class PetExchangeWindowTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 50, fragment exchange: with the fragments the exchange needs (seed petFragment psId 1:
     * 30 of pet 1, star level 3 here), the fruit machine's exchange (44) opens the exchange
     * window, whose exchange (60) spends them (villagecp/petfragment/exchange 8100): the server
     * takes the fragments and gives the pet, which reaches the client's bag with the row's star
     * level, the one the server keeps for its income.
     */
    @Test
    public void enoughFragmentsBuyThePet() throws Exception {
        play = new Play();
        JSONArray rows = play.server.seed().getJSONArray("petFragment");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("psId") == 1) {
                rows.getJSONObject(i).put("starLevel", 3);
            }
        }
        Hud.godAway(play);
        play.start();
        play.server.setStartValue(10, 6);
        GameServer.Role role = PetPlay.toWorldWith(play, r -> PetCalls.giveFragments(r, 1, 30));
        assertEquals(30, play.game().petFragmentData.getSlotValue(1));
        Hud.open(play, 25);
        VillageScene machine = GameStep.find(play, VillageScene.class);
        assertNotNull(machine);
        play.until("the machine to settle", 20, () -> machine.userData == 1 && machine.interactive);
        play.tap(machine.machineSprite, 44);
        play.until("the exchange window", 20, () -> {
            PetExchangeWindow window = GameStep.popup(play, PetExchangeWindow.class);
            return window != null && window.interactive;
        });
        PetExchangeWindow window = GameStep.popup(play, PetExchangeWindow.class);
        play.tap(window.scene, 60);
        play.until("the server's exchange", 20, () -> play.idle() && !role.pets.isEmpty());

        assertEquals(0, role.tables.getJSONObject("myFragment").getInt("1"));
        GameServer.Pet given = role.pets.values().iterator().next();
        assertEquals(1, given.petId);
        assertEquals(0, play.game().petFragmentData.getSlotValue(1));
        Pet got = play.game().pets.bag.getPet(given.myPetId);
        assertNotNull("the pet reached the bag", got);
        assertEquals(1, got.template.id);
        assertTrue(play.game().pets.isOwned(1));
        assertEquals(3, got.getStarLevel());
        assertEquals(3, PetCalls.extra(role, given.myPetId).optInt("starLevel", 1));
    }
    /**
     * Job 50, paying the shortfall: 25 of the 30 fragments offer an instant exchange for the 5
     * missing at psPrice 10 diamonds each; confirming spends every fragment and 50 diamonds on
     * both sides (isConfirm 1) and gives the pet.
     */
    @Test
    public void missingFragmentsArePaidInDiamonds() throws Exception {
        play = new Play();
        Hud.godAway(play);
        play.start();
        play.server.setStartValue(10, 6);
        play.server.setStartValue(GameServer.DIAMONDS, 100);
        GameServer.Role role = PetPlay.toWorldWith(play, r -> PetCalls.giveFragments(r, 1, 25));
        Hud.open(play, 25);
        VillageScene machine = GameStep.find(play, VillageScene.class);
        play.until("the machine to settle", 20, () -> machine.userData == 1 && machine.interactive);
        play.tap(machine.machineSprite, 44);
        play.until("the exchange window", 20, () -> {
            PetExchangeWindow window = GameStep.popup(play, PetExchangeWindow.class);
            return window != null && window.interactive;
        });
        play.tap(GameStep.popup(play, PetExchangeWindow.class).scene, 60);
        play.until("the top-up question", 10, () -> play.dialogBox() != null);
        assertTrue(play.dialogText(), play.dialogText().contains("50钻石"));
        play.tapDialog(4);
        play.until("the server's exchange", 20, () -> play.idle() && !role.pets.isEmpty());

        assertEquals(50, role.values[GameServer.DIAMONDS]);
        assertEquals(0, role.tables.getJSONObject("myFragment").getInt("1"));
        assertEquals(50, play.game().getDiamonds());
        assertEquals(0, play.game().petFragmentData.getSlotValue(1));
        assertNotNull(play.game().pets.bag.getPet(role.pets.values().iterator().next().myPetId));
    }
}
