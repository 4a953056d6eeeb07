package app.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.city.LevelSceneTest;
import app.dialog.DialogBox;
import app.friend.search.FriendListScreen;
import app.friend.search.FriendSearchScreen;
import app.invite.UserListScene;
import app.social2.SocialPlay;

import game.view.PlayScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;

import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class FriendsScreenTest {

    /**
     * Set by each test so that stop() can end it; it stays null if a test fails before creating
     * it.
     */
    private Play play;

    @After
    public void stop() throws Exception {
        // The null check lets a test that failed before creating its Play still finish cleanly.
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 84: on a visit, the friends list (the visit HUD's button 14) ends with the "add
     * friends" card, which opens the user list (app/invite/UserListScene); its search finds a
     * player by name (user/friend/search 517) and the invite (inviteFriend 571) reaches that
     * player on the server.
     */
    @Test
    public void invitesAPlayerFoundByName() throws Exception {
        play = new Play();
        SocialPlay.toWorld(play);
        GameServer.Role me = play.server.role(play.game().player.uid);
        GameServer.Role friend = SocialPlay.addRole(play.server, "阿明");
        GameServer.Role stranger = SocialPlay.addRole(play.server, "阿强");
        SocialPlay.befriend(play, friend);

        FriendListScreen found = findByName(play, openFriendsList(play, friend), "阿强", stranger.uid);
        play.tap(found.state, 4);
        play.until("the invite question", 10, () -> GameStep.popup(play, DialogBox.class, s -> s.interactive) != null);
        DialogBox ask = GameStep.popup(play, DialogBox.class, s -> s.interactive);
        play.until("the question to take taps", 10, () -> ask.interactive);
        play.tap(ask.panel, 4);
        // idle() makes sure the invite request has finished before the server role is read.
        play.until("the invite", 10, () -> play.idle() && stranger.invites.contains(me.uid));

        // Sending an invite alone must not put the stranger on the inviter's friend list.
        assertTrue(!me.friends.contains(stranger.uid));
    }

    /**
     * Job 84, a full friend list (the server's limit 1, FriendsSeed MaxNum, reached): the found
     * player's add button is refused on the client with the limit's message; no invite is asked
     * or sent.
     */
    @Test
    public void fullFriendListRefusesTheInvite() throws Exception {
        play = new Play();
        play.start();
        // The limit is set before the player reaches the world, so the client already knows it
        // when the add button is tapped.
        play.server.setMaxFriends(1);
        play.toWorld();
        GameServer.Role me = play.server.role(play.game().player.uid);
        GameServer.Role friend = SocialPlay.addRole(play.server, "阿明");
        GameServer.Role stranger = SocialPlay.addRole(play.server, "阿强");
        // With the limit at 1, this single friend fills the list, which is why the later add is
        // refused.
        SocialPlay.befriend(play, friend);

        FriendListScreen found = findByName(play, openFriendsList(play, friend), "阿强", stranger.uid);
        play.tap(found.state, 4);
        // The expected message carries the limit's value, 1.
        play.until("the refusal", 10, () -> "好友数量不能超过1。".equals(play.messageText()));

        // These ten frames give a dialog time to appear, so the null check below cannot pass
        // merely because it ran too early.
        play.frames(10);
        assertTrue("no invite question", GameStep.popup(play, DialogBox.class, s -> s.interactive) == null);
        assertEquals(0, play.server.callCount("user/friend/inviteFriend"));
        assertTrue(!stranger.invites.contains(me.uid));
    }

    /**
     * From the friends list's "add friends" card: the user list's search tab, the name typed and
     * searched (517); returns the found player's row once it stands still.
     */
    static FriendListScreen findByName(Play play, FriendsScreen list, String name, int uid) throws Exception {
        SocialPlay.tap(play, addCard(list));
        play.until("the user list", 10, () -> GameStep.popup(play, UserListScene.class, s -> s.interactive) != null);
        UserListScene users = GameStep.popup(play, UserListScene.class, s -> s.interactive);
        // The user list has two source tabs, and the second opens the search. The wait lasts until
        // that tab stops moving, so the tap lands on it.
        play.until("the user sources", 10, () -> users.source.sprites.size() == 2
                && SocialPlay.resting(users.source, (app.dialog.GridItem) users.source.sprites.get(1)));
        SocialPlay.tap(play, (Sprite) users.source.sprites.get(1));
        play.until("the search", 10, () -> users.searchList != null && users.current == users.searchList);
        FriendSearchScreen search = users.searchList;
        play.frames(3);
        // Button 2 focuses the name field and button 1 runs the search. The typed text is checked
        // before searching so that the request carries the whole name.
        play.tap(search.state, 2);
        SocialPlay.type(play, name);
        play.until("the typed name", 10, () -> search.buttons.image.toString().equals(name));
        play.tap(search.state, 1);
        // The found row must also stand still, so that the caller's tap on its button hits it.
        play.until("the search result", 10, () -> play.idle() && result(search, uid) != null
                && SocialPlay.resting(search.dialog, result(search, uid)));
        play.frames(3);
        return result(search, uid);
    }

    /** Visits the friend (LevelSceneTest.visit) and opens the visit HUD's friends list (button 14). */
    static FriendsScreen openFriendsList(Play play, GameServer.Role friend) throws Exception {
        LevelSceneTest.visit(play, friend);
        // An empty scenes() child list means no popup covers the visit HUD when button 14 is
        // tapped.
        play.until("the visit's HUD", 30, () -> play.idle() && GameStep.find(play.scenes(), PlayScene.class) != null
                && play.current().interactive && play.scenes().children.size() == 0);
        PlayScene hud = GameStep.find(play.scenes(), PlayScene.class);
        play.frames(3);
        play.tap(hud.renderer, 14);
        play.until("the friends list", 10, () -> hud.subScene != null && hud.subScene.friendsList != null
                && addCard(hud.subScene) != null && SocialPlay.resting(hud.subScene.friendsList, addCard(hud.subScene)));
        return hud.subScene;
    }

    /**
     * The add card is the LoginDaysScreen whose pageModel is null. The method returns null until
     * the list holds one, and callers poll it with until.
     */
    static LoginDaysScreen addCard(FriendsScreen list) {
        for (int i = 0; i < list.friendsList.sprites.size(); i++) {
            Object s = list.friendsList.sprites.get(i);
            if (s instanceof LoginDaysScreen && ((LoginDaysScreen) s).pageModel == null) {
                return (LoginDaysScreen) s;
            }
        }
        return null;
    }

    /**
     * The row is matched by uid rather than by name, so a player with the same name cannot be
     * picked. It returns null until the search reply fills the list.
     */
    static FriendListScreen result(FriendSearchScreen search, int uid) {
        for (int i = 0; i < search.dialog.sprites.size(); i++) {
            Object s = search.dialog.sprites.get(i);
            if (s instanceof FriendListScreen && ((FriendListScreen) s).friendData != null
                    && ((FriendListScreen) s).friendData.uid == uid) {
                return (FriendListScreen) s;
            }
        }
        return null;
    }
}
