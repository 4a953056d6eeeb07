/*
 * Runs one message exchange with a friend against the game server that Play hosts. A mutual friend
 * role sends a message, and the test opens the mailbox from the HUD and taps that friend's thread.
 * It then reads the message in the chat, types an answer and checks that the server kept it.
 * thread finds a friend's row among the chat tab's sprites by friend id.
 */
package app.profile.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.social.friends.FriendEntry;
import app.social.friends.VisitRequest;
import app.social2.FriendsScreen;
import app.social2.SocialPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        // play stays null if a test fails before creating it, so only a started game is stopped.
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 86: a friend's new message shows as a thread in the mailbox (pm/usernewpm 3522); its
     * chat shows the message (pm/newpm 3523), and the answer typed there is sent (pm/send 3524)
     * and kept by the server for the friend.
     */
    @Test
    public void readsAndAnswersAFriendsMessage() throws Exception {
        play = new Play();
        SocialPlay.toWorld(play);
        GameServer.Role me = play.server.role(play.game().player.uid);
        GameServer.Role other = SocialPlay.addRole(play.server, "阿明");
        // Both friend lists get the other uid, so the friendship holds on each side before the
        // message is sent.
        me.friends.add(other.uid);
        other.friends.add(me.uid);
        SocialPlay.sendMessage(play.server, other.uid, me.uid, "你好");

        play.tap(SocialPlay.hud(play).viewTemplate, 15);
        play.until("the mailbox", 10, () -> GameStep.popup(play, FriendsScreen.class, s -> s.interactive) != null);
        FriendsScreen mailbox = GameStep.popup(play, FriendsScreen.class, s -> s.interactive);
        // The row is tapped only once it is both found and resting in the chat tab, since a tap on
        // a row that is still moving may miss it.
        play.until("the thread row", 10, () -> thread(mailbox, other.uid) != null
                && SocialPlay.resting(mailbox.chatTab, thread(mailbox, other.uid)));
        play.frames(3);

        SocialPlay.tap(play, thread(mailbox, other.uid));
        play.until("the chat", 10, () -> GameStep.popup(play, ChatScreen.class, s -> s.interactive) != null);
        ChatScreen chat = GameStep.popup(play, ChatScreen.class, s -> s.interactive);
        play.until("the friend's message", 10, () -> chat.conversation.pendingSort.pending.size() == 1);
        assertEquals("你好", ((VisitRequest) chat.conversation.pendingSort.pending.get(0)).message.toString());

        play.tap(chat.canvas, 3);
        SocialPlay.type(play, "收到");
        // The answer becomes the second pending entry; waiting for idle and for its state to reach
        // 1 lets the send reach the server before the loop below reads it.
        play.until("the answer to be sent", 10, () -> play.idle() && chat.conversation.pendingSort.pending.size() == 2
                && ((VisitRequest) chat.conversation.pendingSort.pending.get(1)).state == 1);

        boolean kept = false;
        for (GameServer.Message m : play.server.messages()) {
            // Using |= keeps kept true once any message matches sender, receiver and text; the
            // loop never exits early.
            kept |= m.from == me.uid && m.to == other.uid && m.text.equals("收到");
        }
        assertTrue("the server keeps the answer", kept);
    }

    private static ProfileLoadScreen thread(FriendsScreen mailbox, int uid) {
        // Returns null while the chat tab is not built, so the until conditions keep polling
        // instead of failing.
        if (mailbox.chatTab == null) {
            return null;
        }
        for (int i = 0; i < mailbox.chatTab.sprites.size(); i++) {
            Object s = mailbox.chatTab.sprites.get(i);
            if (s instanceof ProfileLoadScreen && ((ProfileLoadScreen) s).profile != null
                    && ((ProfileLoadScreen) s).profile.friendId == uid) {
                return (ProfileLoadScreen) s;
            }
        }
        return null;
    }
}
