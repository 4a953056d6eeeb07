package app.artifact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.artifact.Artifact;
import app.platform.Rect2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class ArtifactPageTest {

    private Play play;
    private GameServer.Role role;
    private int petId;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** The artifact page of a player with a pet, the artifact 121 and 200 crystals. */
    private VillageView openPage() throws Exception {
        return openPage(false);
    }

    /** openPage with the artifact 121 on the pet when onPet, and more artifacts of those ids. */
    private VillageView openPage(boolean onPet, int... more) throws Exception {
        play = new Play();
        play.server.setStartValue(7, 200);
        play.start();
        role = ArtifactPlay.toPage(play, 5, onPet, more);
        petId = ArtifactPlay.petId;
        return ArtifactPlay.page(play);
    }

    /** Drags with the finger from one point to another, a few frames a step. */
    private void drag(int[] from, int[] to) throws Exception {
        play.press(from[0], from[1]);
        play.frames(3);
        play.move(to[0], to[1]);
        play.frames(3);
        play.release(to[0], to[1]);
        play.frames(3);
    }

    private static int[] middle(Rect2 r) {
        return new int[] { r.x + r.width / 2, r.y + r.height / 2 };
    }

    private ForgeScreen openArtifact(VillageView page) throws Exception {
        return ArtifactPlay.openArtifact(play);
    }

    private JSONObject served() throws Exception {
        JSONArray mine = role.tables.getJSONArray("myArtifacts");
        return mine.length() == 0 ? null : mine.getJSONObject(0);
    }

    /**
     * Job 62, allocate (7301): dragging the unallocated artifact onto the pet's first slot puts it
     * on the pet; closing the page reports the move, and the server keeps it on the pet.
     */
    @Test
    public void aDraggedArtifactGoesOnThePet() throws Exception {
        VillageView page = openPage();
        Artifact artifact = (Artifact) play.game().artifactsData.forgeRecipes.get(0);
        int[] from = ArtifactPlay.middle((ArtifactPanel) page.popup.sprites.get(0));
        Rect2 slot = page.scene.boundsFor(25);
        int x = slot.x + slot.width / 2;
        int y = slot.y + slot.height / 2;
        play.press(from[0], from[1]);
        play.frames(3);
        play.move(x, y);
        play.frames(3);
        play.release(x, y);
        play.frames(3);
        assertEquals(artifact, page.slotArtifacts.get(0));
        assertEquals(petId, artifact.ownerPetId);

        play.tap(page.scene, 1);
        play.until("the allocation", 10, () -> play.idle() && play.server.callCount("villagecp/artifacts/allocate") == 1);
        assertEquals(petId, served().getInt("mypId"));
        assertEquals(1, play.game().artifactsData.countArtifactsByOwner(petId));
    }

    /**
     * Job 62, upLevel (7303): refining the level-1 artifact (sure to succeed) spends the level's
     * stone, coins and crystals, and the artifact is level 2 on the client and on the server.
     */
    @Test
    public void refiningRaisesTheLevel() throws Exception {
        VillageView page = openPage();
        ForgeScreen screen = openArtifact(page);
        int gold = role.values[GameServer.GOLD];
        assertEquals(1, screen.stoneCost);

        play.tap(screen.root, 3);
        play.until("the refined artifact", 10, () -> play.idle() && screen.artifact.getGrade() == 2);
        assertEquals(2, served().getInt("artifactsLevel"));
        assertEquals(gold - 500, role.values[GameServer.GOLD]);
        assertEquals(gold - 500, play.game().player.resources.getValue(3));
        assertEquals(180, role.values[7]);
        assertEquals(180, play.game().player.resources.getValue(7));
        assertEquals(4, role.tables.getJSONObject("myStuff").getInt("900"));
        assertEquals(4, play.game().vipGiftData.getCount(900));
    }

    /**
     * Job 62, unlock (7302): unlocking the second attribute, once confirmed, costs unlockFBPrice
     * diamonds and rolls it from the recipe's hole2 codes (JG 50055, JF 50056), the same on the
     * client and on the server.
     */
    @Test
    public void unlockingRollsTheSecondAttribute() throws Exception {
        VillageView page = openPage();
        ForgeScreen screen = openArtifact(page);
        int diamonds = role.values[GameServer.DIAMONDS];

        play.tap(screen.root, 35);
        play.tapDialog(4);
        play.until("the unlock", 10, () -> play.idle() && play.server.callCount("villagecp/artifacts/unlock") == 1);
        int b = screen.artifact.slotB;
        assertTrue(String.valueOf(b), b == 50055 || b == 50056);
        assertEquals(b, served().getInt("BId"));
        assertEquals(0, served().getInt("CId"));
        assertEquals(diamonds - 10, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds - 10, play.game().getDiamonds());
    }

    /**
     * Job 62, resolve (7304): breaking up the artifact, once confirmed, removes it and gives its
     * level's resolve in refine stones, on the client and on the server.
     */
    @Test
    public void resolvingGivesRefineStones() throws Exception {
        VillageView page = openPage();
        ForgeScreen screen = openArtifact(page);

        play.tap(screen.root, 17);
        play.tapDialog(4);
        play.until("the resolve", 10, () -> play.idle() && play.server.callCount("villagecp/artifacts/resolve") == 1);
        assertEquals(null, served());
        assertEquals(15, role.tables.getJSONObject("myStuff").getInt("900"));
        assertEquals(15, play.game().vipGiftData.getCount(900));
        assertEquals(0, play.game().artifactsData.forgeRecipes.size());
        assertNotNull(page.inventory);
        assertEquals(null, page.inventory.get(0));
    }

    /**
     * Job 62, the slots' rules: an artifact dropped on another kind's slot (122 on slot 0) or on
     * a slot the pet's level has not opened (slot 1 needs pet level 10) stays unallocated, and
     * closing the page then reports nothing.
     */
    @Test
    public void aWrongOrLockedSlotKeepsTheArtifact() throws Exception {
        VillageView page = openPage(false, 122);
        Artifact other = (Artifact) play.game().artifactsData.forgeRecipes.get(1);
        assertEquals(122, other.artifactId);
        assertTrue(page.scene.nodeAt(25).enabled);
        assertEquals(false, page.scene.nodeAt(26).enabled);

        drag(ArtifactPlay.middle((ArtifactPanel) page.popup.sprites.get(1)), middle(page.scene.boundsFor(25)));
        drag(ArtifactPlay.middle((ArtifactPanel) page.popup.sprites.get(1)), middle(page.scene.boundsFor(26)));
        assertEquals(null, page.slotArtifacts.get(0));
        assertEquals(null, page.slotArtifacts.get(1));
        assertEquals(other, page.inventory.get(1));
        assertEquals(0, other.ownerPetId);

        play.tap(page.scene, 1);
        play.until("the page to close", 10, () -> ArtifactPlay.page(play) == null && play.idle());
        assertEquals(0, play.server.callCount("villagecp/artifacts/allocate"));
        assertEquals(0, role.tables.getJSONArray("myArtifacts").getJSONObject(1).getInt("mypId"));
    }

    /**
     * Job 62, allocate (7301) the other way: the pet's artifact dragged from its slot onto an
     * empty cell comes off the pet; closing the page reports it (mypId 0) and the server keeps it
     * unallocated.
     */
    @Test
    public void anArtifactDraggedOffThePetIsUnallocated() throws Exception {
        VillageView page = openPage(true);
        Artifact artifact = (Artifact) play.game().artifactsData.forgeRecipes.get(0);
        assertEquals(artifact, page.slotArtifacts.get(0));
        assertEquals(null, page.inventory.get(0));

        drag(middle(page.scene.boundsFor(25)), ArtifactPlay.middle((ArtifactPanel) page.popup.sprites.get(0)));
        assertEquals(null, page.slotArtifacts.get(0));
        assertEquals(artifact, page.inventory.get(0));
        assertEquals(0, artifact.ownerPetId);

        play.tap(page.scene, 1);
        play.until("the allocation", 10, () -> play.idle() && play.server.callCount("villagecp/artifacts/allocate") == 1);
        assertEquals(0, served().getInt("mypId"));
        assertEquals(0, play.game().artifactsData.countArtifactsByOwner(petId));
    }

    /**
     * Job 62 from the pet's page (app/pet2/PetScene button 22): the artifact put on the pet there
     * adds its attribute (HP +10 at level 1) to the pet, which the pet's page shows once the
     * artifact page closes; the server keeps the artifact on the pet.
     */
    @Test
    public void theArtifactsAttributeShowsOnThePetsPage() throws Exception {
        play = new Play();
        play.server.setStartValue(10, 4);
        play.start();
        role = ArtifactPlay.toWorld(play, 5, false);
        petId = ArtifactPlay.petId;
        // The artifacts (feature 29) open as a finished mission's reward does it.
        app.action.Hud.unlock(29);
        app.pet2.PetScene petPage = app.pet.PetPlay.openFirstPet(play);
        int hp = petPage.pet.toMessage().getHp();
        play.tap(petPage.layout, 22);
        VillageView page = ArtifactPlay.awaitPage(play);
        assertEquals(petPage.pet, page.village);

        drag(ArtifactPlay.middle((ArtifactPanel) page.popup.sprites.get(0)), middle(page.scene.boundsFor(25)));
        play.tap(page.scene, 1);
        play.until("the allocation", 10, () -> play.idle() && play.server.callCount("villagecp/artifacts/allocate") == 1);
        play.until("the page to close", 10, () -> ArtifactPlay.page(play) == null);
        assertEquals(petId, served().getInt("mypId"));
        assertEquals(hp + 10, petPage.pet.toMessage().getHp());
        app.layout.IndexedNode panel = (app.layout.IndexedNode) petPage.layout.nodeAt(30);
        assertEquals(String.valueOf(hp + 10), ((app.layout.ButtonView) panel.getNode().findChild(37)).text.value);
    }
}
