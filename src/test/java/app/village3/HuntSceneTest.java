package app.village3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.activity2.ActivityManager;
import app.activity2.TaskSlot;
import app.pet.PetPlay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.PetCalls;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class HuntSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** Opens the hunter by a tap on the hunter's building (3010, at 8,9) and its ring item 20. */
    private HuntScene open() throws Exception {
        PetPlay.ring(play, 8, 9, 20);
        play.until("the hunt screen", 10, () -> GameStep.find(play, HuntScene.class) != null
                && GameStep.find(play, HuntScene.class).interactive);
        return GameStep.find(play, HuntScene.class);
    }

    /**
     * Job 55: the hunter (the hunter's building's ring item 20 opens app.village3.HuntScene;
     * hunter/getmyhunt 4500 tells which hunters are there): a hunt with the first hunter costs its
     * 8000 gold on the server (hunter/hunting 4501), starts the cooldown, and the catch (a wild
     * pet, or now and then a fragment) is the player's on the server and on the client, shown in
     * the catch panel. With the daily targets on (the stand-in's built-in table), the hunt counts
     * for the day's "hunterPet" target, and the server keeps it (dailytarget/update 1092).
     */
    @Test
    public void huntPaysTheHunterAndKeepsTheCatch() throws Exception {
        play = new Play();
        play.server.setStartValue(GameServer.GOLD, 20000);
        play.start();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> PetCalls.giveBuilding(r, 3010, 8, 9, 1));
        // The daily targets (17), as a mission's reward unlocks them.
        Hud.unlock(17);
        ActivityManager targets = play.game().dailyTargetData;
        play.until("the daily targets to run", 10, () -> targets.activeCount > 0);
        HuntScene hunt = open();
        play.until("the hunters", 10, () -> hunt.button0.enabled);
        int pets = role.pets.size();

        play.tap(hunt.panel, 5);
        play.until("the catch", 10, () -> GameStep.popup(play, PetCaptureWindow.class) != null);
        play.until("the requests", 10, play::idle);

        assertEquals(12000, role.values[GameServer.GOLD]);
        assertEquals(12000, play.game().player.resources.getValue(3));
        JSONObject mine = role.tables.getJSONObject("myHunt");
        assertEquals(play.game().huntData.cdEndTime, mine.getInt("cdEndTime"));
        assertTrue(mine.getInt("cdEndTime") > play.server.now());
        int id = hunt.resultStream.get(1);
        if (hunt.resultStream.get(0) == 1) {
            assertEquals(pets + 1, role.pets.size());
            GameServer.Pet caught = role.pets.values().stream().reduce((a, b) -> b).get();
            assertEquals(id, caught.petId);
            assertNotNull(play.game().pets.bag.getPet(caught.myPetId));
        } else {
            assertEquals(1, role.tables.getJSONObject("myFragment").getInt(String.valueOf(id)));
            assertEquals(1, play.game().petFragmentData.getSlotValue(id));
        }
        play.until("the server to keep the day's hunt", 10, () -> role.tables.optJSONObject("myDailyTarget") != null
                && role.tables.optJSONObject("myDailyTarget").optInt("hunterPet") == 1);
        assertEquals(1, ((TaskSlot) targets.doneSlots.getByKey(targets.hunterPetTask)).progress);
    }

    /**
     * Job 55: a hunt the player hasn't the hunter's gold for is refused by the client (金币不足):
     * no gold is spent, no hunt is sent and no cooldown starts.
     */
    @Test
    public void huntWithoutTheGoldIsRefused() throws Exception {
        play = new Play();
        play.server.setStartValue(GameServer.GOLD, 7999);
        play.start();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> PetCalls.giveBuilding(r, 3010, 8, 9, 1));
        HuntScene hunt = open();
        play.until("the hunters", 10, () -> hunt.button0.enabled);

        play.tap(hunt.panel, 5);
        play.until("the refusal", 10, () -> play.messageText() != null);
        play.until("the requests", 10, play::idle);

        assertEquals("金币不足", play.messageText());
        assertEquals(7999, role.values[GameServer.GOLD]);
        assertEquals(0, role.tables.getJSONObject("myHunt").getInt("cdEndTime"));
        assertEquals(0, play.game().huntData.cdEndTime);
        assertEquals(null, hunt.resultStream);
    }

    /**
     * Job 55: a red cooldown (kept by the server, hunter/getmyhunt) is cleared by the timer's
     * button 2 and the dialog's yes (hunter/clearcd 4502, app.village3.HuntCallback mode 1): the
     * time left costs SpeedUp.hunt's price, 4 diamonds for 2350 s at 1 a started 600 s, taken on
     * both sides, and both keep the cooldown ended and no longer red.
     */
    @Test
    public void clearingTheRedCooldownIsPaidOnBothSides() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> PetCalls.giveBuilding(r, 3010, 8, 9, 1));
        synchronized (play.server) {
            role.tables.put("myHunt", new JSONObject().put("cdEndTime", play.server.now() + 2350).put("cdIsRed", 1)
                    .put("NPCStatus", "1,0,0,0"));
        }
        int diamonds = role.values[GameServer.DIAMONDS];
        HuntScene hunt = open();
        play.until("the hunters", 10, () -> hunt.button0.enabled && play.game().huntData.cdIsRed == 1);

        play.tap(hunt.panel, 2);
        play.until("the question", 10, () -> play.dialogText() != null);
        assertEquals("是否花费4钻石清除冷却时间", play.dialogText());
        play.tapDialog(4);
        play.until("the clear", 10, () -> play.server.callCount("villagecp/hunter/clearcd") == 1 && play.idle());

        assertEquals(diamonds - 4, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds - 4, play.game().getDiamonds());
        JSONObject mine = role.tables.getJSONObject("myHunt");
        assertEquals(play.game().huntData.cdEndTime, mine.getInt("cdEndTime"));
        assertTrue(mine.getInt("cdEndTime") <= play.server.now());
        assertEquals(0, mine.getInt("cdIsRed"));
        assertEquals(0, play.game().huntData.cdIsRed);
    }
}
