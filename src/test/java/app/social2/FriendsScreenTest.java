package app.social2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.dialog.ListDialog;
import app.friend.request.FriendRequestScreen;
import app.GameSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class FriendsScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 83: the friend mailbox opens from the HUD, its requests tab lists the player who asked
     * to be a friend (user/friend/getMyFriendInvite 572), and accepting (acceptFriend 573) makes
     * the two friends on the server and in the client's friend list.
     */
    @Test
    public void acceptsAFriendRequestFromTheMailbox() throws Exception {
        play = new Play();
        SocialPlay.toWorld(play);
        GameServer.Role me = play.server.role(play.game().player.uid);
        GameServer.Role other = SocialPlay.addRole(play.server, "阿明");
        me.invites.add(other.uid);

        play.tap(SocialPlay.hud(play).viewTemplate, 15);
        play.until("the mailbox", 10, () -> GameStep.popup(play, FriendsScreen.class, s -> s.interactive) != null);
        FriendsScreen mailbox = GameStep.popup(play, FriendsScreen.class, s -> s.interactive);
        play.until("the mailbox's requests", 10, () -> play.idle());

        SocialPlay.tap(play, (ListDialog) mailbox.window.sprites.get(1));
        play.until("the requests tab", 10, () -> mailbox.window.selectedIndex == 1 && mailbox.searchTab != null
                && mailbox.activePanel == mailbox.searchTab);
        play.until("the request row", 10, () -> row(mailbox, other.uid) != null
                && SocialPlay.resting(mailbox.searchTab, row(mailbox, other.uid)));

        play.tap(row(mailbox, other.uid).state, 4);
        play.until("the accept reply", 10, () -> play.idle() && me.friends.contains(other.uid));

        assertTrue(other.friends.contains(me.uid));
        assertTrue(me.invites.isEmpty());
        assertNotNull(GameSession.getInstance().resources.findFriend(other.uid));
        assertEquals(1, GameSession.getInstance().resources.friends.items.size());
    }

    private static FriendRequestScreen row(FriendsScreen mailbox, int uid) {
        for (int i = 0; i < mailbox.searchTab.sprites.size(); i++) {
            Object s = mailbox.searchTab.sprites.get(i);
            if (s instanceof FriendRequestScreen && ((FriendRequestScreen) s).friendData != null
                    && ((FriendRequestScreen) s).friendData.uid == uid) {
                return (FriendRequestScreen) s;
            }
        }
        return null;
    }
}
