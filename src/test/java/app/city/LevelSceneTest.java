package app.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import app.pet.Pet;
import app.pet.PetPlay;
import app.player.PlayerEntry;
import app.social2.SocialPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.PetCalls;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class LevelSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 40, visiting a friend: the world opened for a friend (as the friend menu's visit does:
     * the friend as playerHolder.player, kind 4) asks for the friend's manor (manor/index/friend
     * 1029) and shows the friend's player and pets as the server keeps them; the player's own bag
     * stays as it was.
     */
    @Test
    public void visitShowsTheFriendsManorAsTheServerKeepsIt() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(10, 4);
        PetPlay.toWorldWithPets(play, 1, 1);
        GameServer.Role friend = SocialPlay.addRole(play.server, "阿强");
        int friendPet;
        synchronized (play.server) {
            friendPet = PetCalls.givePet(friend, 3, 5, play.server.now());
        }
        SocialPlay.befriend(play, friend);
        PlayerEntry entry = app.GameSession.getInstance().resources.findFriend(friend.uid);
        assertNotNull(entry);

        // The friend menu (f/friend/FriendMenuHandler) hangs off a visited world's HUD, not off
        // the player's own: its visit's work is run here.
        GameStep.run(play, () -> {
            play.game().playerHolder.player = entry;
            play.game().saveBase.createScene(4, 1, false);
        });
        play.until("the friend's manor", 20, () -> play.idle() && play.game().playerHolder.pets.size() > 0);

        Pet shown = play.game().playerHolder.getPet(friendPet);
        assertNotNull(shown);
        assertEquals(3, shown.template.id);
        assertEquals(5, shown.getLevel());
        ManorScene manor = GameStep.find(play, ManorScene.class);
        assertSame(entry, manor.mapData);
        assertEquals(1, play.game().pets.bag.getPetCount());
    }
}
