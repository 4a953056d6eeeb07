package app.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.object.MapObject;
import app.object.ObjectConfig;
import app.platform.IntHolder;
import app.pet.PetPlay;
import app.player.PlayerEntry;
import app.state.walk.UnitAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.PetCalls;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class BuildingTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 40, building: the build menu's pick of the pet house (CityAction 6, the seed's template)
     * is carried onto a free tile and confirmed (CityAction 9, item 1): the client asks
     * manorcp/layout/create (1077), the server keeps the building where it was put and charges its
     * price, and the client's building takes the server's id.
     */
    @Test
    public void placedBuildingIsKeptByTheServer() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(PlayerEntry.GOLD, 5000);
        play.toWorld();
        ManorScene manor = GameStep.find(play, ManorScene.class);
        ObjectConfig house = play.game().farmNpcs.findConfig(PetCalls.PET_HOUSE);
        assertNotNull("the seed's pet house template", house);
        int[] at = place(manor, house);
        GameServer.Role role = play.server.role(play.game().player.uid);
        play.until("the server keeps the building", 20, () -> play.idle() && role.buildings.size() == 1);

        GameServer.Building kept = role.buildings.values().iterator().next();
        assertEquals(PetCalls.PET_HOUSE, kept.configId);
        assertEquals(at[0], kept.x);
        assertEquals(at[1], kept.y);
        assertEquals(5000 - 300, role.values[GameServer.GOLD]);
        MapObject shown = play.game().farmNpcs.findById(kept.id);
        assertNotNull("the client's building has the server's id", shown);
        assertTrue(shown.confirmed);
        assertEquals(at[0], shown.x);
    }

    /** Picks the template in the build menu (CityAction 6) and confirms it on the first free tile (CityAction 9, item 1). */
    private int[] place(ManorScene manor, ObjectConfig config) throws Exception {
        int[] at = new int[2];
        GameStep.run(play, () -> {
            CityAction pick = new CityAction();
            pick.configure(manor, 6);
            pick.detach(config);
            drop(manor, 4, 1, at);
        });
        return at;
    }

    /**
     * On the game's side: puts the carried building on the first free tile from (from, from) on,
     * kept in at, and picks the ring menu's item there (CityAction 9: 1 confirms a new building,
     * 0 a move).
     */
    private static void drop(ManorScene manor, int from, int itemId, int[] at) {
        MapObject carried = manor.selector.selected.data;
        search:
        for (int y = from; y < 24; y++) {
            for (int x = from; x < 24; x++) {
                if (manor.canPlaceBuilding(x, y, carried)) {
                    at[0] = x;
                    at[1] = y;
                    break search;
                }
            }
        }
        manor.touchX = at[0];
        manor.touchY = at[1];
        CityAction place = new CityAction();
        place.configure(manor, 9);
        IntHolder item = new IntHolder();
        item.value = itemId;
        place.detach(item);
    }

    /**
     * Job 40, the world at login: the buildings the server keeps for the player (manor/index
     * mybuildings) are loaded into the own manor and stand on the world's grid at their tiles,
     * with their levels.
     */
    @Test
    public void keptBuildingsStandInTheWorldAtLogin() throws Exception {
        play = new Play();
        play.start();
        int[] id = new int[1];
        PetPlay.toWorldWith(play, role -> id[0] = PetCalls.giveBuilding(role, PetCalls.PET_HOUSE, 8, 9, 2));
        MapObject shown = play.game().farmNpcs.findById(id[0]);
        assertNotNull("the kept building is the client's", shown);
        assertEquals(PetCalls.PET_HOUSE, shown.config.index);
        assertEquals(8, shown.x);
        assertEquals(9, shown.y);
        assertEquals(2, shown.getStage());
        ManorScene manor = GameStep.find(play, ManorScene.class);
        UnitAction unit = manor.getBuildingById(PetCalls.PET_HOUSE);
        assertNotNull("the world shows it", unit);
        assertSame(shown, unit.data);
    }

    /**
     * Job 40, speeding up: a pet house under construction (BuildTime 600 s) is finished at once
     * for diamonds (CityAction 15, the speed-up dialog's confirm: manorcp/layout/acceleration
     * 1089); the server's and the client's diamonds drop by the SpeedUp 'build' price and the
     * server's build is done.
     */
    @Test
    public void speedUpFinishesTheBuildForDiamonds() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(PlayerEntry.GOLD, 5000);
        play.server.setStartValue(GameServer.DIAMONDS, 10);
        play.toWorld();
        ManorScene manor = GameStep.find(play, ManorScene.class);
        int[] at = place(manor, play.game().farmNpcs.findConfig(PetCalls.PET_HOUSE));
        GameServer.Role role = play.server.role(play.game().player.uid);
        play.until("the server keeps the building", 20, () -> play.idle() && role.buildings.size() == 1);
        GameServer.Building kept = role.buildings.values().iterator().next();
        assertTrue("still being built", kept.readyAt > play.server.now());

        GameStep.run(play, () -> {
            manor.touchX = at[0];
            manor.touchY = at[1];
            CityAction speedUp = new CityAction();
            speedUp.configure(manor, 15);
            speedUp.detach(null);
        });
        play.until("the server's build is done", 20, () -> play.idle() && kept.readyAt <= play.server.now());

        assertEquals(9, role.values[GameServer.DIAMONDS]);
        assertEquals(9, play.game().player.resources.getValue(0));
        MapObject shown = play.game().farmNpcs.findById(kept.id);
        assertTrue(shown.ripeTime <= play.game().mapHolder2.currentTime());
    }
    /**
     * Job 40, moving: the ring menu's move (CityAction 9, item 8) picks the building up; dropped
     * on another free tile and confirmed (item 0), the move is sent (manorcp/layout/move 1079) and
     * the server keeps the building at the new tile, as the client shows it.
     */
    @Test
    public void movedBuildingIsKeptAtItsNewTile() throws Exception {
        play = new Play();
        play.start();
        int[] id = new int[1];
        GameServer.Role role = PetPlay.toWorldWith(play,
                r -> id[0] = PetCalls.giveBuilding(r, PetCalls.PET_HOUSE, 8, 9, 1));
        ManorScene manor = GameStep.find(play, ManorScene.class);
        GameStep.run(play, () -> {
            manor.touchX = 8;
            manor.touchY = 9;
            CityAction move = new CityAction();
            move.configure(manor, 9);
            IntHolder item = new IntHolder();
            item.value = 8;
            move.detach(item);
        });
        play.until("the building picked up", 10, () -> manor.selector.selected != null
                && manor.selector.selected.data.objectId == id[0] && manor.selector.selected.param == 8);
        int[] at = new int[2];
        GameStep.run(play, () -> drop(manor, 14, 0, at));
        play.until("the server's move", 20, () -> play.idle() && role.buildings.get(id[0]).x == at[0]);

        assertEquals(at[1], role.buildings.get(id[0]).y);
        MapObject shown = play.game().farmNpcs.findById(id[0]);
        assertEquals(at[0], shown.x);
        assertEquals(at[1], shown.y);
    }

    /**
     * Job 40, upgrading: the ring menu's upgrade (CityAction 8) shows the pet house's next stage,
     * and its confirm (CityAction 9, item 2: manorcp/layout/uplevel 1087) raises it; the server
     * times and prices the upgrade by the template's next Stage row as the client does (900 s,
     * 300 gold). The ring items are called through the game step, as the move test does: no tap
     * reaches the ring menu yet (the HUD takes the presses meant for the world).
     */
    @Test
    public void upgradeTakesTheNextStagesTimeAndGold() throws Exception {
        play = new Play();
        play.start();
        int[] id = new int[1];
        GameServer.Role role = PetPlay.toWorldWith(play,
                r -> id[0] = PetCalls.giveBuilding(r, PetCalls.PET_HOUSE, 8, 9, 1));
        int gold = role.values[GameServer.GOLD];
        ManorScene manor = GameStep.find(play, ManorScene.class);
        GameStep.run(play, () -> {
            manor.touchX = 8;
            manor.touchY = 9;
            CityAction upgrade = new CityAction();
            upgrade.configure(manor, 8);
            upgrade.detach(null);
        });
        play.until("the next stage shown", 10, () -> manor.selector.selected instanceof app.state.walk.UpgradeTask);
        GameStep.run(play, () -> {
            CityAction confirm = new CityAction();
            confirm.configure(manor, 9);
            IntHolder item = new IntHolder();
            item.value = 2;
            confirm.detach(item);
        });
        GameServer.Building kept = role.buildings.get(id[0]);
        play.until("the server's upgrade", 20, () -> play.idle() && kept.level == 2);

        MapObject shown = play.game().farmNpcs.findById(id[0]);
        assertTrue(Math.abs(kept.readyAt - shown.ripeTime) <= 2);
        assertTrue(Math.abs(kept.readyAt - play.server.now() - 900) <= 2);
        assertEquals(gold - 300, role.values[GameServer.GOLD]);
        assertEquals(gold - 300, play.game().getGold());
    }

    /**
     * Job 40, dismantling: a picked-up building's dismantle (CityAction 9, item 7) asks first; yes
     * removes it (manorcp/layout/dismantle 1078) on both sides and, as on the client, pays nothing
     * back. The ring items are called through the game step (no tap reaches the ring menu yet).
     */
    @Test
    public void dismantledBuildingPaysNothingBack() throws Exception {
        play = new Play();
        play.start();
        int[] id = new int[1];
        GameServer.Role role = PetPlay.toWorldWith(play,
                r -> id[0] = PetCalls.giveBuilding(r, PetCalls.PET_HOUSE, 8, 9, 1));
        int gold = role.values[GameServer.GOLD];
        ManorScene manor = GameStep.find(play, ManorScene.class);
        for (int value : new int[] { 8, 7 }) {
            GameStep.run(play, () -> {
                manor.touchX = 8;
                manor.touchY = 9;
                CityAction ring = new CityAction();
                ring.configure(manor, 9);
                IntHolder item = new IntHolder();
                item.value = value;
                ring.detach(item);
            });
            play.until("the building picked up", 10, () -> manor.selector.selected != null);
        }
        play.tapDialog(4);
        play.until("the server's dismantle", 20, () -> play.idle() && role.buildings.isEmpty());

        assertEquals(gold, role.values[GameServer.GOLD]);
        assertEquals(gold, play.game().getGold());
    }
}
