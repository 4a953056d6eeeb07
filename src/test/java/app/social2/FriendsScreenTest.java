package app.social2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.dialog.ListDialog;
import app.friend.request.FriendRequestScreen;
import app.GameSession;

import f.ak.shop.ShopScreen;
import f.ak.shop.ShoppingLogScreen;

import java.util.TimeZone;

import org.json.JSONObject;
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

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void stop() throws Exception {
        TimeZone.setDefault(zone);
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 83: the friend mailbox opens from the HUD, its requests tab lists the player who asked
     * to be a friend (user/friend/getMyFriendInvite 572), and accepting (acceptFriend 573) makes
     * the two friends on the server and in the client's friend list. A tab shows its count marker
     * (layout ui22's dot 1 and count 3) only where the screen sets a count: the messages tab's
     * unread sender, the system notices tab's two new notices (pm/newpm 3525, fetched for the
     * sender 0), none on the search and spending log tabs, which never get one.
     */
    @Test
    public void acceptsAFriendRequestFromTheMailbox() throws Exception {
        play = new Play();
        SocialPlay.toWorld(play);
        GameServer.Role me = play.server.role(play.game().player.uid);
        GameServer.Role other = SocialPlay.addRole(play.server, "阿明");
        me.invites.add(other.uid);
        SocialPlay.sendMessage(play.server, other.uid, me.uid, "你好");
        SocialPlay.sendMessage(play.server, 0, me.uid, "系统维护通知");
        SocialPlay.sendMessage(play.server, 0, me.uid, "活动开始了");

        play.tap(SocialPlay.hud(play).viewTemplate, 15);
        play.until("the mailbox", 10, () -> GameStep.popup(play, FriendsScreen.class, s -> s.interactive) != null);
        FriendsScreen mailbox = GameStep.popup(play, FriendsScreen.class, s -> s.interactive);
        play.until("the mailbox's requests", 10, () -> play.idle());
        play.until("the unread sender's count", 10, () -> marker(mailbox, 0) != null);
        assertEquals("1", marker(mailbox, 0));
        play.until("the notices' count", 10, () -> marker(mailbox, 3) != null);
        assertEquals("2", marker(mailbox, 3));
        assertNull(marker(mailbox, 2));
        assertNull(marker(mailbox, 4));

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

    /**
     * Job 83, the spending log (the mailbox's tab 4, villagecp/shopping/getMyShoppingLog 6418):
     * on a device in UTC at 20:00 on 15 January, the day's log is headed by the device's day
     * ("2013 1-15 ", ShoppingLogScreen.formatDate) and an entry made at 09:00 that day shows its
     * time in the same zone, on that day's page (its days cut in the device's zone, not UTC+8's).
     */
    @Test
    public void spendingLogTimesReadTheDevicesZone() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        int evening = 1358208000 + 20 * 3600;
        play = new Play();
        play.server.setClockOffset(evening - System.currentTimeMillis() / 1000);
        SocialPlay.toWorld(play);
        GameServer.Role me = play.server.role(play.game().player.uid);
        synchronized (play.server) {
            me.table("shoppingLog").put(new JSONObject().put("dateline", 1358208000 + 9 * 3600).put("tradeFBAMT", -30)
                    .put("shopDesc", "购买背包").put("FBbalance", 70));
        }

        play.tap(SocialPlay.hud(play).viewTemplate, 15);
        play.until("the mailbox", 10, () -> GameStep.popup(play, FriendsScreen.class, s -> s.interactive) != null);
        FriendsScreen mailbox = GameStep.popup(play, FriendsScreen.class, s -> s.interactive);
        play.until("the mailbox's messages", 10, () -> play.idle());
        SocialPlay.tap(play, (ListDialog) mailbox.window.sprites.get(4));
        play.until("the day's log", 10, () -> play.idle() && mailbox.recordTab != null
                && mailbox.activePanel == mailbox.recordTab && entry(mailbox.recordTab) != null);

        assertEquals("2013 1-15 ", mailbox.recordTab.infoLabel.text.toString());
        assertEquals("2013-01-15 09:00　购买背包消耗30钻石，剩余70钻石。", entry(mailbox.recordTab));
    }

    /** The count a tab's marker shows, or null while the marker (dot and count) is hidden. */
    private static String marker(FriendsScreen mailbox, int tab) {
        ListDialog t = (ListDialog) mailbox.window.sprites.get(tab);
        boolean dot = t.layer.nodeAt(1).visible;
        app.layout.ButtonView count = (app.layout.ButtonView) t.layer.nodeAt(3);
        assertEquals(dot, count.visible);
        return dot ? count.text.toString() : null;
    }

    /** The text of the log's first row once it is shown, or null. */
    private static String entry(ShoppingLogScreen log) {
        for (int i = 0; i < log.listener.sprites.size(); i++) {
            Object s = log.listener.sprites.get(i);
            if (s instanceof ShopScreen && ((ShopScreen) s).status != 0) {
                return ((app.layout.GameLayer) ((ShopScreen) s).canvas.nodeAt(2)).text.toString();
            }
        }
        return null;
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
