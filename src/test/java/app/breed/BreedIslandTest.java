package app.breed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.dialog.ScrollGridView;
import app.land.PlotSlot;
import app.pet.PetPlay;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;
import standin.server.GameServer;
import standin.server.PetCalls;
import standin.server.VillageCalls;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class BreedIslandTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** Taps the first cell of the pet grid. */
    private void tapFirstPet(ScrollGridView grid) throws Exception {
        Sprite cell = (Sprite) grid.sprites.get(0);
        play.tap(Sprite.getGlobalX(grid) + cell.posX + cell.screenWidth / 2,
                Sprite.getGlobalY(grid) + cell.posY + cell.screenHeight / 2);
    }

    /** Gives the player the pets (template id, level 10) and lets the day's refresh bring them. */
    private void givePets(int... templates) throws Exception {
        int uid = play.game().player.uid;
        for (int template : templates) {
            VillageCalls.givePet(play.server, uid, template, 10);
        }
        Hud.newDay(play);
        assertEquals(templates.length, play.game().pets.bag.bagPets.items.size());
    }

    /**
     * Opens the island by a tap on the HUD's entry 20, which it offers once breeding is unlocked
     * (feature 27, as its mission's reward does) while a plot is free, and waits until it takes taps.
     */
    private BreedIsland open() throws Exception {
        Hud.unlock(27);
        Hud.open(play, 20);
        play.until("the breeding island", 10, () -> GameStep.find(play, BreedIsland.class) != null
                && GameStep.find(play, BreedIsland.class).interactive);
        return GameStep.find(play, BreedIsland.class);
    }

    /**
     * Job 53: breeding wants two pets: with one picked the breed button is refused with a message,
     * and nothing is sent to the server.
     */
    @Test
    public void breedingWithOnePetIsRefused() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        givePets(1);
        BreedIsland island = open();
        ScrollGridView grid = GameStep.find(island, ScrollGridView.class, g -> g.dataSource == island.cells);
        play.until("the pet to pick", 10, () -> grid.sprites.size() == 1);

        tapFirstPet(grid);
        play.until("the pick", 10, () -> island.breedSlots.size() == 1);
        play.tap(island.map, 4);
        play.until("the refusal", 10, () -> play.messageText() != null);
        play.until("the requests", 10, play::idle);

        assertEquals("必须选择两只怪兽才能繁殖。", play.messageText());
        assertEquals(1, island.breedSlots.size());
        GameServer.Role role = play.server.role(play.game().player.uid);
        assertTrue(!role.tables.has("myBreed"));
        assertTrue(!((PlotSlot) play.game().plotManager.cells.get(0)).active);
    }

    /**
     * Job 53: breeding (HUD entry 20 opens app.breed.BreedIsland): two pets of different kinds are
     * picked from the grid and put to breed in the free plot (villagecp/breed/breed); the server
     * keeps the plot breeding the young of the parent with more stars, and the client's plot shows
     * it. The breeding plot tapped offers to hatch it at once for crystals (clearcd 7704); yes
     * shows the hatched pet, whose adopt button takes it into the bag (claim 7703) with the star
     * level the server keeps for its income (2, for two level-10 parents).
     */
    @Test
    public void twoPetsBreedInTheFreePlot() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.role(play.game().player.uid);
        role.values[7] = 10;
        givePets(1, 2);
        BreedIsland island = open();
        ScrollGridView grid = GameStep.find(island, ScrollGridView.class, g -> g.dataSource == island.cells);
        assertNotNull(grid);
        play.until("the pets to pick", 10, () -> grid.sprites.size() == 2);

        tapFirstPet(grid);
        play.until("the first pick", 10, () -> island.breedSlots.size() == 1);
        play.until("the grid to show the other pet", 10, () -> grid.sprites.size() == 1);
        tapFirstPet(grid);
        play.until("the second pick", 10, () -> island.breedSlots.size() == 2);
        play.tap(island.map, 4);
        play.until("the breeding", 20, () -> role.tables.has("myBreed")
                && role.tables.optJSONObject("myBreed").optInt("status1") == 1);
        play.until("the reply", 10, play::idle);

        JSONObject plots = role.tables.getJSONObject("myBreed");
        assertEquals(2, plots.getInt("pId1"));
        assertTrue(plots.getInt("cdEndTime1") > play.server.now());
        PlotSlot plot = (PlotSlot) play.game().plotManager.cells.get(0);
        assertTrue(plot.active);
        assertEquals(2, plot.plantId);
        assertEquals(0, island.breedSlots.size());

        Sprite row = (Sprite) island.cellList.sprites.get(0);
        play.tap(Sprite.getGlobalX(row) + row.screenWidth / 2, Sprite.getGlobalY(row) + row.screenHeight / 2);
        play.tapDialog(4);
        play.until("the hatched pet", 10, () -> {
            VillageBreedPage page = GameStep.find(play, VillageBreedPage.class);
            return page != null && page.interactive && play.idle();
        });
        assertEquals(1, play.server.callCount("villagecp/breed/clearcd"));
        int pets = role.pets.size();
        play.tap(GameStep.find(play, VillageBreedPage.class).page, 29);
        play.until("the claim", 10, () -> play.server.callCount("villagecp/breed/claim") == 1 && play.idle());
        assertEquals(pets + 1, role.pets.size());
        assertEquals(0, plots.getInt("pId1"));
        int young = new java.util.ArrayList<Integer>(role.pets.keySet()).get(pets);
        play.until("the young in the bag", 10, () -> play.game().pets.bag.getPet(young) != null);
        assertEquals(2, play.game().pets.bag.getPet(young).getStarLevel());
        assertEquals(2, PetCalls.extra(role, young).optInt("starLevel", 1));
    }

    /**
     * Job 53 for a player whose saved breeding state holds no plots yet ("myBreed" is empty): the
     * island still opens with one plot per price entry (CellFBPrice).
     */
    @Test
    public void emptySavedPlotsGiveOnePlotPerPrice() throws Exception {
        play = new Play();
        PetPlay.toWorldWith(play, r -> {
            try {
                r.tables.put("myBreed", new JSONObject());
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        });
        int prices = play.server.seed().getJSONObject("Breed").getJSONArray("CellFBPrice").length();
        assertEquals(prices, play.game().plotManager.cells.size());
        BreedIsland island = open();
        assertEquals(prices, island.cellList.adapter.size());
    }
}
