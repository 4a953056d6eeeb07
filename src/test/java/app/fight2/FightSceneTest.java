package app.fight2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.dialog.GridItem;
import app.dialog.ScrollableList;
import app.pet.PetPlay;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;
import standin.server.BuildingCalls;
import standin.server.GameServer;
import standin.server.PetCalls;
import standin.server.TowerCalls;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class FightSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** Taps row i of a list once the rows stand still. */
    private void tapRow(ScrollableList list, int i) throws Exception {
        play.until("the list's rows", 10, () -> list.sprites.size() > i && list.sprites.get(i) != null);
        GridItem row = (GridItem) list.sprites.get(i);
        int[] last = { Integer.MIN_VALUE };
        play.until("the rows to stand still", 10, () -> {
            boolean still = row.posY == last[0];
            last[0] = row.posY;
            return still;
        });
        play.tap(Sprite.getGlobalX(list) + row.posX + row.screenWidth / 2,
                Sprite.getGlobalY(list) + row.posY + row.screenHeight / 2);
    }

    /** Taps the trial tower (at 8,9) and its ring menu's entry (26), which opens the trial doors. */
    private void openTrials() throws Exception {
        PetPlay.ring(play, 8, 9, 26);
    }

    /**
     * Job 32: on the next day (yesterday's door 401 at its second floor; the clock past the
     * device's midnight, the day's refresh) the trial doors (the trial tower's ring menu entry 26)
     * offer today's doors, the next locked one first; the first door is chosen (furnace/update
     * 7200: the server keeps door 401, floor 40101), its floors show, and a won fight against the
     * floor's guard moves to the next floor: the seed's reward of the floor cleared is paid on both
     * sides and the server keeps floor 40102.
     */
    @Test
    public void aChosenDoorsFirstFloorIsWonAndPaid() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            PetCalls.giveBuilding(r, BuildingCalls.TRIAL_TOWER, 8, 9, 1);
            PetCalls.givePet(r, 2, 10, play.server.now());
            try {
                TowerCalls.furnace(r).put("doorId", 401).put("floorId", 40102).put("floorIdMax", 40102);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        Hud.pastMidnight(play);
        Hud.newDay(play);
        int gold = role.values[GameServer.GOLD];

        openTrials();
        play.until("the door picker", 20, () -> {
            RewardScene picker = GameStep.find(play, RewardScene.class);
            return picker != null && picker.interactive;
        });
        RewardScene picker = GameStep.find(play, RewardScene.class);
        assertEquals(2, picker.battleMap.adapter.size());
        tapRow(picker.battleMap, 1);
        assertEquals("是否开始挑战风之门?", play.dialogText());
        play.tapDialog(4);

        play.until("the door's floors", 20, () -> {
            FightScene floors = GameStep.find(play, FightScene.class);
            return floors != null && floors.interactive && floors.fightStarted;
        });
        FightScene floors = GameStep.find(play, FightScene.class);
        play.until("the door kept", 20, () -> play.server.callCount("villagecp/furnace/update") == 1 && play.idle());
        JSONObject state = role.tables.getJSONObject("myFurnace");
        assertEquals(401, state.getInt("doorId"));
        assertEquals(40101, state.getInt("floorId"));
        assertTrue(floors.panel.enabled);

        play.tap(floors.cursor, 2);
        play.untilKind(9, 30);
        play.until("the floor reported", 20, () -> play.server.callCount("villagecp/furnace/update") == 2 && play.idle());
        assertEquals(40102, state.getInt("floorId"));
        assertEquals(40102, play.game().furnaceData.floorId);
        assertEquals(gold + 100, role.values[GameServer.GOLD]);
        assertEquals(gold + 100, play.game().getGold());
    }

    /**
     * Job 32: a player who chose door 401 today and cleared its first floor (kept by the server,
     * sent at login as myFurnace) finds that door's second floor on opening the trials, not the
     * door picker; winning it clears the door: the server marks today's door done (-401) and
     * opens door 402, as the client does.
     */
    @Test
    public void todaysDoorIsKeptOverALoginAndItsLastFloorClearsIt() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            PetCalls.giveBuilding(r, BuildingCalls.TRIAL_TOWER, 8, 9, 1);
            PetCalls.givePet(r, 2, 30, play.server.now());
            try {
                TowerCalls.furnace(r).put("doorId", 401).put("floorId", 40102).put("floorIdMax", 40102);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        openTrials();
        play.until("the door's floors", 20, () -> {
            FightScene floors = GameStep.find(play, FightScene.class);
            return floors != null && floors.interactive && floors.fightStarted;
        });
        assertNull(GameStep.find(play, RewardScene.class));
        FightScene floors = GameStep.find(play, FightScene.class);
        assertEquals(40102, play.game().furnaceData.floorId);

        play.tap(floors.cursor, 2);
        play.untilKind(9, 30);
        play.until("the door reported cleared", 20,
                () -> play.server.callCount("villagecp/furnace/update") == 1 && play.idle());
        JSONObject state = role.tables.getJSONObject("myFurnace");
        assertEquals(-401, state.getInt("doorId"));
        assertEquals(402, state.getInt("doorIdMax"));
        assertEquals(-401, play.game().furnaceData.doorId);
        assertEquals(402, play.game().furnaceData.doorIdMax);
    }

    /**
     * Job 32: the next door (402) is listed but locked while the first is not through: picking it
     * names the door to pass first, and nothing is chosen (no furnace/update).
     */
    @Test
    public void aLockedDoorNamesTheDoorToPassFirst() throws Exception {
        play = new Play();
        play.start();
        PetPlay.toWorldWith(play, r -> PetCalls.giveBuilding(r, BuildingCalls.TRIAL_TOWER, 8, 9, 1));
        openTrials();
        play.until("the door picker", 20, () -> {
            RewardScene picker = GameStep.find(play, RewardScene.class);
            return picker != null && picker.interactive;
        });
        RewardScene picker = GameStep.find(play, RewardScene.class);
        tapRow(picker.battleMap, 0);
        play.until("the message", 10, () -> play.messagePanel() != null);
        assertEquals("必须通过风之门才能挑战火之门。", play.messageText());
        assertNull(play.dialogBox());
        assertEquals(0, play.game().furnaceData.doorId);
        assertEquals(0, play.server.callCount("villagecp/furnace/update"));
    }
}
