package app.escort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.escort.action.EscortMenu;
import app.escort.dialog.EscortDialog;
import app.layout.ButtonView;
import app.layout.GameLayer;
import game.escort.EscortScene;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class EscortDialogTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** The road's button 7 opens the escort menu; waits until it takes taps. */
    private EscortMenu openMenu(EscortScene road) throws Exception {
        play.tap(road.escortWindow, 7);
        play.until("the escort menu", 10, () -> {
            EscortMenu menu = GameStep.find(play, EscortMenu.class);
            return menu != null && menu.interactive;
        });
        return GameStep.find(play, EscortMenu.class);
    }

    /**
     * Opens the escort road by the HUD's entry 12 (kind 8), offered once escorts are unlocked
     * (feature 20, as their mission's reward does), and waits for it to take taps.
     */
    private EscortScene openRoad() throws Exception {
        Hud.unlock(20);
        Hud.open(play, 12);
        play.until("the escort road", 30, () -> {
            EscortScene road = GameStep.find(play, EscortScene.class);
            return road != null && road.interactive && road.userData == 1 && road.stopButton.visible;
        });
        return GameStep.find(play, EscortScene.class);
    }

    /**
     * Job 75: when the player's escort has arrived, the escort road opens its end dialog, which
     * shows what the robbers left (escort/getMyEscort 6609); collecting it
     * (escort/finishEscort 6606) pays those remnants on the server and the client.
     */
    @Test
    public void collectingAnArrivedEscortPaysTheRemnants() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.roles().get(0);
        role.tables.put("myEscort", new JSONObject().put("NPCId", 1).put("money", 2000).put("reputation", 20)
                .put("moneyRemnant", 1500).put("reputationRemnant", 15).put("escortDateline", play.server.now() - 10)
                .put("robedTimes", 1).put("escortTimes", 1).put("robTimes", 0).put("refreshNPCTimes", 0)
                .put("robDateline", 0));
        int gold = role.values[GameServer.GOLD];
        int clientGold = play.game().getGold();
        // The client learns of its escort on the escort road (the HUD's entry 12; the escort is
        // kept after the manor load, which would carry it), where an escort that has arrived
        // opens its end dialog by itself (game/escort/EscortSprite). The HUD's entry 13 opens the
        // same dialog only for an escort known to have arrived.
        openRoad();
        play.until("the escort's end", 10, () -> GameStep.find(play, EscortDialog.class) != null);
        EscortDialog dialog = GameStep.find(play, EscortDialog.class);
        play.until("the escort's remnants", 10, () -> dialog.interactive
                && ((GameLayer) dialog.panel.nodeAt(1)).text.value.contains("1500"));
        assertEquals("运镖归来|获得金币1500|获得声望15", ((GameLayer) dialog.panel.nodeAt(1)).text.value);
        play.tap(dialog.panel, 3);
        play.until("the server to pay", 10, () -> role.values[GameServer.GOLD] == gold + 1500);
        play.until("the client to be paid", 10, () -> play.game().getGold() == clientGold + 1500);
        assertEquals(0, role.tables.getJSONObject("myEscort").getInt("money"));
    }

    /**
     * Job 75: the escort road's button 7 (HUD entry 12, kind 8) opens the escort menu (ui104):
     * the NPCs in their slots, the chosen one's reward (its baseMoney times the player's level,
     * at least its MinMoney, and its reputation); the menu's close button closes it.
     */
    @Test
    public void escortMenuShowsTheChosenNpcsReward() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        EscortScene road = openRoad();
        EscortMenu menu = openMenu(road);
        assertEquals("奖励 1000金币 10声望", menu.rewardLabel.text.toString());
        assertEquals(play.game().npcNameData.getName(161).toString(), ((ButtonView) menu.panel.nodeAt(16)).text.toString());
        play.tap(menu.panel, 25);
        play.until("the menu to close", 10, () -> GameStep.find(play, EscortMenu.class) == null);
    }

    /**
     * Job 75: in the escort menu (the road's button 7) a refresh (button 15, then yes) costs
     * refreshNPC's FBPrice plus FBPriceSpan a refresh made, 2 then 3 diamonds, on both sides
     * (escort/refreshNPC 6601); the first NPC never fails its roll, so the first refresh reaches
     * the second NPC, the second steps up or back one. The escort then starts (button 11,
     * escort/escort 6602) with the NPC reached: the client puts it on the road's list and the
     * server keeps the same NPC, money, arrival and count.
     */
    @Test
    public void refreshingAndStartingAnEscortAgreeOnBothSides() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.roles().get(0);
        int diamonds = role.values[GameServer.DIAMONDS];
        EscortScene road = openRoad();
        EscortMenu menu = openMenu(road);
        EscortData escort = play.game().escortData;

        play.tap(menu.panel, 15);
        play.until("the question", 10, () -> play.dialogText() != null);
        assertEquals("是否花费2钻石刷新镖银", play.dialogText());
        play.tapDialog(4);
        play.until("the refresh", 10, () -> play.server.callCount("villagecp/escort/refreshNPC") == 1 && play.idle());
        assertEquals(1, escort.escortRecord.npcId);
        play.until("the menu again", 10, () -> play.dialogBox() == null && menu.interactive);
        play.tap(menu.panel, 15);
        play.tapDialog(4);
        play.until("the second refresh", 10, () -> play.server.callCount("villagecp/escort/refreshNPC") == 2 && play.idle());

        JSONObject kept = role.tables.getJSONObject("myEscort");
        assertEquals(diamonds - 5, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds - 5, play.game().getDiamonds());
        assertEquals(2, kept.getInt("refreshNPCTimes"));
        assertEquals(2, escort.refreshTimes);

        play.until("the menu again", 10, () -> play.dialogBox() == null && menu.interactive);
        play.tap(menu.panel, 11);
        play.until("the escort", 10, () -> play.server.callCount("villagecp/escort/escort") == 1 && play.idle()
                && GameStep.find(play, EscortMenu.class) == null);

        EscortRecord mine = escort.escortRecord;
        assertTrue(escort.escortList.indexOf(mine) >= 0);
        assertEquals(mine.npcId, kept.getInt("NPCId"));
        assertEquals(Math.max(1000 * (mine.npcId + 1) * play.game().getFarmPoints(), 500 * (mine.npcId + 1)), mine.money);
        assertEquals(mine.money, kept.getInt("money"));
        assertEquals(mine.money, kept.getInt("moneyRemnant"));
        assertEquals(mine.reputation, kept.getInt("reputation"));
        assertEquals(mine.escortDateline, kept.getInt("escortDateline"));
        assertEquals(1, escort.escortTimes);
        assertEquals(1, kept.getInt("escortTimes"));
    }
}
