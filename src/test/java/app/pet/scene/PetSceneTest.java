package app.pet.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.dialog.DialogBox;
import app.pet.PetPlay;
import app.pet3.PetHomePage;
import app.platform.Rect2;

import battle.ShowChangeEffect;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.PetCalls;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class PetSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    private void tapCell(PetScene bag, int i) throws Exception {
        Rect2 cell = bag.getImage(2000 + i);
        assertNotNull("no cell " + i, cell);
        play.tap(cell.x + cell.width / 2, cell.y + cell.height / 2);
    }

    /**
     * Job 41: the pet bag shows the pets the server keeps (manor/index mypet), the free slots of the
     * bag's size and a slot that buys space; buying it (manorcp/petKnapsack/buy 1075, after the
     * confirmation) costs the slot price of the bag size in diamonds and adds a free slot.
     */
    @Test
    public void bagShowsThePetsAndBuysASlot() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(10, 4);
        GameServer.Role role = PetPlay.toWorldWithPets(play, 1, 3, 2, 1);
        assertEquals(2, play.game().pets.bag.getPetCount());

        PetScene bag = PetPlay.openBag(play);
        assertEquals("2 pets, 2 free slots, the buy slot", 5, bag.shopArea.dataSource.size());
        assertEquals(2, ((PetSlot) bag.shopArea.dataSource.get(4)).state);
        int diamonds = role.values[GameServer.DIAMONDS];

        tapCell(bag, 4);
        play.until("the question", 10, () -> GameStep.popup(play, DialogBox.class) != null);
        DialogBox ask = GameStep.popup(play, DialogBox.class);
        play.until("the question to take taps", 10, () -> ask.interactive);
        play.tap(ask.panel, 4);
        play.until("the new slot", 10, () -> play.idle() && bag.shopArea.dataSource.size() == 6);

        assertEquals(5, play.game().player.resources.getValue(10));
        assertEquals(diamonds - 10, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds - 10, play.game().getDiamonds());
    }

    /**
     * Job 41, too few diamonds: the slot that buys space says so with the price and asks nothing;
     * the bag and the diamonds stay as they were.
     */
    @Test
    public void aSlotCostingMoreDiamondsThanHeldIsRefused() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(10, 4);
        play.server.setStartValue(GameServer.DIAMONDS, 5);
        GameServer.Role role = PetPlay.toWorldWithPets(play, 1, 1);

        PetScene bag = PetPlay.openBag(play);
        tapCell(bag, bag.shopArea.dataSource.size() - 1);
        play.until("the refusal", 10, () -> "钻石不足10".equals(play.messageText()));
        play.frames(5);

        assertEquals(null, GameStep.popup(play, DialogBox.class));
        assertEquals(4, play.game().player.resources.getValue(10));
        assertEquals(5, role.values[GameServer.DIAMONDS]);
        assertEquals(5, play.game().getDiamonds());
    }

    /**
     * Job 41, adopting: a pet the server keeps as temporary (pStatusTemp 1) comes with the manor
     * load into the bag's second tab (the login reports its template, manorcp/pet/addPetsOnce); its
     * page (ui35, app/pet3/PetHomePage) adopts it (manorcp/pet/claim 1076, after the question) for
     * PetSetting TempCost diamonds: the server keeps it as the player's own, the page closes and
     * the bag's first tab shows it. The server keeps the reported template once, as the client's
     * codex (PetManager.ownedIds) has it after the adoption.
     */
    @Test
    public void adoptsATemporaryPet() throws Exception {
        play = new Play();
        play.start();
        int[] id = new int[1];
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            id[0] = PetCalls.givePet(r, 1, 3, play.server.now());
            try {
                PetCalls.extra(r, id[0]).put("pStatusTemp", 1);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        int diamonds = role.values[GameServer.DIAMONDS];

        PetScene bag = PetPlay.openBag(play);
        Rect2 tab = bag.getImage(1001);
        play.tap(tab.x + tab.width / 2, tab.y + tab.height / 2);
        play.until("the temporary tab", 10, () -> bag.currentArea == bag.pendingArea && bag.currentArea.sprites.size() == 1);
        tapCell(bag, 0);
        play.until("the pet's page", 10, () -> GameStep.popup(play, PetHomePage.class) != null);
        PetHomePage page = GameStep.popup(play, PetHomePage.class);
        // It takes taps once it has faded in and the switch from the bag (the UI's one actor) lets
        // input through.
        play.until("the page to take taps", 10, () -> page.interactive && play.game().uiEngine.children.size() > 0
                && ((ShowChangeEffect) play.game().uiEngine.children.get(0)).state == 2);
        play.tap(page.layout, 2);
        play.tapDialog(4);
        play.until("the adoption", 10, () -> play.idle() && play.game().pets.bag.getPetCount() == 1);
        // The page closes with no temporary pet left; the bag's first tab shows the pet as owned.
        play.until("the page to close", 10, () -> GameStep.popup(play, PetHomePage.class) == null);
        Rect2 own = bag.getImage(1000);
        play.tap(own.x + own.width / 2, own.y + own.height / 2);
        play.until("the bag's tab", 10, () -> bag.currentArea != null && bag.currentArea == bag.shopArea);

        assertEquals(0, PetCalls.extra(role, id[0]).optInt("pStatusTemp"));
        assertEquals(diamonds - 10, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds - 10, play.game().getDiamonds());
        assertEquals(0, play.game().pets.bag.getStoredCount());
        assertEquals(id[0], ((PetSlot) bag.shopArea.dataSource.get(0)).pet.petId);
        // The server kept the template the login reported ("myPetsOnce"), which the client's codex
        // now holds too.
        play.until("the login's report", 10, () -> play.server.callCount("manorcp/pet/addPetsOnce") >= 1);
        assertEquals("[1]", role.table("myPetsOnce").toString());
        assertTrue(play.game().pets.isOwned(1));
    }
}
