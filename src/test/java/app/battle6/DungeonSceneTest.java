package app.battle6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.battle4.BattleSummaryPage;
import app.dialog.GridItem;
import app.pet.PetPlay;
import app.platform.Rect2;
import app.platform.Text;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;

import standin.server.BuildingCalls;
import standin.server.GameServer;
import standin.server.PetCalls;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class DungeonSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Plays to the world as a player with the hall (at 8,9), a strong pet, stamina, and an
     * accepted mission whose goal leads through the dungeon's stages 10101 and 10102 (BattleCalls'
     * seed "Dungeon"): the mission opens them on the dungeon map.
     */
    static GameServer.Role toWorldOnTheMission(Play play) throws Exception {
        return toWorldOnTheMission(play, 50);
    }

    static GameServer.Role toWorldOnTheMission(Play play, int stamina) throws Exception {
        play.start();
        synchronized (play.server) {
            play.server.seed().getJSONArray("Mission").put(new JSONObject().put("Id", 2001).put("Name", "幽暗森林")
                    .put("NPC", 501).put("Title", "").put("Summary", "").put("Pre", "")
                    .put("Cond", "dungeon:10101,10102").put("Reward", "gold:100"));
        }
        return PetPlay.toWorldWith(play, role -> {
            PetCalls.giveBuilding(role, BuildingCalls.HALL, 8, 9, 1);
            PetCalls.givePet(role, 2, 10, play.server.now());
            role.values[4] = stamina;
            try {
                role.tables.put("myMission", new JSONObject().put("2001",
                        new JSONObject().put("isView", 0).put("mFile", "")));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Opens the dungeon map by the hall's ring menu entry 23 (offered once the dark portal is
     * unlocked, feature 5, as a mission's reward does) and taps its area 101 (kind 7).
     */
    static FightScreen openArea(Play play) throws Exception {
        Hud.unlock(5);
        PetPlay.ring(play, 8, 9, 23);
        play.untilKind(6, 20);
        play.until("the dungeon map's area", 20, () -> {
            DungeonScene map = GameStep.find(play, DungeonScene.class);
            return map != null && map.interactive && map.sprites3 != null && map.sprites3.size() > 0
                    && ((SpriteBounds) map.sprites3.get(0)).enabled
                    && ((SpriteBounds) map.sprites3.get(0)).sprite.bounds.height > 0;
        });
        DungeonScene map = GameStep.find(play, DungeonScene.class);
        SpriteBounds area = (SpriteBounds) map.sprites3.get(0);
        assertEquals(101, area.layer);
        Rect2 box = area.screenRect(map.mapView);
        play.tap(box.x + box.width / 2, box.y + box.height / 2);
        play.untilKind(7, 20);
        return stages(play, null);
    }

    /** The area's stage screen (kind 7, another than before) once its normal stages rest. */
    static FightScreen stages(Play play, FightScreen before) throws Exception {
        play.until("the area's stages", 20, () -> {
            FightScreen s = GameStep.find(play, FightScreen.class);
            return s != null && s != before && s.interactive && s.leftSide != null
                    && s.leftSide.sprites.size() == 2 && s.leftSide.velocity == 0;
        });
        play.frames(3);
        return GameStep.find(play, FightScreen.class);
    }

    /** Taps the row of the stage screen's normal stages; returns its stage. */
    static ScanTarget tapStage(Play play, FightScreen stages, int row) throws Exception {
        GridItem item = (GridItem) stages.leftSide.sprites.get(row);
        play.tap(Sprite.getGlobalX(item) + item.screenWidth / 2, Sprite.getGlobalY(item) + item.screenHeight / 2);
        return (ScanTarget) item.getItemData();
    }

    /**
     * Job 30: the dungeon map (the hall's ring menu entry 23, kind 6) shows the area the mission opened;
     * tapping it opens the area's stages (kind 7); tapping the open stage fetches the team
     * (getuserfight), fights the stage's enemies, and reports the win (dungeon/updatedun 2007):
     * the server takes 5 stamina and keeps the stars, which the client rates by the HP left and
     * marks on the stage (done, state 3); the fight plays back (kind 9). The first stage's enemy
     * can't hurt the team (three stars); the next one, opened by that win, costs it most of its
     * HP, and gives fewer stars, which the server keeps as the client rates them.
     */
    @Test
    public void openStageIsFoughtAndItsStarsKept() throws Exception {
        play = new Play();
        GameServer.Role role = toWorldOnTheMission(play);
        int gold = role.values[GameServer.GOLD];
        FightScreen stages = openArea(play);
        ScanTarget stage = (ScanTarget) ((GridItem) stages.leftSide.sprites.get(0)).getItemData();
        assertEquals(10101, stage.dungeon.dunId.toInt());
        assertEquals("open", 2, stage.score.y);
        tapStage(play, stages, 0);

        play.until("the win reported", 30, () -> play.server.callCount("villagecp/dungeon/updatedun") == 1 && play.idle());
        play.untilKind(9, 30);
        assertTrue("won", stages.battleRequest.battleState.reachable);
        int stars = stages.battleRequest.unlockedCount;
        assertEquals(3, stars);
        assertEquals(stars, role.tables.getJSONObject("myDungeon").getInt("10101"));
        assertEquals(45, role.values[4]);
        assertEquals(gold + 100, role.values[GameServer.GOLD]);
        PointPair kept = (PointPair) ((LootTable) play.game().dungeonData.extras.getEntry(new Text("101")))
                .normalRewards.getEntry(new Text("10101"));
        assertEquals("done", 3, kept.y);
        assertEquals(stars, kept.x);

        play.until("the stage's result page", 90, () -> {
            BattleSummaryPage end = GameStep.find(play, BattleSummaryPage.class);
            return end != null && end.interactive;
        });
        play.frames(3);
        play.tap(GameStep.find(play, BattleSummaryPage.class).view, 9);
        play.untilKind(7, 20);
        FightScreen next = stages(play, stages);
        assertEquals(10102, tapStage(play, next, 1).dungeon.dunId.toInt());
        play.until("the second win reported", 30, () -> play.server.callCount("villagecp/dungeon/updatedun") == 2 && play.idle());
        assertTrue("won", next.battleRequest.battleState.reachable);
        int fewer = next.battleRequest.unlockedCount;
        assertTrue(fewer >= 1 && fewer < 3);
        assertEquals(fewer, role.tables.getJSONObject("myDungeon").getInt("10102"));
    }

    /**
     * Job 30, the stamina rule: with less stamina (3) than a normal stage costs (5), tapping the
     * open stage only says so: no team is fetched, nothing is reported and the stage stays open.
     */
    @Test
    public void stageWithoutStaminaIsNotFought() throws Exception {
        play = new Play();
        GameServer.Role role = toWorldOnTheMission(play, 3);
        FightScreen stages = openArea(play);
        ScanTarget stage = tapStage(play, stages, 0);

        play.until("the refusal", 10, () -> "体力不足。".equals(play.messageText()));
        assertEquals(0, play.server.callCount("villagecp/arena/getuserfight"));
        assertEquals(0, play.server.callCount("villagecp/dungeon/updatedun"));
        assertEquals(3, role.values[4]);
        assertEquals(2, stage.score.y);
        assertEquals(7, play.game().saveBase.currentKind);
    }

    /**
     * Job 30: the stars of a won stage come back with the next login (manor/index "myDungeon",
     * over the stages the mission opens): after a restart of the game the area's stage screen shows
     * the stage done (state 3) with the stars the server kept.
     */
    @Test
    public void starsOfAWonStageComeBackAfterARestart() throws Exception {
        play = new Play();
        GameServer.Role role = toWorldOnTheMission(play);
        FightScreen stages = openArea(play);
        tapStage(play, stages, 0);
        play.until("the win reported", 30, () -> play.server.callCount("villagecp/dungeon/updatedun") == 1 && play.idle());
        int stars = role.tables.getJSONObject("myDungeon").getInt("10101");

        GameStep.restart(play);
        // The restart's own message (长时间未登录，需要重新登录, a MenuPanel on the popup layer) stays
        // some 90 game steps and takes the first press to close; the map is tapped after it.
        play.until("the restart's message to close", 30, () -> play.messagePanel() == null);
        FightScreen again = openArea(play);
        ScanTarget stage = (ScanTarget) ((GridItem) again.leftSide.sprites.get(0)).getItemData();
        assertEquals(10101, stage.dungeon.dunId.toInt());
        assertEquals("done", 3, stage.score.y);
        assertEquals(stars, stage.score.x);
    }
}
