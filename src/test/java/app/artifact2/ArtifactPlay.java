package app.artifact2;

import static org.junit.Assert.assertEquals;

import app.forge.ForgeScene;
import app.pet.PetPlay;

import org.json.JSONObject;

import sprite.Sprite;
import standin.server.ArtifactCalls;
import standin.server.BuildingCalls;
import standin.server.GameServer;
import standin.server.PetCalls;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

/** Test helper of the job 62 artifact tests: a player with an artifact, on its page. */
public final class ArtifactPlay {

    private ArtifactPlay() {
    }

    /** The player's pet (its myPetId), set by toPage. */
    public static int petId;

    /**
     * Plays to the world with a new player who has a level-1 pet, the artifact 121 (level 1, its
     * first attribute HP, myArtifactsId 7001) unallocated and 5 refine stones (stuff 900), and
     * opens the artifact page by the forge's button 24. Returns the player's role.
     */
    public static GameServer.Role toPage(Play play) throws Exception {
        return toPage(play, 5, false);
    }

    /**
     * The world of toPage's player with that many refine stones, the artifact 121 on the pet when
     * onPet, and more unallocated artifacts (level 1, first attribute FG 50053) of the given ids
     * (myArtifactsId 7002 ...), and the forge building at 8,9; the page not opened.
     */
    public static GameServer.Role toWorld(Play play, int stones, boolean onPet, int... more) throws Exception {
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            PetCalls.giveBuilding(r, BuildingCalls.FORGE, 8, 9, 1);
            petId = PetCalls.givePet(r, 1, 1, play.server.now());
            ArtifactCalls.give(r, 121, 7001, 1, 50057);
            for (int i = 0; i < more.length; i++) {
                ArtifactCalls.give(r, more[i], 7002 + i, 1, 50053);
            }
            try {
                if (onPet) {
                    r.tables.getJSONArray("myArtifacts").getJSONObject(0).put("mypId", petId);
                }
                r.tables.put("myStuff", new JSONObject().put("900", stones));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(1 + more.length, play.game().artifactsData.forgeRecipes.size());
        return role;
    }

    /** toPage with toWorld's player. */
    public static GameServer.Role toPage(Play play, int stones, boolean onPet, int... more) throws Exception {
        GameServer.Role role = toWorld(play, stones, onPet, more);
        play.tap(openForge(play).page2, 24);
        awaitPage(play);
        return role;
    }

    /**
     * Taps the forge building (at 8,9, as toWorld gives it) and its ring menu's entry (29), which
     * opens the forge (app.forge.ForgeScene); returns it once it takes taps.
     */
    public static ForgeScene openForge(Play play) throws Exception {
        PetPlay.ring(play, 8, 9, 29);
        play.until("the forge", 10, () -> GameStep.find(play, ForgeScene.class, s -> s.interactive) != null);
        return GameStep.find(play, ForgeScene.class);
    }

    /** Waits for the artifact page that is opening to take taps, its cells shown and still. */
    public static VillageView awaitPage(Play play) throws Exception {
        play.until("the artifact page", 10, () -> GameStep.find(play, VillageView.class) != null);
        VillageView page = GameStep.find(play, VillageView.class);
        play.until("the page to take taps", 10, () -> page.interactive);
        play.until("the cells", 10, () -> page.popup.sprites.size() > 0);
        // A cell shows its artifact (onShown) on its first step after it became active.
        play.until("the cells to show their artifacts", 10, () -> {
            for (int i = 0; i < page.popup.sprites.size(); i++) {
                if (((ArtifactPanel) page.popup.sprites.get(i)).selectedNode == null) {
                    return false;
                }
            }
            return true;
        });
        ArtifactPanel cell = (ArtifactPanel) page.popup.sprites.get(0);
        int[] last = { -1 };
        play.until("the cells to stand still", 10, () -> {
            int y = Sprite.getGlobalY(cell);
            boolean still = y == last[0];
            last[0] = y;
            return still;
        });
        return page;
    }

    /** The artifact page that is open. */
    public static VillageView page(Play play) {
        return GameStep.find(play, VillageView.class);
    }

    /** The middle of a sprite, in the game's logical units. */
    public static int[] middle(Sprite s) {
        return new int[] { Sprite.getGlobalX(s) + s.screenWidth / 2, Sprite.getGlobalY(s) + s.screenHeight / 2 };
    }

    /** Taps the page's first unallocated artifact, which opens it (app.artifact2.ForgeScreen). */
    public static ForgeScreen openArtifact(Play play) throws Exception {
        int[] at = middle((ArtifactPanel) page(play).popup.sprites.get(0));
        play.tap(at[0], at[1]);
        play.until("the artifact", 10, () -> {
            ForgeScreen screen = GameStep.find(play, ForgeScreen.class);
            return screen != null && screen.interactive;
        });
        return GameStep.find(play, ForgeScreen.class);
    }
}
