package app.gem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.crypto.Encryptor;
import app.pet.PetPlay;
import app.platform.Text;
import game.role.Hero;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class GemScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Opens the gem inlay by the first pet's page's gem button (27), shown once the gems (feature
     * 3) are open as a reward opens them, and waits for it.
     */
    private GemScreen open() throws Exception {
        Hud.unlock(3);
        play.tap(PetPlay.openFirstPet(play).layout, 27);
        play.until("the gem screen", 10, () -> GameStep.popup(play, GemScreen.class) != null);
        GemScreen screen = GameStep.popup(play, GemScreen.class);
        play.until("the gem bag", 10, () -> screen.interactive && screen.socketBoard.sprites != null
                && screen.socketBoard.sprites.size() > 0);
        play.frames(2);
        return screen;
    }

    /** Drags with the finger from one point to another, a few frames at each step. */
    private void drag(int fromX, int fromY, int toX, int toY) throws Exception {
        play.press(fromX, fromY);
        play.frames(3);
        play.move((fromX + toX) / 2, (fromY + toY) / 2);
        play.frames(2);
        play.move(toX, toY);
        play.frames(3);
        play.release(toX, toY);
        play.frames(3);
    }

    /**
     * Job 63: a gem dragged from the gem bag onto the pet's open socket is set in the pet: the
     * bag cell empties, the socket shows the gem, and villagecp/gem/updategem (2006) saves the
     * pet's gem file on the server, which holds that gem.
     */
    @Test
    public void gemDraggedOntoTheSocketIsSetAndSaved() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = PetPlay.toWorldWithPets(play, 1, 15);
        int myPetId = role.pets.keySet().iterator().next();
        // A gem in the bag, as the lucky draw's reply hands it over (app/talvarel/GemDrawHandler).
        GameStep.run(play, () -> play.game().mingGeData.addEntry(140301));
        GemScreen screen = open();

        StageSlotScene cell = (StageSlotScene) screen.socketBoard.sprites.get(0);
        assertNotNull("the gem in the bag", cell.stage);
        Hero gem = cell.stage;
        BattleSlotScene socket = (BattleSlotScene) screen.slots.get(0);
        drag(sprite.Sprite.getGlobalX(cell) + cell.screenWidth / 2,
                sprite.Sprite.getGlobalY(cell) + cell.screenHeight / 2,
                socket.posX + screen.layout.offsetX + socket.screenWidth / 2,
                socket.posY + screen.layout.offsetY + socket.screenHeight / 2);
        play.until("the saved gems", 10, () -> role.tables.has("myPetGem"));
        play.until("the requests", 10, play::idle);

        assertEquals(myPetId, screen.hero.petId);
        assertEquals(1, screen.hero.gems.size());
        assertTrue(screen.hero.gems.values().get(0) == gem);
        assertNull(screen.gemBag.secondaryGrid.get(0));
        play.until("the socket showing the gem", 5, () -> socket.mainSprite != null
                && socket.mainSprite.image != null);
        String file = role.tables.getJSONObject("myPetGem").getString(String.valueOf(myPetId));
        String saved = Text.fromUtf8(Encryptor.decrypt(new Text(file).toByteBuffer().data)).toString();
        assertTrue(saved, saved.contains("140301"));
        JSONObject bag = role.tables.getJSONObject("myGem");
        assertTrue(bag.has("GemFile"));
    }

    /**
     * Job 63: a pet opens one socket per 10 levels (at least one): a gem dropped on a socket still
     * locked for the pet's level goes back to the bag, and nothing is saved. The locked socket
     * shows the level that opens it. The pet (template 2) has two stars, shown by their column.
     */
    @Test
    public void gemDroppedOnALockedSocketStaysInTheBag() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = PetPlay.toWorldWithPets(play, 2, 15);
        GameStep.run(play, () -> play.game().mingGeData.addEntry(140301));
        GemScreen screen = open();
        assertEquals(2, screen.hero.template.slot);

        StageSlotScene cell = (StageSlotScene) screen.socketBoard.sprites.get(0);
        Hero gem = cell.stage;
        BattleSlotScene locked = (BattleSlotScene) screen.slots.get(1);
        assertEquals(8, locked.frame.frameIndex);
        assertEquals("Lv.20", ((app.layout.ButtonView) locked.frame.nodeAt(5)).text.toString());
        drag(sprite.Sprite.getGlobalX(cell) + cell.screenWidth / 2,
                sprite.Sprite.getGlobalY(cell) + cell.screenHeight / 2,
                locked.posX + screen.layout.offsetX + locked.screenWidth / 2,
                locked.posY + screen.layout.offsetY + locked.screenHeight / 2);
        play.frames(5);
        play.until("the requests", 10, play::idle);

        assertEquals(0, screen.hero.gems.size());
        assertTrue(screen.gemBag.secondaryGrid.get(0) == gem);
        assertTrue(!role.tables.has("myPetGem"));
    }
}
