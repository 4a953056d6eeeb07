package app.battle3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.pet.PetPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;

import standin.server.GameServer;
import standin.server.PetCalls;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class BattleScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Opens the formation by the HUD menu's entry 17 (offered once the formation is unlocked,
     * feature 7, as its mission's reward does) and waits until its grids rest.
     */
    private BattleScreen open() throws Exception {
        Hud.unlock(7);
        Hud.menu(play, 17);
        play.until("the formation", 10, () -> {
            BattleScreen s = GameStep.find(play, BattleScreen.class);
            return s != null && s.interactive && s.enemyGrid.sprites.size() > 0
                    && s.enemyGrid.velocity == 0 && s.playerGrid.velocity == 0;
        });
        play.frames(3);
        return GameStep.find(play, BattleScreen.class);
    }

    /** Drags with the finger from the middle of one sprite to the middle of another. */
    private void drag(Sprite from, Sprite to) throws Exception {
        int fromX = Sprite.getGlobalX(from) + from.screenWidth / 2;
        int fromY = Sprite.getGlobalY(from) + from.screenHeight / 2;
        int toX = Sprite.getGlobalX(to) + to.screenWidth / 2;
        int toY = Sprite.getGlobalY(to) + to.screenHeight / 2;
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
     * Job 34: a reserve pet dragged onto the formation's open slot (the centre one at level 1)
     * takes that slot; closing the window sends the changed formation (formation/update 2011),
     * which the server keeps as the player's team.
     */
    @Test
    public void petDraggedIntoTheFormationIsSaved() throws Exception {
        play = new Play();
        play.start();
        int[] petId = new int[1];
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            petId[0] = PetCalls.givePet(r, 2, 5, play.server.now());
            // reputation: the pet's template level (1) must not exceed it
            r.values[6] = 10;
        });
        BattleScreen screen = open();
        PetUnit reserve = (PetUnit) screen.enemyGrid.sprites.get(0);
        assertEquals(petId[0], reserve.pet.petId);
        // Formation slot 4 (the only one open at level 1) is grid cell 4.
        PetPage centre = (PetPage) screen.playerGrid.sprites.get(4);
        assertEquals(1, centre.petInfo.state);

        drag(reserve, centre);
        assertEquals(2, centre.petInfo.state);
        assertEquals(petId[0], centre.petInfo.pet.petId);
        assertEquals(petId[0], play.game().pets.bag.tempBag.get(4));
        // The slot shows the pet's model as the reserve list does: animation 0, direction 2.
        play.until("the pet's model in the slot", 10,
                () -> centre.petSprite.image != centre.savedTexture && centre.petSprite.image.model.isDone());
        play.frames(2);
        assertEquals(0, centre.petSprite.image.column);
        assertEquals(2, centre.petSprite.image.frameIndex);

        play.tap(screen.battleMap, 1);
        play.until("the formation saved", 10, () -> play.server.callCount("villagecp/formation/update") == 1
                && play.idle());
        assertEquals("0,0,0,0," + petId[0] + ",0,0,0,0", role.tables.optString("myFormation"));
        play.until("the window closed", 10, () -> GameStep.find(play, BattleScreen.class) == null);
    }

    /**
     * Job 34, the reputation rule: a pet whose template level (1) is above the player's
     * reputation (0) may not go into the formation: the drop is refused with a message, the pet
     * goes back to the reserve, and closing the unchanged formation sends nothing.
     */
    @Test
    public void petAboveTheReputationIsRefusedAndNothingSent() throws Exception {
        play = new Play();
        play.start();
        int[] petId = new int[1];
        PetPlay.toWorldWith(play, r -> petId[0] = PetCalls.givePet(r, 2, 5, play.server.now()));
        BattleScreen screen = open();
        PetUnit reserve = (PetUnit) screen.enemyGrid.sprites.get(0);
        PetPage centre = (PetPage) screen.playerGrid.sprites.get(4);

        drag(reserve, centre);
        play.until("the refusal", 10, () -> "您的声望不够，不能让该宠物上阵".equals(play.messageText()));
        assertEquals(1, centre.petInfo.state);
        assertEquals(0, play.game().pets.bag.tempBag.get(4));
        assertEquals(petId[0], ((app.pet.Pet) screen.enemyGrid.dataSource.get(0)).petId);

        play.until("the message gone", 10, () -> play.messagePanel() == null);
        play.tap(screen.battleMap, 1);
        play.until("the window closed", 10, () -> GameStep.find(play, BattleScreen.class) == null);
        assertEquals(0, play.server.callCount("villagecp/formation/update"));
    }

    /**
     * Restarts the game as a reply with a drifted clock makes it (any reply: here a friend search,
     * as app.friend.search.FriendSearchScreen sends it) and waits for the world of the new login.
     */
    /**
     * Job 34: the formation the server keeps comes back with the next login (manor/index
     * "myFormation", and the pet flagged pStatusFormation): after a restart of the game the pet is
     * still in the centre slot and marked as in the formation, and the formation window shows it
     * there.
     */
    @Test
    public void savedFormationComesBackAfterARestart() throws Exception {
        play = new Play();
        play.start();
        PetPlay.toWorldWith(play, r -> {
            PetCalls.givePet(r, 2, 5, play.server.now());
            PetCalls.givePet(r, 2, 5, play.server.now());
            r.values[6] = 10;
        });
        BattleScreen screen = open();
        PetUnit reserve = (PetUnit) screen.enemyGrid.sprites.get(0);
        int[] petId = { reserve.pet.petId };
        drag(reserve, (PetPage) screen.playerGrid.sprites.get(4));
        play.tap(screen.battleMap, 1);
        play.until("the formation saved", 10, () -> play.server.callCount("villagecp/formation/update") == 1
                && play.idle() && GameStep.find(play, BattleScreen.class) == null);

        GameStep.restart(play);
        assertEquals(petId[0], play.game().pets.bag.tempBag.get(4));
        assertEquals(1, play.game().pets.bag.tempBag.countOf(petId[0]));
        for (int i = 0; i < 2; i++) {
            app.pet.Pet pet = (app.pet.Pet) play.game().pets.bag.bagPets.get(i);
            assertEquals(pet.petId == petId[0], pet.isFormation());
        }
        PetPage centre = (PetPage) open().playerGrid.sprites.get(4);
        assertEquals(2, centre.petInfo.state);
        assertEquals(petId[0], centre.petInfo.pet.petId);
        // Node 3 shows the pet's job (ZhiYe 1: column 0), as the reserve list's job icon does.
        assertEquals(0, ((app.layout.Sprite) centre.scene.nodeAt(3)).image.column);
    }
}
