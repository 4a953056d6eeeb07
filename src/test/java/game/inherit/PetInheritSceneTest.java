package game.inherit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.dialog.DialogBox;
import app.panel.MenuScene;
import app.pet.Pet;
import app.pet.PetPlay;
import app.platform.Rect2;
import game.logic.buff.BuffRules;
import game.role.Equipment;

import org.json.JSONException;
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
public class PetInheritSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * The new role's pets: A (level 20, gift HP at level 6, WuLi 100) and B (level 5), both of
     * template 3; and its inheritance hall (building 3021) at 8,9.
     */
    private GameServer.Role toWorld(int[] ids) throws Exception {
        return PetPlay.toWorldWith(play, role -> {
            PetCalls.giveBuilding(role, 3021, 8, 9, 1);
            ids[0] = PetCalls.givePet(role, 3, 20, play.server.now());
            ids[1] = PetCalls.givePet(role, 3, 5, play.server.now());
            try {
                JSONObject a = PetCalls.extra(role, ids[0]);
                a.getJSONObject("petGift").getJSONObject("HP").put("Level", 6);
                a.put("WuLi", 100);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            role.values[7] = 100;
        });
    }

    private static boolean passedOn(GameServer.Role role, int id) {
        try {
            return PetCalls.extra(role, id).optInt("Succession") == 1;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens inheritance by a tap on the inheritance hall and its ring menu's item 27. */
    private PetInheritScene open() throws Exception {
        PetPlay.ring(play, 8, 9, 27);
        play.until("the inheritance window", 10, () -> GameStep.popup(play, PetInheritScene.class) != null
                && GameStep.popup(play, PetInheritScene.class).interactive);
        play.frames(8);
        return GameStep.popup(play, PetInheritScene.class);
    }

    /** Taps a pet slot (99 or 100) and takes the only pet the picker offers. */
    private Pet pick(PetInheritScene scene, int slot) throws Exception {
        play.tap(scene.layout, slot);
        play.until("the picker", 10, () -> GameStep.popup(play, MenuScene.class) != null
                && GameStep.popup(play, MenuScene.class).interactive);
        MenuScene picker = GameStep.popup(play, MenuScene.class);
        assertEquals(1, picker.target.size());
        app.pet.scene.PetSlot row = (app.pet.scene.PetSlot) picker.target.get(0);
        Pet offered = row.pet;
        play.until("the picker's row to stand", 10, () -> picker.dialog.scrollOffset == 0 && picker.dialog.velocity == 0);
        Rect2 at = picker.getImage(1000);
        play.tap(at.x + at.width / 2, at.y + at.height / 2);
        play.until("the pet picked", 10, () -> (slot == 99 ? scene.selectedPet : scene.partnerPet) == offered
                && GameStep.popup(play, MenuScene.class) == null);
        play.frames(3);
        return offered;
    }

    /**
     * Job 48: the inheritance hall's ring menu (item 27) offers as the giving pet only one with the
     * seed's gLevel in level and in a gift, and as the receiving one a pet of the same quality;
     * inheriting the gold way (succession/succession 6900, after the price question) pays level / M
     * * N gold and * O YueLi, and the receiving pet takes 80% of the giver's level, its gift tier
     * and level less gLevel_B and 30% of its WuLi, on the server and on the client; the giver is
     * marked as passed on and the window is emptied.
     */
    @Test
    public void thePartnerInheritsTheGiversShareForGold() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(10, 4);
        int[] ids = new int[2];
        GameServer.Role role = toWorld(ids);
        int gold = role.values[GameServer.GOLD];

        PetInheritScene scene = open();
        Pet giver = pick(scene, 99);
        assertEquals(ids[0], giver.petId);
        Pet taker = pick(scene, 100);
        assertEquals(ids[1], taker.petId);

        play.tap(scene.layout, 53);
        play.until("the price question", 10, () -> GameStep.popup(play, DialogBox.class) != null
                && GameStep.popup(play, DialogBox.class).interactive);
        DialogBox ask = GameStep.popup(play, DialogBox.class);
        play.until("the question to take taps", 10, () -> ask.interactive);
        play.tap(ask.panel, 4);
        play.until("the inheritance kept", 10, () -> play.idle() && scene.selectedPet == null
                && passedOn(role, ids[0]));

        GameServer.Pet b = role.pets.get(ids[1]);
        assertEquals(16, b.level);
        JSONObject kept = PetCalls.extra(role, ids[1]);
        assertEquals(1, kept.getInt("Inherit"));
        assertEquals(30, kept.getInt("WuLi"));
        assertEquals(4, kept.getJSONObject("petGift").getJSONObject("HP").getInt("Level"));
        assertEquals(gold - 200, role.values[GameServer.GOLD]);
        assertEquals(60, role.values[7]);

        assertEquals(16, taker.getLevel());
        assertEquals(30, taker.getWuLi());
        assertEquals(4, ((Equipment) BuffRules.lookup(taker.gifts, 1)).level);
        assertEquals(1, taker.inherit);
        assertEquals(1, giver.succession);
        assertNull(scene.partnerPet);
        assertEquals(gold - 200, play.game().player.resources.getValue(GameServer.GOLD));
        assertEquals(60, play.game().player.resources.getValue(7));
    }
}
