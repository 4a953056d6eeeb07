package pet.manor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.farm.PetItem;
import app.panel.MenuScene;
import app.pet.PetPlay;
import app.platform.Rect2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.PetCalls;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class PetManorScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 49, pets in a building: the pet house's ring menu (item 13) opens its pet screen, which
     * shows its slots; a tap on an empty slot offers the player's idle pets of the house's race (not
     * the fox the manor load lists in another house), and the pick moves the pet in
     * (manorcp/pet/movetobuild 1069): the server keeps it in the building and the client's building
     * lists it. After a re-login both foxes work: the other house's empty slot offers none.
     */
    @Test
    public void pickedPetMovesIntoTheBuilding() throws Exception {
        play = new Play();
        play.start();
        int[] ids = new int[3];
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            ids[0] = PetCalls.givePet(r, 1, 3, play.server.now());
            PetCalls.givePet(r, 2, 3, play.server.now());
            ids[1] = PetCalls.giveBuilding(r, PetCalls.PET_HOUSE, 8, 9, 1);
            ids[2] = PetCalls.giveBuilding(r, PetCalls.PET_HOUSE, 11, 12, 1);
            r.buildings.get(ids[2]).petIds.add(PetCalls.givePet(r, 1, 3, play.server.now()));
        });
        PetPlay.ring(play, 8, 9, 13);
        play.until("the building's pet screen", 20, () -> {
            PetManorScreen shown = GameStep.popup(play, PetManorScreen.class);
            return shown != null && shown.interactive;
        });
        PetManorScreen screen = GameStep.popup(play, PetManorScreen.class);
        assertEquals(ids[1], screen.settlement.objectId);

        MenuScene picker = PetPlay.openPicker(play, screen, 1000);
        assertEquals("only the idle pet of the house's race", 1, picker.target.size());
        app.pet.scene.PetSlot offered = (app.pet.scene.PetSlot) picker.target.get(0);
        assertEquals(ids[0], offered.pet.petId);
        PetPlay.pick(play, picker, ids[0]);
        play.until("the server keeps the pet in the building", 20,
                () -> play.idle() && role.buildings.get(ids[1]).petIds.contains(ids[0]));

        PetItem house = (PetItem) play.game().farmNpcs.findById(ids[1]);
        assertNotNull(house);
        assertTrue(house.livePets.indexOf(ids[0]) >= 0);

        GameStep.restart(play);
        PetPlay.ring(play, 11, 12, 13);
        play.until("the other house's pet screen", 20, () -> GameStep.popup(play, PetManorScreen.class, s -> s.interactive) != null);
        Rect2 slot = GameStep.popup(play, PetManorScreen.class).getImage(1001);
        play.tap(slot.x + slot.width / 2, slot.y + slot.height / 2);
        play.until("the slot's answer", 10, () -> play.messageText() != null || GameStep.popup(play, MenuScene.class) != null);
        assertNull("no working fox offered", GameStep.popup(play, MenuScene.class));
        assertTrue(play.messageText().startsWith("没有闲置的"));
    }

    /**
     * Job 49: the pet screen of a pet house with a level-4 pet at work shows that pet on its slot,
     * with its icon and its level.
     */
    @Test
    public void aWorkingPetShowsOnItsSlotWithItsLevel() throws Exception {
        play = new Play();
        play.start();
        PetPlay.toWorldWith(play, r -> {
            int house = PetCalls.giveBuilding(r, PetCalls.PET_HOUSE, 8, 9, 2);
            r.buildings.get(house).petIds.add(PetCalls.givePet(r, 1, 4, play.server.now()));
        });
        PetPlay.ring(play, 8, 9, 13);
        play.until("the building's pet screen", 20, () -> GameStep.popup(play, PetManorScreen.class, s -> s.interactive) != null);
        PetScreen slot = (PetScreen) GameStep.popup(play, PetManorScreen.class).petPanel.sprites.get(0);
        play.until("the pet's icon on its slot", 10, () -> slot.petIcon.visible);
        assertEquals("4", slot.countLabel.text.toString());
    }

    /**
     * Job 40 in a pet move: a level-4 pet has worked in the pet house for an hour and a half when
     * another pet is moved in (movetobuild 1069); what the house earned so far (84 an hour by the
     * seed's PetMoney figures) stays in the house, on the client as on the server, and nobody's
     * gold changes until the collect.
     */
    @Test
    public void aPetMoveKeepsTheEarnedMoneyInTheBuilding() throws Exception {
        play = new Play();
        play.start();
        int[] ids = new int[2];
        int[] start = new int[1];
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            ids[1] = PetCalls.giveBuilding(r, PetCalls.PET_HOUSE, 8, 9, 2);
            r.buildings.get(ids[1]).petIds.add(PetCalls.givePet(r, 1, 4, play.server.now()));
            ids[0] = PetCalls.givePet(r, 1, 3, play.server.now());
            start[0] = play.server.now() - 5400;
            r.buildings.get(ids[1]).settlementDate = start[0];
        });
        int gold = role.values[GameServer.GOLD];
        int clientGold = play.game().getGold();
        PetPlay.ring(play, 8, 9, 13);
        play.until("the building's pet screen", 20, () -> {
            PetManorScreen shown = GameStep.popup(play, PetManorScreen.class);
            return shown != null && shown.interactive;
        });
        PetManorScreen screen = GameStep.popup(play, PetManorScreen.class);
        PetPlay.pick(play, PetPlay.openPicker(play, screen, 1001), ids[0]);
        GameServer.Building kept = role.buildings.get(ids[1]);
        play.until("the server's move", 20, () -> play.idle() && kept.petIds.contains(ids[0]));

        PetItem house = (PetItem) play.game().farmNpcs.findById(ids[1]);
        int earned = 84 * (kept.settlementDate - start[0]) / 3600;
        assertTrue(earned >= 126);
        assertEquals(earned, kept.settlementMoney);
        assertEquals(earned, house.state.getValue(0));
        assertEquals(house.slot, kept.settlementDate);
        assertEquals(gold, role.values[GameServer.GOLD]);
        assertEquals(clientGold, play.game().getGold());
    }
}
