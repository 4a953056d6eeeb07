package app.pet4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.hunt.HuntSceneTest;
import app.pet.PetPlay;
import app.village.ui.MapScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.VillageCalls;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class PetCaptureSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** The first monster the radar's sweep has found, or null. */
    private static ScanTask found(PetCaptureScene radar) {
        for (int i = 0; i < radar.monsterList.size(); i++) {
            ScanTask task = (ScanTask) radar.monsterList.get(i);
            if (task.found) {
                return task;
            }
        }
        return null;
    }

    /**
     * Job 54: the radar capture opened from the geo map (button 14, the map's state 3) reports its
     * cooldown (catch/synccd 1501), the sweep shows the monsters around; a tapped monster caught
     * with a spirit ball (catch/catch 1503) is the player's on the server and in the bag, and the
     * ball is spent on both sides.
     */
    @Test
    public void radarCatchWithABallKeepsTheMonster() throws Exception {
        play = new Play();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            r.values[GameServer.MANA] = 5;
            try {
                VillageCalls.radarState(r);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        MapScene map = HuntSceneTest.mapAtRest(play);
        int pets = role.pets.size();

        // The map's radar button (14) asks for state 3 (the HUD over the map takes the map's taps).
        GameStep.run(play, () -> map.userFlags = 3);
        play.until("the radar", 20, () -> {
            PetCaptureScene radar = GameStep.find(play, PetCaptureScene.class);
            return radar != null && radar.interactive && radar.monsterList.size() > 0 && play.idle();
        });
        PetCaptureScene radar = GameStep.find(play, PetCaptureScene.class);
        assertEquals(1, play.server.callCount("villagecp/catch/synccd"));
        assertEquals(play.game().residenceInfoData.radar.cdEndTime, VillageCalls.radarState(role).getInt("cdEndTime"));
        play.until("a monster found", 30, () -> found(radar) != null);
        ScanTask task = found(radar);

        play.tap(task.point.cellX, task.point.cellZ);
        play.until("its card", 10, () -> radar.captured == task && radar.canvas.scale == -1);
        play.tap(radar.canvas, 6);
        play.until("the catch", 20, () -> play.server.callCount("villagecp/catch/catch") == 1 && play.idle());

        assertEquals(pets + 1, role.pets.size());
        GameServer.Pet caught = role.pets.values().stream().reduce((a, b) -> b).get();
        assertEquals(task.pointInfo.id, caught.petId);
        assertNotNull(play.game().pets.bag.getPet(caught.myPetId));
        assertEquals(4, role.values[GameServer.MANA]);
        assertEquals(4, play.game().player.resources.getValue(5));
        assertTrue(radar.monsterList.indexOf(task) < 0);
    }

    /**
     * Job 54: radar captures stack their cooldown: an opening adds PetCatch's Time to what is
     * left of it (restarting from now only when nothing is left) and reports it (synccd 1501),
     * so a second opening at once ends Time later than the first.
     */
    @Test
    public void capturesStackTheCooldown() throws Exception {
        play = new Play();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            try {
                VillageCalls.radarState(r);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        MapScene map = HuntSceneTest.mapAtRest(play);

        GameStep.run(play, () -> map.userFlags = 3);
        play.until("the first cooldown", 20, () -> play.server.callCount("villagecp/catch/synccd") == 1 && play.idle());
        int first = VillageCalls.radarState(role).getInt("cdEndTime");
        assertTrue(first > play.server.now());
        GameStep.run(play, () -> map.userFlags = 3);
        play.until("the second cooldown", 20, () -> play.server.callCount("villagecp/catch/synccd") == 2 && play.idle());

        assertEquals(first + 300, VillageCalls.radarState(role).getInt("cdEndTime"));
        assertEquals(first + 300, play.game().residenceInfoData.radar.cdEndTime);
    }
}
