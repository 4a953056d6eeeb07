package app.ui.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.layout.ButtonView;
import app.pet.PetPlay;
import app.platform.Text;
import app.reward2.TreasureMapReward;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.BuildingCalls;
import standin.server.GameServer;
import standin.server.PetCalls;
import standin.server.TreasureCalls;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class TreasureSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 17: with the forest map unlocked (as a mission's treasure map reward does) and entered 600 s
     * ago, the treasure map list (the treasure pavilion's ring entry: the HUD offers its entry 18
     * only while a map can be entered) lists it with the entries left today and a running cooldown;
     * "speed up" asks the SpeedUp.treasure price of the time left and confirming it
     * (villagecp/treasure/clearcd 1104) charges those diamonds and ends the cooldown on both sides.
     */
    @Test
    public void speedingUpEndsTheCooldownForItsPrice() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            PetCalls.giveBuilding(r, BuildingCalls.TREASURE_HALL, 8, 9, 1);
            try {
                TreasureCalls.state(r).put("enterTimes", 1).put("enterDateline", play.server.now() - 600);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        // The forest map unlocked, as a mission's treasure map reward does.
        Hud.inGame(() -> TreasureMapReward.fromText(new Text(String.valueOf(TreasureCalls.MAP_ID))).unlockFeature());
        int diamonds = role.values[GameServer.DIAMONDS];
        game.battle.action.Board.openListUnoffered(play);
        play.until("the treasure map list", 10, () -> {
            TreasureScene scene = GameStep.find(play, TreasureScene.class);
            return scene != null && scene.interactive && GameStep.find(play, RewardPanel.class) != null;
        });
        TreasureScene scene = GameStep.find(play, TreasureScene.class);
        RewardPanel row = GameStep.find(play, RewardPanel.class);
        assertEquals("森林宝图", ((ButtonView) row.scene.nodeAt(70)).text.value);
        assertEquals("今日剩余次数：2", scene.timeLabel.text.value);
        assertTrue(scene.cooldownLeft > 2900 && scene.cooldownLeft <= 3000);

        play.tap(scene.scene, 61);
        play.until("the price question", 10, () -> play.dialogBox() != null);
        Matcher price = Pattern.compile("花费钻石(\\d+)清除冷却时间？").matcher(play.dialogText());
        assertTrue(play.dialogText(), price.matches());
        int cost = Integer.parseInt(price.group(1));
        assertEquals(5, cost);
        play.tapDialog(4);
        play.until("the server to end the cooldown", 10,
                () -> role.tables.optJSONObject("myTreasure").optInt("enterDateline", -1) == 0);
        assertEquals(diamonds - cost, role.values[GameServer.DIAMONDS]);
        play.until("the client to end the cooldown", 10, () -> scene.cooldownLeft <= 0);
        assertEquals(diamonds - cost, play.game().getDiamonds());
    }

    /**
     * Job 17: with all of today's entries used (treasureTimes 3) and the cooldown still running, the
     * list offers no speed-up (nothing left to speed up to) and a tap on the map's row says the day's
     * limit is reached: no board opens and no entry is sent.
     */
    @Test
    public void noEntryIsLeftAfterTheDaysLimit() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            PetCalls.giveBuilding(r, BuildingCalls.TREASURE_HALL, 8, 9, 1);
            try {
                TreasureCalls.state(r).put("enterTimes", TreasureCalls.TIMES).put("enterDateline", play.server.now() - 600);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        // The forest map unlocked, as a mission's treasure map reward does.
        Hud.inGame(() -> TreasureMapReward.fromText(new Text(String.valueOf(TreasureCalls.MAP_ID))).unlockFeature());
        RewardPanel row = game.battle.action.Board.openListUnoffered(play);
        TreasureScene scene = GameStep.find(play, TreasureScene.class);
        play.frames(2);
        assertEquals("今日剩余次数：0", scene.timeLabel.text.value);
        assertTrue(scene.cooldownLeft > 0);
        assertTrue(!scene.speedUpButton.visible && !scene.confirmButton.visible);

        play.tap(row.scene, 68);
        play.until("the limit notice", 10, () -> "今日寻宝次数已到达上限".equals(play.messageText()));
        play.frames(5);
        assertEquals(4, play.scenes().currentKind);
        assertEquals(0, play.server.callCount("villagecp/treasure/enter"));
        assertEquals(TreasureCalls.TIMES, role.tables.getJSONObject("myTreasure").getInt("enterTimes"));
        assertEquals(TreasureCalls.TIMES, play.game().treasureData.getDailyCount());
    }

    /**
     * Job 17: a treasure map and the HUD's treasure entry unlocked by a finished mission's reward
     * ("map:7001", "enable:flytreasurechest") come back with the login (manor/index
     * "myFinishMission": QuestManager.loadMissions unlocks its rewards again): the HUD's treasure
     * entry (18) lists the forest map without anything unlocking it in this game.
     */
    @Test
    public void mapOfAFinishedMissionIsListedAfterTheLogin() throws Exception {
        play = new Play();
        play.start();
        synchronized (play.server) {
            play.server.seed().getJSONArray("Mission").put(new JSONObject().put("Id", 2002).put("Name", "寻宝")
                    .put("NPC", 501).put("Title", "").put("Summary", "").put("Pre", "").put("Cond", "")
                    .put("Reward", "map:" + TreasureCalls.MAP_ID + ";enable:flytreasurechest"));
        }
        PetPlay.toWorldWith(play, r -> r.finishedMissions.add(2002));
        Hud.open(play, 18);
        play.until("the treasure map list", 10, () -> {
            TreasureScene scene = GameStep.find(play, TreasureScene.class);
            return scene != null && scene.interactive && GameStep.find(play, RewardPanel.class) != null;
        });
        assertEquals("森林宝图", ((ButtonView) GameStep.find(play, RewardPanel.class).scene.nodeAt(70)).text.value);
        assertTrue(play.game().features.nameTable.flags.indexOf(TreasureCalls.MAP_ID) >= 0);
    }
}
