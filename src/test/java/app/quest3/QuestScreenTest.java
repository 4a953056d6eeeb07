/*
 * Drives the quest screen against the game server that Play hosts. The first test seeds mission
 * 1002 as accepted in the role's myMission table and opens the screen from the HUD. It gives the
 * mission up through its row and a confirm dialog, then closes the reward view. It checks that
 * gold and diamonds stay unchanged on server and client while the mission is finished and its
 * feature opens. The second test only opens the screen and reads its selected tab's label. Each
 * test makes its own Play, which the @After method stops.
 */
package app.quest3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.dialog.ListDialog;
import app.layout.ButtonView;
import app.pet.PetPlay;
import app.quest.Mission;
import app.quest.QuestManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class QuestScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        // play stays null if a test fails before creating it, so only a started game is stopped.
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 67 (the quest screen): the HUD's quest button lists the accepted missions; giving one up
     * (its row's button, confirmed) shows it once more and reports it finished (finishMission
     * 5001) without its gold and diamonds, while the feature it opens (formation) still opens.
     */
    @Test
    public void aMissionGivenUpPaysNothingButOpensItsFeature() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            try {
                // Key "1002" puts that mission among the accepted ones before login, so the quest
                // screen has a row to list.
                r.tables.put("myMission", new JSONObject().put("1002", new JSONObject().put("isView", 1)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        QuestManager quests = play.game().missionData;
        // Balances are read after login, so the later checks compare against what the server held
        // before the give-up.
        int gold = role.values[GameServer.GOLD];
        int diamonds = role.values[GameServer.DIAMONDS];

        play.tap(Hud.hud(play).viewTemplate, 10);
        play.until("the quest screen", 10, () -> {
            QuestScreen screen = GameStep.popup(play, QuestScreen.class);
            return screen != null && screen.interactive && !screen.isBusy();
        });
        play.until("the mission's row", 10, () -> GameStep.find(play, QuestStage.class, s -> s.task != null) != null);
        QuestStage row = GameStep.find(play, QuestStage.class, s -> s.task != null);
        assertEquals(1002, row.task.level);
        // The rows slide into place: tap once the row stands still.
        int[] last = { Integer.MIN_VALUE, Integer.MIN_VALUE };
        // A y read equal on three consecutive polls counts as still; starting both slots at
        // MIN_VALUE keeps the first two polls from passing.
        play.until("the row to stand still", 10, () -> {
            int y = sprite.Sprite.getGlobalY(row);
            boolean still = y == last[0] && y == last[1];
            last[1] = last[0];
            last[0] = y;
            return still;
        });
        // Node 4 of the row's page is its give-up button, and dialog button 4 confirms it.
        play.tap(row.page, 4);
        play.tapDialog(4);

        play.until("the mission shown once more", 10, () -> {
            QuestRewardView view = GameStep.popup(play, QuestRewardView.class);
            return view != null && view.interactive && !view.isBusy();
        });
        QuestRewardView view = GameStep.popup(play, QuestRewardView.class);
        assertEquals(1002, view.task.level);
        // The given-up mission comes back with rewardClaimed set, in line with the unchanged gold
        // and diamonds checked below.
        assertTrue(view.task.rewardClaimed);
        play.tap(view.page, 4);

        play.until("the mission reported", 20, () -> play.server.callCount("villagecp/mission/finishMission") == 1);
        play.until("the mission among the finished ones", 10, () -> quests.pendingTasks.size() == 1 && quests.enabled);
        assertTrue(role.finishedMissions.contains(1002));
        assertEquals(gold, role.values[GameServer.GOLD]);
        assertEquals(diamonds, role.values[GameServer.DIAMONDS]);
        assertEquals(gold, play.game().getGold());
        // The given-up mission still opens formation as feature7, while feature8, which arena
        // opens in the other tests, stays off.
        assertTrue(play.game().features.feature7);
        assertFalse(play.game().features.feature8);
        assertEquals(1002, ((Mission) quests.pendingTasks.get(0)).level);
    }

    /**
     * The quest screen's tab strip (layout ui22, app/dialog/ListDialog): the HUD's quest button
     * opens it with its one tab selected, and the selected tab shows its own name, not the
     * layout's placeholder.
     */
    @Test
    public void theSelectedTabShowsItsName() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();

        play.tap(Hud.hud(play).viewTemplate, 10);
        play.until("the quest screen's tab drawn selected", 10, () -> {
            QuestScreen screen = GameStep.popup(play, QuestScreen.class);
            ListDialog tab = screen == null ? null : GameStep.find(screen, ListDialog.class, t -> t.item != null);
            // Frame 1 of the tab's layer is taken as its selected drawing, so the label is read
            // only once the tab shows as selected.
            return tab != null && tab.selected && tab.layer.frameIndex == 1;
        });
        ListDialog tab = GameStep.find(GameStep.popup(play, QuestScreen.class), ListDialog.class, t -> t.item != null);
        // Node 2 of that layer holds the tab's label, which must read the tab's own name.
        assertEquals("已接任务", ((ButtonView) tab.layer.nodeAt(2)).text.value);
    }
}
