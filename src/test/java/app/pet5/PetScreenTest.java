package app.pet5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.action.Hud;
import app.pet.Pet;
import app.pet.PetPlay;
import app.pet2.PetScene;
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
public class PetScreenTest {

    private Play play;
    private GameServer.Role role;
    private Pet pet;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Plays to the world with a pet whose HP gift has the colour, 50 YueLi (value 7), 30 diamonds
     * and the materials 60001 and 60002 in the stuff bag; unlocks evolution (feature 4, as a
     * mission's reward does) and opens the pet's page (the bag's first pet).
     */
    private PetScene toPetPage(int stones, int essences, int colour) throws Exception {
        play = new Play();
        // A stuff bag of 20 slots (value 17).
        play.server.setStartValue(17, 20);
        play.server.setStartValue(7, 50);
        play.server.setStartValue(GameServer.DIAMONDS, 30);
        play.start();
        role = PetPlay.toWorldWith(play, r -> {
            int id = PetCalls.givePet(r, 1, 5, play.server.now());
            try {
                PetCalls.extra(r, id).getJSONObject("petGift").getJSONObject("HP").put("Color", colour);
                JSONObject stuff = new JSONObject().put("60001", stones);
                if (essences > 0) {
                    stuff.put("60002", essences);
                }
                r.tables.put("myStuff", stuff);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        Hud.unlock(4);
        PetScene page = PetPlay.openFirstPet(play);
        pet = page.pet;
        return page;
    }

    /**
     * Opens the pet's page with the HP gift at colour 1 and its gift entry (node 31), and waits
     * until the evolution page stands with its two material cells.
     */
    private PetScreen open(int stones, int essences) throws Exception {
        PetScene page = toPetPage(stones, essences, 1);
        play.tap(page.layout, 31);
        play.until("the evolution page", 10, () -> {
            PetScreen s = GameStep.find(play, PetScreen.class);
            return s != null && s.interactive && s.tipPanel.sprites.size() == 2 && s.tipPanel.scrollOffset == 0;
        });
        PetScreen screen = GameStep.find(play, PetScreen.class);
        assertEquals(1, screen.petInfo.type);
        return screen;
    }

    /** The pet's HP gift as the server keeps it. */
    private JSONObject servedGift() throws JSONException {
        return PetCalls.extra(role, pet.petId).getJSONObject("petGift").getJSONObject("HP");
    }

    /**
     * Job 45: evolving the HP gift (node 28) by the GiftColor formula of colour 2 (as PetCalls
     * seeds it: 20 YueLi, 2 of material 60001, 1 of 60002) sends villagecp/petgift/
     * evolutionpetgift 6300: the gift is colour 2 on the server and the client, its level kept,
     * and the YueLi and materials are spent on both sides; the pet's page comes back.
     */
    @Test
    public void evolvingAGiftRaisesItsColourAndSpendsTheMaterials() throws Exception {
        PetScreen screen = open(5, 1);
        assertEquals(20, screen.costData.minLevel);

        play.tap(screen.scene, 28);
        play.until("the evolution", 10, () -> play.server.callCount("villagecp/petgift/evolutionpetgift") == 1
                && play.idle() && GameStep.find(play, PetScreen.class) == null);

        PetScene page = GameStep.popup(play, PetScene.class);
        play.until("the pet page back", 10, () -> page.active && page.interactive && !page.pressed);
        assertEquals(2, servedGift().getInt("Color"));
        assertEquals(1, servedGift().getInt("Level"));
        assertEquals(2, ((Equipment) BuffRules.lookup(pet.gifts, 1)).color);
        assertEquals(30, role.values[7]);
        assertEquals(30, play.game().player.resources.getValue(7));
        assertEquals(3, role.tables.getJSONObject("myStuff").getInt("60001"));
        assertFalse(role.tables.getJSONObject("myStuff").has("60002"));
        assertEquals(3, play.game().vipGiftData.getCount(60001));
        assertEquals(0, play.game().vipGiftData.getCount(60002));
    }

    /**
     * Job 45, materials short (1 of the 2 stones, no essence): evolve (28) is refused with a
     * message and sends nothing; evolving with diamonds (47) asks for the shortfall's price (2
     * missing materials at UpgradePrice ItemPrice 2 = 4 diamonds) and, confirmed, spends the
     * materials held, the YueLi and the 4 diamonds on both sides, and the gift is colour 2.
     */
    @Test
    public void shortMaterialsAreRefusedOrMadeUpWithDiamonds() throws Exception {
        PetScreen screen = open(1, 0);

        play.tap(screen.scene, 28);
        play.until("the refusal", 10, () -> "材料不足。".equals(play.messageText()));
        assertEquals(0, play.server.callCount("villagecp/petgift/evolutionpetgift"));
        play.until("the message gone", 10, () -> play.messagePanel() == null);

        play.tap(screen.scene, 47);
        play.until("the price", 10, () -> "花费4钻石立即强化?".equals(play.dialogText()));
        play.tapDialog(4);
        play.until("the evolution", 10, () -> play.server.callCount("villagecp/petgift/evolutionpetgift") == 1
                && play.idle() && GameStep.find(play, PetScreen.class) == null);

        assertEquals(2, servedGift().getInt("Color"));
        assertEquals(2, ((Equipment) BuffRules.lookup(pet.gifts, 1)).color);
        assertEquals(26, role.values[GameServer.DIAMONDS]);
        assertEquals(26, play.game().getDiamonds());
        assertEquals(30, role.values[7]);
        assertEquals(30, play.game().player.resources.getValue(7));
        assertFalse(role.tables.getJSONObject("myStuff").has("60001"));
        assertEquals(0, play.game().vipGiftData.getCount(60001));
    }

    /**
     * Job 45, a gift at the last colour (5: GiftColor has no colour 6): the gift entry (node 31)
     * says so and opens no page; the pet's page, which made way for the evolution page, comes back
     * and takes taps again (its close, 5), and the page's pak scope is closed.
     */
    @Test
    public void aGiftAtTheLastColourOpensNoPageAndThePetPageComesBack() throws Exception {
        PetScene page = toPetPage(5, 1, 5);
        int paks = play.game().serverLogic.pakStack.size();

        play.tap(page.layout, 31);
        play.until("the message", 10, () -> "天赋已经达到最高品质。".equals(play.messageText()));
        assertEquals(null, GameStep.find(play, PetScreen.class));
        play.until("the pet page back", 10, () -> page.active && page.interactive && !page.pressed);
        assertEquals(paks, play.game().serverLogic.pakStack.size());
        play.until("the message gone", 10, () -> play.messagePanel() == null);

        play.tap(page.layout, 5);
        play.until("the pet page closed", 10, () -> GameStep.popup(play, PetScene.class) == null);
    }
}
