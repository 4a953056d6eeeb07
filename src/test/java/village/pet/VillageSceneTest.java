package village.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.pet.PetPlay;
import app.pet.PetSortEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class VillageSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 52: the pet shop (HUD entry 9) lists the seed's shop pets (group 2); adopting the chosen
     * one (tradepet/buyPet 1096) asks the player to hold its reputation price and costs its gold
     * price (the PetTrade line) on the server and the client alike, puts the new pet into the bag
     * and starts the wait before the next adoption.
     */
    @Test
    public void adoptsThePetForItsPricesAndStartsTheWait() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(7, 500);
        play.server.setStartValue(10, 4);
        GameServer.Role role = PetPlay.toWorldWithPets(play);
        int scopes = play.game().serverLogic.pakStack.size();
        // The HUD offers the pet shop (entry 9) once it is unlocked (feature 19, as its mission's
        // reward does).
        Hud.unlock(19);
        Hud.open(play, 9);
        play.until("the pet shop", 10, () -> GameStep.find(play, VillageScene.class) != null);
        VillageScene shop = GameStep.find(play, VillageScene.class);
        assertEquals("the shop's two pets", 2, shop.dialog.adapter.size());
        PetSortEntry chosen = shop.slot.pet.template;
        int gold = role.values[GameServer.GOLD];
        int reputation = role.values[7];
        assertEquals(reputation, play.game().getGems());
        // The shop's own pak scope stands over the world's, which it leaves in place.
        assertEquals(scopes + 1, play.game().serverLogic.pakStack.size());

        play.frames(8);
        play.tap(shop.map, 4);
        play.until("the adopted pet", 10, () -> play.idle() && play.game().pets.bag.getPetCount() == 1);

        assertTrue("the price is held", chosen.cost > 0 && chosen.cost <= reputation);
        assertEquals(reputation, role.values[7]);
        assertEquals(reputation, play.game().getGems());
        assertEquals(gold - (chosen.cost * 10 + 100), role.values[GameServer.GOLD]);
        assertEquals(gold - (chosen.cost * 10 + 100), play.game().getGold());
        assertEquals(1, role.pets.size());
        assertEquals(chosen.id, role.pets.values().iterator().next().petId);
        assertTrue("the next adoption waits", play.game().petTradeCooldown.elapsed() > 0);
    }

    /**
     * Job 52, the wait: while it runs, after a re-login too, adopting again is refused with a
     * message and nothing is sent; clearing it (tradepet/clearcd 1108, after the confirmation)
     * costs a diamond per started ten minutes on the server and the client, and ends it.
     */
    @Test
    public void theWaitRefusesAdoptionsUntilDiamondsClearIt() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(7, 500);
        play.server.setStartValue(10, 4);
        GameServer.Role role = PetPlay.toWorldWithPets(play);
        // The HUD offers the pet shop (entry 9) once it is unlocked (feature 19, as its mission's
        // reward does).
        Hud.unlock(19);
        Hud.open(play, 9);
        play.until("the pet shop", 10, () -> GameStep.find(play, VillageScene.class) != null);
        VillageScene shop = GameStep.find(play, VillageScene.class);
        play.frames(8);
        play.tap(shop.map, 4);
        play.until("the adopted pet", 10, () -> play.idle() && role.pets.size() == 1);
        play.closeMessage();

        GameStep.relogin(play);
        Hud.unlock(19);
        Hud.open(play, 9);
        play.until("the pet shop again", 10, () -> GameStep.find(play, VillageScene.class) != null);
        shop = GameStep.find(play, VillageScene.class);
        play.frames(8);
        assertTrue("the wait shown", shop.gaugeSprite.visible);
        play.tap(shop.map, 4);
        play.until("the refusal", 10, () -> "还未到下次领养时间。".equals(play.messageText()));
        play.closeMessage();
        assertEquals(1, role.pets.size());
        assertEquals(1, play.game().pets.bag.getPetCount());
        assertEquals(1, play.server.callCount("villagecp/tradepet/buyPet"));

        int diamonds = role.values[GameServer.DIAMONDS];
        int wait = play.game().petTradeCooldown.elapsed();
        play.tap(shop.map, 61);
        play.until("the question", 10, () -> GameStep.popup(play, app.dialog.DialogBox.class) != null);
        app.dialog.DialogBox ask = GameStep.popup(play, app.dialog.DialogBox.class);
        play.until("the question to take taps", 10, () -> ask.interactive);
        play.tap(ask.panel, 4);
        play.until("the cleared wait", 10, () -> play.idle() && role.values[GameServer.DIAMONDS] < diamonds);

        int price = (wait + 599) / 600;
        assertEquals(diamonds - price, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds - price, play.game().getDiamonds());
        assertTrue("the wait is over", play.game().petTradeCooldown.elapsed() <= 0);
    }
}
