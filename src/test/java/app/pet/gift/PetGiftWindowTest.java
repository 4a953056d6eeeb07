package app.pet.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.pet.Pet;
import app.pet.PetPlay;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class PetGiftWindowTest {

    /** The gift event's end, as the window counts down to it (server time). */
    private static final long EVENT_END = 1357056000L;

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * A player of level 10 with 200000 gold and a recharge calendar (myBonus: the window opens only
     * when the calendar has days) in the world, the server's clock at the given time; then the HUD's
     * timed gift entry (10) opened, its first gift (the seed's Group 4 pet) chosen.
     */
    private PetGiftWindow open(long serverTime) throws Exception {
        play = new Play();
        play.server.setClockOffset(serverTime - System.currentTimeMillis() / 1000);
        play.start();
        play.server.setStartValue(9, 10);
        play.server.setStartValue(3, 200000);
        play.server.setStartValue(10, 4);
        PetPlay.toWorldWith(play, r -> {
            try {
                r.tables.put("myBonus", new JSONObject().put("amt", 300).put("days", 7).put("file", ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        Hud.open(play, 10);
        play.until("the timed gift window", 10, () -> {
            PetGiftWindow window = GameStep.find(play, PetGiftWindow.class);
            return window != null && window.interactive;
        });
        play.frames(8);
        PetGiftWindow window = GameStep.find(play, PetGiftWindow.class);
        assertNotNull(window.giftData);
        assertEquals(4, window.giftData.petInfo.id);
        return window;
    }

    /**
     * Job 51: a day before the event's end the window counts down the day; claiming the gift pet
     * (tradepet/buyPet 1096) pays 100000 gold on the server and the client, the server gives the
     * pet and the client holds it (the reply's notice names it); the gift is then marked claimed.
     */
    @Test
    public void theGiftPetIsClaimedForGoldBeforeTheEnd() throws Exception {
        PetGiftWindow window = open(EVENT_END - 86400);
        GameServer.Role role = play.server.role(play.game().player.uid);
        assertEquals(EVENT_END - play.server.now(), window.remainingTime, 60);

        play.tap(window.scene, 4);
        play.until("the gift pet given", 10, () -> play.idle() && role.pets.size() == 1);
        GameServer.Pet given = role.pets.values().iterator().next();
        assertEquals(4, given.petId);
        assertEquals(100000, role.values[GameServer.GOLD]);
        assertEquals(100000, play.game().getGold());
        // The claim's notice, then the reply's news of the pet over it.
        assertTrue(play.messageText().contains("礼兽"));
        assertFalse(window.giftData.canClaim);
        Pet held = play.game().pets.bag.getPet(given.myPetId);
        assertNotNull(held);
        assertEquals(4, held.template.id);
    }

    /**
     * Job 51, the event's end: the window, opened while the event runs (the HUD offers it only
     * then) and left open past 1357056000, counts down to 0 and refuses a claim with
     * "活动时间结束。": no request, no gold paid, no pet.
     */
    @Test
    public void aClaimAfterTheEndIsRefused() throws Exception {
        PetGiftWindow window = open(EVENT_END - 75);
        GameServer.Role role = play.server.role(play.game().player.uid);
        play.until("the event's end", 40, () -> window.remainingTime == 0);

        play.tap(window.scene, 4);
        play.until("the refusal", 10, () -> "活动时间结束。".equals(play.messageText()));
        assertEquals(0, play.server.callCount("villagecp/tradepet/buyPet"));
        assertEquals(200000, role.values[GameServer.GOLD]);
        assertEquals(200000, play.game().getGold());
        assertEquals(0, role.pets.size());
    }
}
