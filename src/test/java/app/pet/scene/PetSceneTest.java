package app.pet.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.dialog.DialogBox;
import app.pet.PetPlay;
import app.platform.Rect2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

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
}
