package app.hunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.pet.PetPlay;
import app.platform.ObjectList;
import app.village.ui.MapScene;
import app.village.ui.MapSceneTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.VillageCalls;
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

    /** The geo map, its location question answered "no", with the radar's pool filled (catch/search 1500). */
    public static MapScene mapAtRest(Play play) throws Exception {
        MapScene map = MapSceneTest.openMap(play);
        play.until("the radar's pool", 20, () -> play.game().catchPool.ids.size() > 0 && play.idle());
        if (play.dialogBox() != null) {
            play.tapDialog(6);
            play.until("the question closed", 10, () -> play.dialogBox() == null);
        }
        return map;
    }

    /**
     * Job 72: a VIP player opens the radar hunt from the geo map (button 12) and starts it: the
     * scans run at once, new monsters are caught with the player's spirit balls, and catch/catch
     * (1503) makes every caught monster the player's on the server and in the bag; the balls
     * used are spent on both sides and the radar's cooldown is the server's; the report lists
     * each scan.
     */
    @Test
    public void huntCatchesWithTheBallsAndKeepsTheCatch() throws Exception {
        play = new Play();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            r.values[12] = 1;
            r.values[GameServer.MANA] = 10;
            try {
                VillageCalls.radarState(r);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        MapScene map = mapAtRest(play);
        int pets = role.pets.size();

        // The map's hunt button (12) for a VIP whose tier has easyCatch.
        assertTrue(play.game().vipConfig.getCurrentEntry().easyCatch);
        play.tap(map.background, 12);
        play.until("the hunt window", 20, () -> {
            HuntScene hunt = GameStep.find(play, HuntScene.class);
            return hunt != null && hunt.interactive && hunt.steps > 0 && hunt.steps < Integer.MAX_VALUE;
        });
        HuntScene hunt = GameStep.find(play, HuntScene.class);
        play.tap(hunt.view, 32);
        play.until("the report", 30, () -> hunt.popup != null && hunt.lastResult != null
                && hunt.popup.adapter.size() == hunt.lastResult.turns.size() && play.idle());

        ObjectList caught = hunt.lastResult.caughtMonsters();
        assertTrue(caught.size() > 0);
        assertEquals(1, play.server.callCount("villagecp/catch/catch"));
        assertEquals(pets + caught.size(), role.pets.size());
        for (int i = 0; i < caught.size(); i++) {
            int id = ((Monster) caught.get(i)).monsterId;
            assertTrue(role.pets.values().stream().anyMatch(p -> p.petId == id));
        }
        int balls = hunt.lastResult.ballsUsed;
        assertTrue(balls > 0);
        assertEquals(10 - balls, role.values[GameServer.MANA]);
        assertEquals(10 - balls, play.game().player.resources.getValue(5));
        assertEquals(play.game().residenceInfoData.radar.cdEndTime,
                VillageCalls.radarState(role).getInt("cdEndTime"));
        assertTrue(play.game().residenceInfoData.radar.cdEndTime > play.server.now());
    }
}
