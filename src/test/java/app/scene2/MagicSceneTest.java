package app.scene2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.pet.PetPlay;
import app.platform.Rect2;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.MapCalls;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class MagicSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** Opens the magic space from the HUD (entry 17, offered once feature 24 is unlocked). */
    private MagicScene open() throws Exception {
        Hud.unlock(24);
        Hud.open(play, 17);
        play.until("the magic space", 10, () -> {
            MagicScene scene = GameStep.find(play, MagicScene.class);
            return scene != null && scene.interactive && scene.userData == 1;
        });
        return GameStep.find(play, MagicScene.class);
    }

    /**
     * Job 76: the HUD's magic space entry (17) opens the nine cells, one open; a tap on the second
     * (locked) cell asks for its price and confirming buys it (magicspace/buycell 7100): the server
     * charges the seed's CellFBPrice and keeps the cell open, the client counts two cells.
     */
    @Test
    public void buyingACellOpensItForItsPrice() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.role(play.game().player.uid);
        int diamonds = role.values[GameServer.DIAMONDS];
        MagicScene scene = open();
        assertEquals(1, play.game().magicSpace.cellCount);
        play.tap(scene.mainLayer, 10);
        assertEquals("是否花费20钻石解锁空间", play.dialogText());
        play.tapDialog(4);
        play.until("the server to open the cell", 10, () -> role.tables.optJSONObject("myMagicSpace") != null
                && role.tables.optJSONObject("myMagicSpace").optInt("cell2") == 1);
        assertEquals(diamonds - 20, role.values[GameServer.DIAMONDS]);
        assertEquals(2, play.game().magicSpace.cellCount);
    }

    /**
     * Job 76: a pet dragged from the grid onto a ready cell opens the overlay; "add exp" gives it the
     * helper's exp for the player's level (magicspace/addExpByMagic 7102): the server adds it to the
     * pet and starts the cell's cooldown.
     */
    @Test
    public void aPetDroppedOnAReadyCellGainsTheHelpersExp() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = PetPlay.toWorldWithPets(play, 1, 1);
        GameServer.Pet pet = role.pets.values().iterator().next();
        MagicScene scene = open();
        dropFirstPetOnTheFirstCell(scene);
        play.tap(scene.overlayLayer, 38);
        int now = play.server.now();
        play.until("the server to add the exp", 10, () -> pet.exp == 20);
        JSONObject state = role.tables.getJSONObject("myMagicSpace");
        assertTrue(state.getInt("cdEndTime1") >= now + 3600 - 5);
        assertEquals(1, pet.level);
    }

    /**
     * Job 76: after "add exp" the cell plays its effect (pack magic2) to its last frame and then
     * shows its cooldown; the window takes taps again and its close button (1) closes it.
     */
    @Test
    public void theCellsEffectPlaysOutAndTheWindowCloses() throws Exception {
        play = new Play();
        play.start();
        PetPlay.toWorldWithPets(play, 1, 1);
        MagicScene scene = open();
        dropFirstPetOnTheFirstCell(scene);
        play.tap(scene.overlayLayer, 38);
        play.until("the cell's effect to play out", 10, () -> scene.userData == 1 && scene.pendingButton == null
                && ((app.layout.ButtonView) scene.slotLabels.get(0)).visible);
        play.tap(scene.mainLayer, 1);
        play.until("the magic space to close", 10, () -> GameStep.find(play, MagicScene.class) == null);
    }

    private void dropFirstPetOnTheFirstCell(MagicScene scene) throws Exception {
        play.until("the pet in the grid", 10, () -> scene.windowManager.sprites.size() > 0);
        PetPanel panel = (PetPanel) scene.windowManager.sprites.get(0);
        int px = sprite.Sprite.getGlobalX(panel) + panel.screenWidth / 2;
        int py = sprite.Sprite.getGlobalY(panel) + panel.screenHeight / 2;
        Rect2 cell = scene.mainLayer.boundsFor(3);
        play.press(px, py);
        play.frames(3);
        play.move(px + 20, py + 5);
        play.frames(3);
        play.move(cell.x + cell.width / 2, cell.y + cell.height / 2);
        play.frames(3);
        play.release(cell.x + cell.width / 2, cell.y + cell.height / 2);
        play.until("the overlay", 10, () -> scene.userData == 2);
        play.frames(2);
    }

    /**
     * Job 76: a tap on a cooling cell offers to clear its cooldown for the SpeedUp.magicspace price
     * of the time left (a diamond per started 600 s); confirming (magicspace/clearcd 7103) charges
     * it on the server and the cell is ready on both sides.
     */
    @Test
    public void clearingACellsCooldownCostsTheTimeLeft() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            try {
                // A second cell, ready: the HUD offers the magic space (entry 17) while a cell is.
                MapCalls.magicSpaceState(r).put("cdEndTime1", play.server.now() + 1200).put("cell2", 1);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        int diamonds = role.values[GameServer.DIAMONDS];
        MagicScene scene = open();
        play.tap(scene.mainLayer, 3);
        assertEquals("花费2钻石清除冷却时间", play.dialogText());
        play.tapDialog(4);
        play.until("the server to clear the cooldown", 10,
                () -> role.tables.optJSONObject("myMagicSpace").optInt("cdEndTime1") == 0);
        assertEquals(diamonds - 2, role.values[GameServer.DIAMONDS]);
        assertEquals(0, play.game().magicSpace.cdEndTimes.get(0));
    }

    /**
     * Job 76: in the overlay, "refresh" rolls the helper one quality up or down for the day's
     * refresh price (magicspace/refreshNPC 7101); the server charges it and keeps the client's
     * helper, and the next refresh costs one step more.
     */
    @Test
    public void refreshingTheHelperChargesTheDaysPrice() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = PetPlay.toWorldWithPets(play, 1, 1);
        int diamonds = role.values[GameServer.DIAMONDS];
        MagicScene scene = open();
        dropFirstPetOnTheFirstCell(scene);
        play.tap(scene.overlayLayer, 36);
        assertEquals("花费2钻石刷新品质", play.dialogText());
        play.tapDialog(4);
        play.until("the server to refresh the helper", 10,
                () -> role.tables.optJSONObject("myMagicSpace") != null
                        && role.tables.optJSONObject("myMagicSpace").optInt("refNPCTimes") == 1);
        assertEquals(diamonds - 2, role.values[GameServer.DIAMONDS]);
        assertEquals(play.game().magicSpace.npcId, role.tables.getJSONObject("myMagicSpace").getInt("NPCId"));
        assertEquals(1, play.game().magicSpace.refNpcTimes);
    }
}
