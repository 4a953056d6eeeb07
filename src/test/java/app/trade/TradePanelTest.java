package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.city.ManorScene;
import app.pet.PetPlay;
import app.social2.SocialPlay;
import app.state.village.IdleBehavior;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.PetCalls;
import standin.server.SocialCalls;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class TradePanelTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Taps the caravan station (at 8,9) and its ring menu's entry (item 21), which opens the trade
     * panel, and waits until the server has answered and the panel shows the state it should.
     */
    private TradePanel open(String what, Predicate<TradePanel> shows) throws Exception {
        PetPlay.ring(play, 8, 9, 21);
        play.until(what, 20, () -> play.idle() && GameStep.popup(play, TradePanel.class, s -> s.interactive) != null
                && shows.test(GameStep.popup(play, TradePanel.class, s -> s.interactive)));
        play.frames(3);
        return GameStep.popup(play, TradePanel.class, s -> s.interactive);
    }

    /**
     * Job 91: the caravan station's ring menu entry (item 21) opens the trade panel
     * (villagecp/trade/getmytrade 5500); the send button (node 4) sends the caravan out with the
     * player's two friends invited (sendtrade 5501): the server keeps it away for TradeTime and hands
     * each friend an invite, the panel closes and the station shows its caravan leaving (the
     * panel's finish handler, CityAction 16); no friend is listed as trading with it before one
     * accepts. Recalled and collected before the friends answer (paid at 1, 1000/10), one friend
     * accepting after; the next trip invites both again and both accept during it, the other's
     * first invite still open (invites last longer than a trip): it shows two friends and is paid
     * at 2 (2000/20) on both sides.
     */
    @Test
    public void sendsTheCaravanWithAFriend() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role friend = SocialPlay.addRole(play.server, "阿明");
        GameServer.Role other = SocialPlay.addRole(play.server, "阿华");
        GameServer.Role me = PetPlay.toWorldWith(play, role -> {
            PetCalls.giveBuilding(role, SocialCalls.CARAVAN_STATION, 8, 9, 1);
            role.friends.add(friend.uid);
            friend.friends.add(role.uid);
            role.friends.add(other.uid);
            other.friends.add(role.uid);
        });
        ManorScene manor = GameStep.find(play, ManorScene.class);
        assertNotNull("the world shows the caravan station", manor.getBuildingById(SocialCalls.CARAVAN_STATION));
        int overlays = manor.overlays.size();

        TradePanel panel = open("the trade panel ready to send", p -> p.userData == 0 && p.sendButton.visible);
        play.tap(panel.view, 4);
        play.until("the caravan sent", 20, () -> play.idle() && me.trade.optInt("isAward", 1) == 0
                && GameStep.popup(play, TradePanel.class, s -> s.interactive) == null
                && manor.overlays.size() > overlays);

        int now = play.server.now();
        assertTrue("away on the server", me.trade.optInt("endDate") > now);
        assertEquals("no friend has traded with it yet", "", me.trade.optString("tradeuIds"));
        assertEquals(1, friend.tradeInvites.length());
        assertEquals(me.uid, friend.tradeInvites.getJSONObject(0).optInt("fuId"));
        assertEquals(1, other.tradeInvites.length());
        assertTrue("away on the client", play.game().tradeData.waitLevel > play.game().mapHolder2.currentTime());
        assertTrue(manor.overlays.get(manor.overlays.size() - 1) instanceof IdleBehavior);
        TradePanel away = open("the caravan away", p -> p.userData == 1 && p.recallButton.visible);
        assertEquals(0, play.game().tradeData.equipBonuses.size());

        // Recalled and collected before the friend answers: paid at 1 (1000/10) on both sides.
        int gold = me.values[GameServer.GOLD];
        int reputation = me.values[6];
        int clientGold = play.game().getGold();
        int clientReputation = play.game().getReputation();
        recall(away);
        assertEquals("1000", away.coinLabel.text.toString());
        collect(away, me);
        play.closeMessage();
        // One friend accepts the collected trip's invite (still open): it counts for no later trip.
        assertEquals(0, accept(friend, me).optInt("code", -1));
        // Both friends invited for the next trip, the other's first invite still open: each accepts
        // once during it (the device drops every invite from the inviter), and counts for it.
        play.tap(away.view, 4);
        play.until("the caravan sent again", 20, () -> play.idle() && me.trade.optInt("isAward", 1) == 0
                && GameStep.popup(play, TradePanel.class) == null);
        assertEquals("both trips' invites open", 2, other.tradeInvites.length());
        assertEquals(0, accept(friend, me).optInt("code", -1));
        assertEquals(0, accept(other, me).optInt("code", -1));
        assertEquals("every invite from the inviter gone", 0, other.tradeInvites.length());
        TradePanel again = open("the second caravan away", p -> p.userData == 1 && p.recallButton.visible);
        recall(again);
        assertEquals("2", again.friendCountLabel.text.toString());
        assertEquals("获得2倍奖励", again.bonusLabel.text.toString());
        assertEquals("two friends joined it: paid at 2", "2000", again.coinLabel.text.toString());
        collect(again, me);
        assertEquals(gold + 3000, me.values[GameServer.GOLD]);
        assertEquals(reputation + 30, me.values[6]);
        assertEquals(clientGold + 3000, play.game().getGold());
        assertEquals(clientReputation + 30, play.game().getReputation());
    }

    /** Calls the caravan away back (node 17, confirmed) and waits for the panel to offer its reward. */
    private void recall(TradePanel panel) throws Exception {
        play.tap(panel.view, 17);
        play.tapDialog(4);
        play.until("the caravan recalled", 20, () -> play.idle() && panel.userData == 2);
    }

    /** Collects the returned caravan's reward (node 2) and waits until the server has paid it. */
    private void collect(TradePanel panel, GameServer.Role me) throws Exception {
        play.tap(panel.view, 2);
        play.until("the reward paid", 20, () -> play.idle() && me.trade.optInt("isAward") == 1 && panel.userData == 0);
    }

    /**
     * A friend accepts the invite of the player's caravan (villagecp/trade/accepttrade 5506). The
     * friend is another player, whose call no tap of this game sends: the stand-in answers it.
     */
    private org.json.JSONObject accept(GameServer.Role friend, GameServer.Role inviter) throws Exception {
        java.lang.reflect.Method trade = GameServer.class.getDeclaredMethod("trade", GameServer.Role.class,
                String.class, org.json.JSONObject.class);
        trade.setAccessible(true);
        synchronized (play.server) {
            return (org.json.JSONObject) trade.invoke(play.server, friend, "accepttrade",
                    new org.json.JSONObject().put("fuid", inviter.uid));
        }
    }

    /**
     * Job 91, a caravan back home: the panel opens on its reward (three times the base income:
     * two friends' multiple, caravan 162 at 150%); the collect button (node 2, gettradeaward 5503)
     * pays the coins and the reputation the client counted on both sides and the caravan is
     * ready to go again, after a re-login too (refresh count 0, caravan 161, multiple 0); the
     * giant caravan's refresh is counted on neither side.
     */
    @Test
    public void collectsTheReturnedCaravan() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role me = PetPlay.toWorldWith(play, role -> {
            PetCalls.giveBuilding(role, SocialCalls.CARAVAN_STATION, 8, 9, 1);
            try {
                role.trade.put("endDate", play.server.now() - 60).put("isAward", 0).put("tradeTimes", 2)
                        .put("NPCId", 162).put("refreshNPCTimes", 1);
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        });
        int gold = me.values[GameServer.GOLD];
        int reputation = me.values[6];
        int clientGold = play.game().getGold();
        int clientReputation = play.game().getReputation();

        TradePanel panel = open("the caravan's reward", p -> p.userData == 2 && p.collectButton.visible);
        assertEquals("3000", panel.coinLabel.text.toString());
        assertEquals("30", panel.reputationLabel.text.toString());
        collect(panel, me);

        assertEquals(gold + 3000, me.values[GameServer.GOLD]);
        assertEquals(reputation + 30, me.values[6]);
        assertEquals(clientGold + 3000, play.game().getGold());
        assertEquals(clientReputation + 30, play.game().getReputation());
        assertEquals(1, play.game().tradeData.stage);
        assertTrue("ready to send again", panel.sendButton.visible);

        // After a re-login the refresh costs FBPrice 2 and the caravan is 161, as the client set them at the collect.
        // VIP 0 may send the giant caravan (VipPrivilege buyNPCTrade, read at the login).
        play.server.seed().getJSONArray("VipPrivilege").getJSONObject(0).put("buyNPCTrade", true);
        GameStep.relogin(play);
        TradePanel again = open("the caravan ready again", p -> p.userData == 0 && p.sendButton.visible);
        play.tap(again.view, 21);
        play.until("the refresh's price", 10, () -> play.dialogText() != null);
        assertTrue(play.dialogText(), play.dialogText().startsWith("花费2钻石"));
        play.tapDialog(6);
        play.until("the question closed", 10, () -> play.dialogBox() == null && again.interactive);
        assertEquals(161, play.game().tradeData.levelBase);
        assertEquals(161, me.trade.optInt("NPCId"));
        // A trip no friend joined, recalled: paid at 1 (1000/10) on both sides.
        play.tap(again.view, 4);
        play.until("the caravan sent again", 20, () -> play.idle() && me.trade.optInt("isAward", 1) == 0
                && GameStep.popup(play, TradePanel.class) == null);
        assertEquals("no friend traded with it (the client's multiple 0)", 0, me.trade.optInt("tradeTimes"));
        TradePanel away = open("the caravan away", p -> p.userData == 1 && p.recallButton.visible);
        recall(away);
        assertEquals("1000", away.coinLabel.text.toString());
        collect(away, me);
        assertEquals(gold + 4000, me.values[GameServer.GOLD]);
        assertEquals(reputation + 40, me.values[6]);
        assertEquals(clientGold + 4000, play.game().getGold());
        assertEquals(clientReputation + 40, play.game().getReputation());
        // The giant caravan (node 20, confirmed) is not a counted refresh on either side.
        play.closeMessage();
        assertTrue("the giant caravan offered", away.view.nodeAt(20).visible);
        play.tap(away.view, 20);
        play.tapDialog(4);
        play.until("the giant caravan", 10, () -> play.idle() && me.trade.optInt("NPCId") == 165);
        assertEquals(play.game().tradeData.exp, me.trade.optInt("refreshNPCTimes"));
    }

    /**
     * Job 91, recalled early: a caravan still away (3000 s left) is called back at once for
     * diamonds (recall button 17, confirmed: villagecp/trade/clearcd 5505): client and server
     * charge the same SpeedUp 'trade' price, the server ends the trip and the panel offers the
     * reward.
     */
    @Test
    public void recallsTheCaravanForDiamonds() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role me = PetPlay.toWorldWith(play, role -> {
            PetCalls.giveBuilding(role, SocialCalls.CARAVAN_STATION, 8, 9, 1);
            try {
                role.trade.put("endDate", play.server.now() + 3000).put("isAward", 0).put("tradeTimes", 1);
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        });
        int diamonds = me.values[GameServer.DIAMONDS];

        TradePanel panel = open("the caravan away", p -> p.userData == 1 && p.recallButton.visible);
        play.tap(panel.view, 17);
        play.tapDialog(4);
        play.until("the caravan recalled", 20, () -> play.idle() && me.trade.optInt("endDate") <= play.server.now()
                && panel.userData == 2);

        int paid = diamonds - me.values[GameServer.DIAMONDS];
        assertEquals(5, paid);
        assertEquals(diamonds - paid, play.game().getDiamonds());
        assertTrue("the reward offered", panel.collectButton.visible);
    }
}
