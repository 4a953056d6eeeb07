package app.forge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.artifact.Artifact;
import app.artifact2.ArtifactPlay;
import app.pet.PetPlay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.BuildingCalls;
import standin.server.GameServer;
import standin.server.PetCalls;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class ForgeSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 62: the forge (the forge building's ring entry opens app.forge.ForgeScene): forging the
     * first recipe with the materials in the bag spends them and its coins, and the new artifact is
     * the player's on the client and on the server (villagecp/artifacts/forge).
     */
    @Test
    public void forgingSpendsMaterialsAndKeepsTheArtifact() throws Exception {
        play = new Play();
        // A stuff bag of 20 slots (PlayerEntry value 17).
        play.server.setStartValue(17, 20);
        play.start();
        // The player has the forge building and the first recipe's materials.
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            PetCalls.giveBuilding(r, BuildingCalls.FORGE, 8, 9, 1);
            try {
                r.tables.put("myStuff", new JSONObject().put("2001", 3).put("2002", 2));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(3, play.game().vipGiftData.getCount(2001));
        int gold = role.values[GameServer.GOLD];

        ForgeScene scene = ArtifactPlay.openForge(play);
        assertEquals(121, scene.recipe.recipeId);
        play.tap(scene.page2, 3);
        play.until("the forge reply", 10, () -> play.game().artifactsData.forgeRecipes.size() == 1);

        JSONArray mine = role.tables.getJSONArray("myArtifacts");
        assertEquals(1, mine.length());
        assertEquals(121, mine.getJSONObject(0).getInt("artifactsId"));
        assertEquals(gold - 500, role.values[GameServer.GOLD]);
        assertFalse(role.tables.getJSONObject("myStuff").has("2001"));
        assertFalse(role.tables.getJSONObject("myStuff").has("2002"));
        Artifact made = (Artifact) play.game().artifactsData.forgeRecipes.get(0);
        assertEquals(121, made.artifactId);
        assertEquals(mine.getJSONObject(0).getInt("AId"), made.slotA);
        assertEquals(gold - 500, play.game().player.resources.getValue(3));
        assertEquals(0, play.game().vipGiftData.getCount(2001));
    }

    /**
     * Job 62: forging without the recipe's materials is refused on the client: nothing is spent
     * and nothing is sent.
     */
    @Test
    public void forgingWithoutMaterialsIsRefused() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> PetCalls.giveBuilding(r, BuildingCalls.FORGE, 8, 9, 1));
        int gold = role.values[GameServer.GOLD];
        ForgeScene scene = ArtifactPlay.openForge(play);
        assertFalse(scene.hasMaterials);

        play.tap(scene.page2, 3);
        play.until("the refusal", 10, () -> play.messageText() != null);
        play.until("the requests", 10, play::idle);

        assertEquals("材料不足。", play.messageText());
        assertFalse(role.tables.has("myArtifacts"));
        assertEquals(gold, role.values[GameServer.GOLD]);
        assertEquals(gold, play.game().player.resources.getValue(3));
        assertEquals(0, play.game().artifactsData.forgeRecipes.size());
    }
}
