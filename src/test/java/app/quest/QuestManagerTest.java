package app.quest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.action.MainScreen;
import app.action.VillageScene;
import app.dialog2.DialogLine;
import app.dialog2.DialogScene;
import app.pet.PetPlay;
import app.platform.Text;
import app.quest2.QuestChain;
import app.quest3.QuestRewardView;
import app.village2.VillageBlock;
import app.village12.ManorApi;
import e.ao.task.KillTask;
import game.scene.ActionFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class QuestManagerTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** A new player who has accepted the seed's mission (role.tables "myMission"). */
    private GameServer.Role toWorldWithMission(int id, JSONObject state) throws Exception {
        if (play == null) {
            play = new Play();
        }
        play.start();
        return PetPlay.toWorldWith(play, role -> {
            try {
                role.tables.put("myMission", new JSONObject().put(String.valueOf(id), state));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Job 67: an accepted mission whose goal is met (1001: player level 1) is offered by the
     * world's tick in the reward popup; closing it runs the rewards (each shown in turn) and
     * reports the mission (mission/finishMission 5001): the server pays the gold and keeps the
     * mission finished, and the client keeps it among the finished ones with the feature it opens
     * (arena). Job 20: its talk reward shows the dialogue, the speaker (flag 1) on the right pane
     * in its portrait (501.pak); a tap goes on to the black line, told over the whole screen
     * (app/map4/MapScene), and a tap there ends the talk.
     */
    @Test
    public void aMetGoalFinishesTheMissionAndPaysItsReward() throws Exception {
        play = new Play();
        play.server.putSeed("Mission", new JSONArray().put(new JSONObject().put("Id", 1001).put("Name", "初到岛屿")
                .put("NPC", 501).put("Title", "").put("Summary", "").put("Pre", "").put("Cond", "lv:1")
                .put("Reward", "gold:200;exp:10;enable:arena;talk:${501|1}欢迎来到岛上！${black}很久以前……")));
        GameServer.Role role = toWorldWithMission(1001, new JSONObject().put("isView", 1));
        QuestManager quests = play.game().missionData;
        int gold = role.values[GameServer.GOLD];

        play.until("the reward popup", 20, () -> {
            QuestRewardView view = GameStep.popup(play, QuestRewardView.class);
            return view != null && view.interactive && !view.isBusy();
        });
        QuestRewardView view = GameStep.popup(play, QuestRewardView.class);
        assertEquals(1001, view.task.level);
        assertEquals("金币 200|经验 10|开启竞技场功能", view.task.unlockFeature().toString());
        play.tap(view.page, 4);
        play.until("the talk", 20, () -> {
            DialogScene talk = GameStep.find(play, DialogScene.class);
            return talk != null && talk.userData == 3 && talk.step > 5 && !talk.textBox.isTyping();
        });
        DialogScene talk = GameStep.find(play, DialogScene.class);
        assertTrue(!((DialogLine) talk.lines.get(0)).firstPane && talk.rightPane.image.model.isDone());
        assertEquals(13, talk.map.frameIndex);
        play.tap(400, 240);
        play.until("the black line", 20, () -> {
            app.map4.MapScene black = GameStep.find(play, app.map4.MapScene.class);
            return black != null && black.frameCount > 30;
        });
        play.tap(400, 240);

        play.until("the mission to be reported", 20, () -> play.server.callCount("villagecp/mission/finishMission") == 1);
        play.until("the mission among the finished ones", 10, () -> quests.pendingTasks.size() == 1 && quests.enabled);
        assertEquals(gold + 200, role.values[GameServer.GOLD]);
        assertTrue(role.finishedMissions.contains(1001));
        assertEquals(role.values[GameServer.GOLD], play.game().player.resources.getValue(GameServer.GOLD));
        assertTrue(play.game().features.feature8);
        assertEquals(0, quests.tasks.size());
    }

    /**
     * Job 67 (the HUD's mission list, ui21 area 16): a new player taps the offered mission's row;
     * the mission is accepted (its goals shown, mission/updateMission 5000) with no reward yet and
     * is not finished while its goal (3 kills of monster 1 on stage 101) is unmet; once met, the
     * world's tick finishes it: its reward runs then (the gold's message) and is paid (finishMission
     * 5001). The HUD's list showed the accepted missions and a tap finished one, goal or not; the
     * accept ran the rewards, so none ran at the finish.
     */
    @Test
    public void anOfferedMissionIsAcceptedByItsRowAndFinishedAtItsGoal() throws Exception {
        play = new Play();
        play.server.putSeed("Mission", new JSONArray().put(new JSONObject().put("Id", 1001).put("Name", "猎手")
                .put("NPC", 501).put("Title", "").put("Summary", "").put("Pre", "").put("Cond", "monster:101|1|3")
                .put("Reward", "gold:200")));
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.roles().get(0);
        QuestManager quests = play.game().missionData;
        int gold = role.values[GameServer.GOLD];
        VillageScene hud = Hud.hud(play);
        // The list eases into place after each change: its row is tapped once it rests.
        play.until("the offered mission's row", 10, () -> hud.mainPanel.sprites.size() == 1
                && hud.mainPanel.sprites.get(0) != null && hud.mainPanel.scrollOffset == 0
                && ((MainScreen) hud.mainPanel.sprites.get(0)).active);
        MainScreen row = (MainScreen) hud.mainPanel.sprites.get(0);
        assertEquals(1001, row.mission.level);
        play.tap(Sprite.getGlobalX(row) + row.screenWidth / 2, Sprite.getGlobalY(row) + row.screenHeight / 2);

        play.until("the accepted mission", 10, () -> {
            QuestRewardView view = GameStep.popup(play, QuestRewardView.class);
            return view != null && view.interactive && !view.isBusy();
        });
        assertEquals(1001, GameStep.popup(play, QuestRewardView.class).task.level);
        play.tap(GameStep.popup(play, QuestRewardView.class).page, 4);
        play.until("the accepted mission kept", 20, () -> role.tables.optJSONObject("myMission") != null
                && role.tables.optJSONObject("myMission").has("1001") && quests.enabled && play.idle());
        play.frames(10);
        assertEquals(0, play.server.callCount("villagecp/mission/finishMission"));
        assertEquals(null, GameStep.popup(play, QuestRewardView.class));
        assertEquals(gold, play.game().player.resources.getValue(GameServer.GOLD));
        assertEquals(0, quests.finishedTasks.size());

        // The kills a won fight on stage 101 reports.
        Hud.inGame(() -> quests.updateProgress(101, 1, 3));
        play.until("the mission's reward popup", 20, () -> {
            QuestRewardView view = GameStep.popup(play, QuestRewardView.class);
            return view != null && view.interactive && !view.isBusy();
        });
        play.tap(GameStep.popup(play, QuestRewardView.class).page, 4);
        play.until("the reward's message", 10, () -> "获得200金币".equals(play.messageText()));
        play.until("the mission to be reported", 20, () -> play.server.callCount("villagecp/mission/finishMission") == 1
                && play.idle());
        assertTrue(role.finishedMissions.contains(1001));
        assertEquals(gold + 200, role.values[GameServer.GOLD]);
        assertEquals(gold + 200, play.game().player.resources.getValue(GameServer.GOLD));
    }

    /**
     * Job 67 (chains): a chain whose steps are met is shown (QuestManager.showReadyDialog, as the
     * manor load does); its talk slides away, its reward (exp) is paid and the chain reported
     * (finishMission 5003). The exp raises the player to level 3, which meets the accepted
     * mission 1002, and that mission finishes too (5001): the finished chain is kept apart from the
     * locked guide rules that collectDoneViews unlocks (it was put among them, and the cast there
     * killed the game thread).
     */
    @Test
    public void aFinishedChainThenAMissionBothReport() throws Exception {
        GameServer.Role role = toWorldWithMission(1002, new JSONObject().put("isView", 1));
        QuestManager quests = play.game().missionData;
        assertEquals(1, quests.tasks.size());
        QuestChain chain = new QuestChain();
        Hud.inGame(() -> {
            chain.steps.add(ConditionParser.fromText(new Text("lv:1")));
            chain.rewards.add(Reward.parse(new Text("exp:400")));
            chain.rewardCount = 61001;
            chain.startPoint = new Text("岛主：欢迎来到岛上！");
            quests.dialogList.add(chain);
            quests.showReadyDialog();
        });

        play.until("the chain to be reported", 30, () -> play.server.callCount("villagecp/mission/finishMission") == 1);
        assertTrue(role.finishedMissions.contains(61001));
        play.until("the level the chain's exp gives", 10, () -> play.game().getLevel() == 3);
        play.until("the mission's reward popup", 20, () -> {
            QuestRewardView view = GameStep.popup(play, QuestRewardView.class);
            return view != null && view.interactive && !view.isBusy();
        });
        QuestRewardView view = GameStep.popup(play, QuestRewardView.class);
        assertEquals(1002, view.task.level);
        play.tap(view.page, 4);

        play.until("the mission to be reported", 20, () -> play.server.callCount("villagecp/mission/finishMission") == 2);
        play.until("the mission among the finished ones", 10, () -> quests.pendingTasks.size() == 1 && quests.enabled);
        play.frames(5);
        assertTrue(role.finishedMissions.contains(1002));
        assertTrue(quests.rewardTasks.indexOf(chain) >= 0);
        assertEquals(0, quests.lockedTasks.size());
    }

    /**
     * Job 67 (login): a mission the player finished before (the server's finished list) comes back
     * among the finished ones and opens its feature again (Mission.triggerItems: arena); the
     * mission that needs it (1002) is offered (finishedTasks) while the one after (1003) still
     * waits, and nothing is offered twice.
     */
    @Test
    public void finishedMissionsComeBackAtLogin() throws Exception {
        play = new Play();
        play.start();
        PetPlay.toWorldWith(play, role -> role.finishedMissions.add(1001));
        QuestManager quests = play.game().missionData;
        assertTrue(play.game().features.feature8);
        assertEquals(1, quests.pendingTasks.size());
        assertEquals(1001, ((Mission) quests.pendingTasks.get(0)).level);
        play.until("the next mission offered", 10, () -> quests.finishedTasks.size() == 1);
        assertEquals(1002, ((Mission) quests.finishedTasks.get(0)).level);
        assertEquals(1, quests.activeTasks.size());
        assertEquals(1003, ((Mission) quests.activeTasks.get(0)).level);
        play.frames(10);
        assertEquals(0, quests.tasks.size());
        assertEquals(null, GameStep.popup(play, QuestRewardView.class));
    }

    /**
     * Job 67 (progress): kills counted for an accepted mission's goal (1003: 3 of monster 1 on
     * stage 101), as a won fight reports them, are sent (updateMission 5000) and kept; when the
     * manor loads again (the day's refresh, 1109) the goal comes back with its count, still unmet.
     */
    @Test
    public void goalProgressIsKeptAndComesBack() throws Exception {
        GameServer.Role role = toWorldWithMission(1003, new JSONObject().put("isView", 1));
        QuestManager quests = play.game().missionData;
        Mission before = (Mission) quests.tasks.get(0);
        Hud.inGame(() -> {
            quests.updateProgress(101, 1, 2);
            quests.unlockFeature();
        });
        play.until("the progress to be kept", 20, () -> play.server.callCount("villagecp/mission/updateMission") == 1
                && role.tables.optJSONObject("myMission").optJSONObject("1003").has("mFile"));

        GameStep.run(play, ManorApi::refreshManorByDay);
        play.until("the manor's reload", 20, () -> play.server.callCount("manor/index/refreshByDay") == 1 && play.idle());
        assertEquals(1, quests.tasks.size());
        Mission after = (Mission) quests.tasks.get(0);
        assertTrue(after != before);
        KillTask kills = (KillTask) after.conditions.get(0);
        assertEquals(2, kills.count);
        assertEquals(3, kills.target);
        play.frames(10);
        assertEquals(null, GameStep.popup(play, QuestRewardView.class));
    }

    /**
     * Job 67 (the chain list, ui28): the HUD menu's entry 20 opens the chain list
     * (app.village2.VillageBlock), and its close button (node 1) closes it. The list was placed
     * over its area with Sprite.startDrag, which put it on the popup layer above the panel at every
     * step, so the panel took no tap.
     */
    @Test
    public void theChainListClosesOnItsButton() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        Hud.menu(play, 20);
        play.until("the chain list", 10, () -> {
            VillageBlock list = GameStep.popup(play, VillageBlock.class);
            return list != null && list.interactive;
        });
        play.tap(GameStep.popup(play, VillageBlock.class).node, 1);
        play.until("the chain list to close", 10, () -> GameStep.popup(play, VillageBlock.class) == null);
    }
    /** A guide mission's seed row (ids 60000-60999: QuestManager.loadMissions). */
    private static JSONObject guide(int id, String pre, String cond) throws JSONException {
        return new JSONObject().put("Id", id).put("Name", "引导").put("NPC", 501).put("Title", "")
                .put("Summary", "").put("Pre", pre).put("Cond", cond).put("Reward", "");
    }

    /**
     * Guide missions at login: the guide the player finished before (60127) comes back among the
     * guides, which unlocks the guide that waits for it (60001) while its goal (level 99) keeps it
     * from running; the guide that waits for an unfinished one (60134 after 60005) stays locked.
     * The day's reload builds the three lists anew, none twice.
     */
    @Test
    public void finishedGuidesComeBackAndUnlockTheNext() throws Exception {
        play = new Play();
        play.server.putSeed("Mission", new JSONArray().put(guide(60127, "", "")).put(guide(60001, "60127", "lv:99"))
                .put(guide(60005, "", "lv:99")).put(guide(60134, "60005", "")));
        play.start();
        PetPlay.toWorldWith(play, role -> role.finishedMissions.add(60127));
        QuestManager quests = play.game().missionData;
        for (int day = 0; day < 2; day++) {
            if (day == 1) {
                GameStep.run(play, ManorApi::refreshManorByDay);
                play.until("the manor's reload", 20, () -> play.server.callCount("manor/index/refreshByDay") == 1
                        && play.idle());
            }
            play.frames(10);
            assertEquals(1, quests.guideTasks.size());
            assertEquals(60127, ((ActionFactory) quests.guideTasks.get(0)).sceneType);
            assertEquals(2, quests.viewList.size());
            assertEquals(1, quests.lockedTasks.size());
            assertEquals(60134, ((ActionFactory) quests.lockedTasks.get(0)).sceneType);
        }
        assertEquals(0, play.server.callCount("villagecp/mission/finishMission"));
    }
}
