package app.pet.ui;

import static org.junit.Assert.assertEquals;

import app.action.Hud;
import app.layout.ButtonView;
import app.pet.PetPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class PetListScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 43: the HUD menu's encyclopedia entry (15) opens kind 11, which lists every
     * pet template of the seed (manor/pet/allPet) under its race tab and counts the ones the player
     * owns (the pets of the manor load); its close button goes back to the world.
     */
    @Test
    public void listsTheSeedsPetsAndReturnsToTheWorld() throws Exception {
        play = new Play();
        play.start();
        PetPlay.toWorldWithPets(play, 2, 1);

        Hud.menu(play, 15);
        play.untilKind(11, 20);
        PetListScreen screen = (PetListScreen) play.current();
        play.until("the pet list", 20, () -> screen.allPets != null && screen.currentPage != null);

        assertEquals(play.server.seed().getJSONArray("pet").length(), screen.allPets.size());
        assertEquals(race(101), screen.petsType101.size());
        assertEquals(race(102), screen.petsType102.size());
        assertEquals("the one pet owned of the seed's pets",
                "1 / " + play.server.seed().getJSONArray("pet").length(),
                ((ButtonView) screen.scene.nodeAt(11)).text.value);

        play.until("the fade-in", 10, () -> screen.interactive);
        play.tap(screen.scene, 1);
        play.untilKind(4, 20);
    }

    /** The seed's pet templates of a race. */
    private int race(int race) throws Exception {
        org.json.JSONArray pets = play.server.seed().getJSONArray("pet");
        int count = 0;
        for (int i = 0; i < pets.length(); i++) {
            if (pets.getJSONObject(i).optInt("Race") == race) {
                count++;
            }
        }
        return count;
    }
}
