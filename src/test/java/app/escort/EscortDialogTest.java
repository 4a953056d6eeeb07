package app.escort;

import static org.junit.Assert.assertEquals;

import app.action.ActionHandler;
import app.action.Hud;
import app.action.VillageScene;
import app.escort.dialog.EscortDialog;
import app.layout.GameLayer;
import app.platform.IntHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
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

    /**
     * Job 75: when the player's escort has arrived, the HUD's escort entry (13) opens its end
     * dialog, which shows what the robbers left (escort/getMyEscort 6609); collecting it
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
        // The client learns of an arrived escort only on the escort road or in this dialog (the
        // manor load does not carry it), so the HUD does not offer entry 13 here: the entry's
        // handler (ActionHandler branch 2) is called.
        VillageScene hud = Hud.hud(play);
        Hud.inGame(() -> {
            ActionHandler handler = new ActionHandler();
            handler.setState(hud, 2);
            IntHolder entry = new IntHolder();
            entry.value = 13;
            handler.detach(entry);
        });
        EscortDialog dialog = Hud.find(play, EscortDialog.class);
        play.until("the escort's remnants", 10, () -> dialog.interactive
                && ((GameLayer) dialog.panel.nodeAt(1)).text.value.contains("1500"));
        assertEquals("运镖归来|获得金币1500|获得声望15", ((GameLayer) dialog.panel.nodeAt(1)).text.value);
        play.tap(dialog.panel, 3);
        play.until("the server to pay", 10, () -> role.values[GameServer.GOLD] == gold + 1500);
        play.until("the client to be paid", 10, () -> play.game().getGold() == clientGold + 1500);
        assertEquals(0, role.tables.getJSONObject("myEscort").getInt("money"));
    }
}
