package app.activity2;

import static org.junit.Assert.assertEquals;

import app.action.Hud;
import app.pet.PetPlay;
import app.platform.Rect2;
import app.scene2.MagicScene;
import app.scene2.PetPanel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** Opens the magic space (the HUD's entry 17) and drags the pet onto its first cell and uses it. */
    private void useACell() throws Exception {
        Hud.open(play, 17);
        play.until("the magic space", 10, () -> {
            MagicScene scene = GameStep.find(play, MagicScene.class);
            return scene != null && scene.interactive && scene.userData == 1;
        });
        MagicScene scene = GameStep.find(play, MagicScene.class);
        play.until("the pet in the grid", 10, () -> scene.windowManager.sprites.size() > 0);
        PetPanel panel = (PetPanel) scene.windowManager.sprites.get(0);
        int px = sprite.Sprite.getGlobalX(panel) + panel.screenWidth / 2;
        int py = sprite.Sprite.getGlobalY(panel) + panel.screenHeight / 2;
        Rect2 cell = scene.mainLayer.boundsFor(3);
        play.press(px, py);
        play.frames(3);
        play.move(px + 20, py + 5);
        play.frames(3);
        play.release(cell.x + cell.width / 2, cell.y + cell.height / 2);
        play.until("the overlay", 10, () -> scene.userData == 2);
        play.frames(2);
        play.tap(scene.overlayLayer, 38);
    }

    /**
     * Job 68: once the daily targets are unlocked (feature 17, as a mission's reward unlocks it),
     * a use of a magic space cell counts for the day's "magicspace" target and the progress is
     * reported at once (dailytarget/update 1092): the server keeps it. On the next day (the clock
     * past the device's midnight, the day's refresh) the target starts at 0 on both sides and a
     * use counts 1 again.
     */
    @Test
    public void aCountedActionIsReportedToTheServer() throws Exception {
        play = new Play();
        play.start();
        // The device's clock at 10:00, so that the cell's hour of cooldown has ended by the next midnight.
        int zone = app.platform.DateTime.getTimezoneOffsetHours() * 3600;
        int morning = (play.server.now() + zone) / 86400 * 86400 - zone + 10 * 3600;
        play.server.setClockOffset(morning - System.currentTimeMillis() / 1000L);
        GameServer.Role role = PetPlay.toWorldWithPets(play, 1, 1);
        // The daily targets (17) and the magic space (24), as missions' rewards unlock them.
        Hud.unlock(17, 24);
        ActivityManager targets = play.game().dailyTargetData;
        play.until("the daily targets to run", 10, () -> targets.activeCount > 0);

        useACell();
        play.until("the server to keep the progress", 10, () -> role.tables.optJSONObject("myDailyTarget") != null
                && role.tables.optJSONObject("myDailyTarget").optInt("magicspace") == 1);
        assertEquals(1, ((TaskSlot) targets.doneSlots.getByKey(targets.magicspaceTask)).progress);

        Hud.pastMidnight(play);
        Hud.newDay(play);
        assertEquals(0, role.tables.getJSONObject("myDailyTarget").optInt("magicspace"));
        assertEquals(0, ((TaskSlot) targets.doneSlots.getByKey(targets.magicspaceTask)).progress);
        play.until("the day's targets to run", 10, () -> targets.activeCount > 0);
        useACell();
        play.until("the server to keep the day's progress", 10,
                () -> role.tables.optJSONObject("myDailyTarget").optInt("magicspace") == 1);
        assertEquals(1, ((TaskSlot) targets.doneSlots.getByKey(targets.magicspaceTask)).progress);
    }
}
