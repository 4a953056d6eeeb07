package app.pet.formation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.action.Hud;
import app.pet.Pet;
import app.pet.PetPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class PetFusionScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Unlocks fusion (feature 9, as a mission's reward does), opens the pet bag (HUD entry 14), taps
     * its first pet and, on the pet's page, fusion (28).
     */
    private PetFusionScreen openFusion() throws Exception {
        Hud.unlock(9);
        app.pet2.PetScene page = PetPlay.openFirstPet(play);
        play.until("the pet's page to take taps", 10, () -> page.interactive && !page.isBusy());
        play.tap(page.layout, 28);
        play.until("the fusion window", 10, () -> GameStep.popup(play, PetFusionScreen.class) != null
                && GameStep.popup(play, PetFusionScreen.class).interactive);
        return GameStep.popup(play, PetFusionScreen.class);
    }

    /** The cell of the fusion window's pet list that shows the pet, once its row stands still. */
    private PetStandbyState listCell(PetFusionScreen fusion, Pet pet) throws Exception {
        PetStandbyState[] cell = new PetStandbyState[1];
        int[] last = { Integer.MIN_VALUE };
        play.until("the pet's row in place", 10, () -> {
            cell[0] = null;
            for (int i = 0; fusion.mainList.sprites != null && i < fusion.mainList.sprites.size(); i++) {
                Object item = fusion.mainList.sprites.get(i);
                if (item instanceof PetStandbyState && ((PetStandbyState) item).slot.pet == pet) {
                    cell[0] = (PetStandbyState) item;
                }
            }
            if (cell[0] == null) {
                return false;
            }
            int y = cell[0].cursor.offsetY;
            boolean still = cell[0].cursor.offsetX != 0 && y == last[0];
            last[0] = y;
            return still;
        });
        return cell[0];
    }

    /**
     * Job 44: the pet page's fusion (28) opens the fusion window with that pet as the main pet; a
     * second pet of the same template tapped in the list becomes its helper, and fusing
     * (manorcp/pet/strengthen 1086) gives the main pet the helper's worth in experience (the
     * level's UpExp, plus StrengthenBonus percent for the same template): level 1 to 2 with 20
     * left over, on the client and on the server, and the helper is gone from both.
     */
    @Test
    public void aHelperPetIsFusedIntoTheMainPet() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(10, 4);
        play.server.setStartValue(9, 10);
        GameServer.Role role = PetPlay.toWorldWithPets(play, 3, 1, 3, 1);

        PetFusionScreen fusion = openFusion();
        Pet main = fusion.selectedPet;
        assertNotNull(main);
        Pet helper = null;
        for (int i = 0; i < play.game().pets.bag.bagPets.items.size(); i++) {
            Pet pet = (Pet) play.game().pets.bag.bagPets.items.get(i);
            if (pet != main) {
                helper = pet;
            }
        }
        assertNotNull(helper);
        PetStandbyState cell = listCell(fusion, helper);
        play.tap(cell.cursor, 3);
        play.until("the helper in a fusion slot", 10, () -> fusion.collectSelected().size() == 1);
        assertEquals(helper.petId, fusion.collectSelected().get(0));

        play.tap(fusion.scene, 15);
        GameServer.Pet served = role.pets.get(main.petId);
        play.until("the server's fusion", 10, () -> play.idle() && role.pets.size() == 1);
        assertNull(role.pets.get(helper.petId));
        assertSame(served, role.pets.get(main.petId));
        assertEquals(2, served.level);
        assertEquals(20, served.exp);
        assertEquals(2, main.getLevel());
        assertEquals(20, main.getLevelExp());
        assertEquals(1, play.game().pets.bag.bagPets.items.size());
    }
}
