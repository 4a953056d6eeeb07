package game.escort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.layout.AnchoredNode;
import app.pet.PetPlay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class EscortSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 75, the escort's wait: the player's own escort is on the road for 3000 s more; the
     * escort road (HUD entry 12, kind 8) shows its timer and the clear button (4), whose dialog,
     * confirmed, brings it home for diamonds (villagecp/escort/clearcdEscort 6604): the client and
     * the server take the SpeedUp 'escort' price (1 a started 600 s: 5) and the server's escort
     * has arrived.
     */
    @Test
    public void clearingTheEscortsWaitBringsItHomeForDiamonds() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(GameServer.DIAMONDS, 20);
        GameServer.Role me = PetPlay.toWorldWith(play, role -> {
            try {
                role.tables.put("myEscort", new JSONObject().put("NPCId", 1).put("money", 2000)
                        .put("reputation", 20).put("moneyRemnant", 2000).put("reputationRemnant", 20)
                        .put("escortDateline", play.server.now() + 3000).put("escortTimes", 1));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        Hud.unlock(20);
        Hud.open(play, 12);
        play.until("the escort's timer and its clear button", 30, () -> {
            EscortScene road = GameStep.find(play, EscortScene.class);
            return road != null && road.interactive && road.userData == 1
                    && ((AnchoredNode) road.escortWindow.nodeAt(4)).visible;
        });
        play.tap(GameStep.find(play, EscortScene.class).escortWindow, 4);
        play.tapDialog(4);
        JSONObject escort = me.tables.getJSONObject("myEscort");
        play.until("the server's escort home", 20, () -> play.idle() && escort.optInt("escortDateline") <= play.server.now());

        assertEquals(15, me.values[GameServer.DIAMONDS]);
        assertEquals(15, play.game().player.resources.getValue(0));
        assertTrue(play.game().escortData.escortRecord.escortDateline <= play.server.now());
    }
}
