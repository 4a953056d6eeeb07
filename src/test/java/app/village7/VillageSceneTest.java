package app.village7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.pet.Pet;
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
public class VillageSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** Opens the pet bag (HUD entry 14), taps its first pet, and on the pet's page training (2). */
    private VillageScene openTraining() throws Exception {
        app.pet2.PetScene petPage = PetPlay.openFirstPet(play);
        int scopes = play.game().serverLogic.pakStack.size();
        play.tap(petPage.layout, 2);
        play.until("the training page", 10, () -> GameStep.popup(play, VillageScene.class) != null);
        play.frames(8);
        // The training page's own pak scope stands over the pet page's, which it leaves in place.
        assertEquals(scopes + 1, play.game().serverLogic.pakStack.size());
        return GameStep.popup(play, VillageScene.class);
    }

    /**
     * Job 46: a gold training costs its price (user/expend 6010, paid on the server), shows the
     * new stats, and keeping them (pettrain/save 6011) makes the server keep the pet's stats the
     * client shows.
     */
    @Test
    public void trainingIsPaidAndItsResultKept() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(10, 4);
        GameServer.Role role = PetPlay.toWorldWithPets(play, 1, 20);
        // Training is a feature the missions unlock (FeatureReward 1).
        Hud.unlock(1);
        int petId = role.pets.keySet().iterator().next();
        int gold = role.values[GameServer.GOLD];

        VillageScene training = openTraining();
        Pet pet = training.session;
        play.tap(training.layout, 4);
        play.tap(training.layout, 20);
        play.until("the training result", 10, () -> play.idle() && training.trainBtn1.visible);
        int paid = gold - play.game().getGold();
        assertTrue("the training was paid", paid >= 400);
        assertEquals(gold - paid, role.values[GameServer.GOLD]);

        play.tap(training.layout, 2);
        play.until("the kept result", 10, () -> play.idle() && role.tables.has("petExtra"));
        JSONObject kept = PetCalls.extra(role, petId);
        assertEquals(pet.getWuLi(), kept.getInt("WuLi"));
        assertEquals(pet.getJueJi(), kept.getInt("JueJi"));
        assertEquals(pet.getFaShu(), kept.getInt("FaShu"));
    }

    /**
     * Job 46: keeping a training adds the change it showed to each stat the pet had (20 here), on
     * the client and on the server.
     */
    @Test
    public void keptTrainingAddsTheShownChange() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(10, 4);
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            int id = PetCalls.givePet(r, 1, 20, play.server.now());
            try {
                PetCalls.extra(r, id).put("WuLi", 20).put("JueJi", 20).put("FaShu", 20);
            } catch (org.json.JSONException e) {
                throw new RuntimeException(e);
            }
        });
        Hud.unlock(1);
        int petId = role.pets.keySet().iterator().next();

        VillageScene training = openTraining();
        Pet pet = training.session;
        assertEquals(20, pet.getWuLi());
        play.tap(training.layout, 4);
        play.tap(training.layout, 20);
        play.until("the training result", 10, () -> play.idle() && training.trainBtn1.visible);
        int wuLi = training.trainTable.getValue(0);
        int jueJi = training.trainTable.getValue(1);
        int faShu = training.trainTable.getValue(2);

        play.tap(training.layout, 2);
        play.until("the kept result", 10, () -> play.idle());
        assertEquals(20 + wuLi, pet.getWuLi());
        assertEquals(20 + jueJi, pet.getJueJi());
        assertEquals(20 + faShu, pet.getFaShu());
        JSONObject kept = PetCalls.extra(role, petId);
        assertEquals(20 + wuLi, kept.getInt("WuLi"));
        assertEquals(20 + jueJi, kept.getInt("JueJi"));
        assertEquals(20 + faShu, kept.getInt("FaShu"));
    }
}
