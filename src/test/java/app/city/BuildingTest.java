package app.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.map5.GameScreen;
import app.map5.MapScreen;
import app.object.MapObject;
import app.object.ObjectConfig;
import app.pet.PetPlay;
import app.player.PlayerEntry;
import app.social2.SocialPlay;
import app.state.walk.UnitAction;
import app.village.ring.RingItem;
import app.village.ring.RingLayout;

import pet.manor.PetManorScreen;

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
public class BuildingTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 40, building: the build menu's pick of the pet house (the seed's template) is carried on
     * the tile in the middle of the screen; a tap on its ring's build item (1) puts it there: the
     * client asks manorcp/layout/create (1077), the server keeps the building where it was put and
     * charges its price, and the client's building takes the server's id.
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
        assertEquals(at[0], shown.x);
    }

    /**
     * Picks the template in the build catalog (the HUD's menu, entry 5: app/map5/GameScreen, whose
     * first tab lists the nests) and taps the carried building's build item (1), which puts it
     * where it is carried; returns that tile.
     */
    private int[] place(ManorScene manor, ObjectConfig config) throws Exception {
        Hud.menu(play, 5);
        play.until("the template's cell in the catalog", 10, () -> cell(config) != null);
        SocialPlay.tap(play, cell(config));
        play.until("the carried building's ring", 10, () -> ring(manor, 1) != null);
        int[] at = { manor.touchX, manor.touchY };
        SocialPlay.tap(play, ring(manor, 1));
        return at;
    }

    /** The build catalog's cell of the template, once the catalog and its list stand; or null. */
    private MapScreen cell(ObjectConfig config) {
        GameScreen catalog = GameStep.find(play, GameScreen.class);
        if (catalog == null || !catalog.interactive || Sprite.hasChildren(play.game().mapState) || catalog.activeTarget == null) {
            return null;
        }
        for (int i = 0; i < catalog.activeTarget.sprites.size(); i++) {
            MapScreen cell = (MapScreen) catalog.activeTarget.sprites.get(i);
            if (cell != null && cell.pageModel == config && SocialPlay.resting(catalog.activeTarget, cell)) {
                return cell;
            }
        }
        return null;
    }

    /**
     * The item of the building's ring menu, once the ring stands and the item takes taps; or null.
     * Other jobs' tests open a building's ring by tapTile and tap its item with this.
     */
    public static RingItem ring(ManorScene manor, int id) {
        RingLayout ring = manor.buildMenu;
        RingItem item = ring == null ? null : ring.findItemById(id);
        return item != null && ring.userData == 1 && !Sprite.hasChildren(ring) && item.interactive ? item : null;
    }

    /** The middle of the tile on the screen. */
    private static int[] screen(ManorScene manor, int x, int y) {
        return new int[] { manor.camera.toScreenX(1080 + 40 * (x - y)), manor.camera.toScreenY(20 * (x + y + 1)) };
    }

    /** Taps the tile's middle and waits for the ring menu's item. */
    public static void tapTile(Play play, ManorScene manor, int x, int y, int item) throws Exception {
        int[] at = screen(manor, x, y);
        play.tap(at[0], at[1]);
        play.until("the ring menu of tile " + x + "," + y, 10, () -> ring(manor, item) != null);
        assertEquals(x, manor.touchX);
        assertEquals(y, manor.touchY);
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
     * Job 40, a finished build: a forge the server keeps built but unconfirmed stands in the world
     * with its done mark (BuildOrder state 10); a tap on it confirms it (manorcp/layout/createconfirm
     * 1084): the server keeps the confirmation and adds the experience the client adds (the
     * template's StartLevel), and the next login shows the forge confirmed.
     */
    @Test
    public void tappedFinishedBuildStaysConfirmed() throws Exception {
        play = new Play();
        play.start();
        int[] id = new int[1];
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            id[0] = PetCalls.giveBuilding(r, BuildingCalls.FORGE, 8, 9, 1);
            r.buildings.get(id[0]).confirmed = false;
        });
        ManorScene manor = GameStep.find(play, ManorScene.class);
        UnitAction unit = manor.getBuildingById(BuildingCalls.FORGE);
        play.until("the done mark", 10, () -> unit.isFinishing() && unit.animation.visible);
        assertFalse(unit.data.confirmed);
        int exp = role.values[GameServer.EXP];
        int[] at = screen(manor, 8, 9);
        play.tap(at[0], at[1]);
        GameServer.Building kept = role.buildings.get(id[0]);
        play.until("the server's confirmation", 20, () -> play.idle() && kept.confirmed);

        assertTrue(unit.data.confirmed);
        assertEquals(exp + 1, role.values[GameServer.EXP]);
        assertEquals(exp + 1, play.game().player.resources.getValue(PlayerEntry.EXP));
        GameStep.restart(play);
        assertTrue(play.game().farmNpcs.findById(id[0]).confirmed);
    }

    /**
     * Job 40, speeding up: a new pet house is being built (BuildTime 600 s) on the client as on
     * the server; a tap on it opens its ring, whose speed-up (item 10), confirmed, finishes it at
     * once for diamonds (manorcp/layout/acceleration 1089): the server's and the client's diamonds
     * drop by the SpeedUp 'build' price and the server's build is done.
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

        // Shown as being built: the ring offers the speed-up (item 10), whose dialog asks first.
        tapTile(play, manor, at[0], at[1], 10);
        SocialPlay.tap(play, ring(manor, 10));
        play.tapDialog(4);
        play.until("the server's build is done", 20, () -> play.idle() && kept.readyAt <= play.server.now());

        assertEquals(9, role.values[GameServer.DIAMONDS]);
        assertEquals(9, play.game().player.resources.getValue(0));
        MapObject shown = play.game().farmNpcs.findById(kept.id);
        assertTrue(shown.ripeTime <= play.game().mapHolder2.currentTime());
    }
    /**
     * Job 40, moving: a tap on a building opens its ring menu, whose move (item 8) picks it up; a
     * drag carries it to another free tile and the move ring's confirm (item 0) sends the move
     * (manorcp/layout/move 1079): the server keeps the building at the new tile, as the client
     * shows it.
     */
    @Test
    public void movedBuildingIsKeptAtItsNewTile() throws Exception {
        play = new Play();
        play.start();
        int[] id = new int[1];
        GameServer.Role role = PetPlay.toWorldWith(play,
                r -> id[0] = PetCalls.giveBuilding(r, PetCalls.PET_HOUSE, 11, 12, 1));
        ManorScene manor = GameStep.find(play, ManorScene.class);
        tapTile(play, manor, 11, 12, 8);
        SocialPlay.tap(play, ring(manor, 8));
        play.until("the building picked up", 10, () -> manor.selector.selected != null
                && manor.selector.selected.data.objectId == id[0] && ring(manor, 0) != null);
        drag(manor, 13, 14);
        SocialPlay.tap(play, ring(manor, 0));
        play.until("the server's move", 20, () -> play.idle() && role.buildings.get(id[0]).x == 13);

        assertEquals(14, role.buildings.get(id[0]).y);
        MapObject shown = play.game().farmNpcs.findById(id[0]);
        assertEquals(13, shown.x);
        assertEquals(14, shown.y);
    }

    /**
     * Upgrades the pet house on tile 8,9 by taps (ring item 13, the pets screen's 4, ring item 2)
     * and waits for the server's level 2.
     */
    private GameServer.Building upgrade(ManorScene manor, GameServer.Role role, int id) throws Exception {
        tapTile(play, manor, 8, 9, 13);
        SocialPlay.tap(play, ring(manor, 13));
        play.until("the building's pets", 10, () -> GameStep.popup(play, PetManorScreen.class, s -> s.interactive) != null);
        play.tap(GameStep.popup(play, PetManorScreen.class).mapLayer, 4);
        play.until("the next stage shown", 10,
                () -> manor.selector.selected instanceof app.state.walk.UpgradeTask && ring(manor, 2) != null);
        SocialPlay.tap(play, ring(manor, 2));
        GameServer.Building kept = role.buildings.get(id);
        play.until("the server's upgrade", 20, () -> play.idle() && kept.level == 2);
        return kept;
    }

    /** Drags the carried building from its tile to the given one with a finger. */
    private void drag(ManorScene manor, int x, int y) throws Exception {
        int[] from = screen(manor, manor.touchX, manor.touchY);
        int[] to = screen(manor, x, y);
        play.press(from[0], from[1]);
        play.frames(3);
        play.move(to[0], to[1]);
        play.frames(3);
        play.until("the building carried to " + x + "," + y, 10, () -> manor.touchX == x && manor.touchY == y);
        play.release(to[0], to[1]);
        play.frames(3);
    }

    /**
     * Job 40, upgrading: the ring menu's pets item (13) opens the building's pets screen, whose
     * upgrade button (4, CityAction 8) shows the pet house's next stage, and its ring's confirm
     * (item 2: manorcp/layout/uplevel 1087) raises it; the server times and prices the upgrade by
     * the template's next Stage row as the client does (900 s, 300 gold).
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
        GameServer.Building kept = upgrade(manor, role, id[0]);

        MapObject shown = play.game().farmNpcs.findById(id[0]);
        assertTrue(Math.abs(kept.readyAt - shown.ripeTime) <= 2);
        assertTrue(Math.abs(kept.readyAt - play.server.now() - 900) <= 2);
        assertEquals(gold - 300, role.values[GameServer.GOLD]);
        assertEquals(gold - 300, play.game().getGold());
    }

    /**
     * Job 40, collecting: a level-4 pet (template 1, Power 60, star 1) has worked in a stage-2
     * pet house for an hour and a half, and another of its template in another house (both as the
     * manor load lists them); the house's ring collect (item 9) pays what it earned
     * (manorcp/produce 1081, op settle) by the seed's PetMoney figures: Power grown LevelRate 10
     * percent a level (84 an hour) at StarRate 100 percent for star 1, RepeatRate 20 percent less
     * for the other working fox (67 an hour), a started hour its share. The client's gold and the
     * server's kept gold rise by the same amount.
     */
    @Test
    public void collectPaysWhatThePetEarnedOnBothSides() throws Exception {
        play = new Play();
        play.start();
        int[] id = new int[1];
        int[] start = new int[1];
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            id[0] = PetCalls.giveBuilding(r, PetCalls.PET_HOUSE, 8, 9, 2);
            GameServer.Building house = r.buildings.get(id[0]);
            house.petIds.add(PetCalls.givePet(r, 1, 4, play.server.now()));
            start[0] = play.server.now() - 5400;
            house.settlementDate = start[0];
            int other = PetCalls.giveBuilding(r, PetCalls.PET_HOUSE, 11, 12, 1);
            r.buildings.get(other).petIds.add(PetCalls.givePet(r, 1, 4, play.server.now()));
        });
        int gold = role.values[GameServer.GOLD];
        int clientGold = play.game().getGold();
        GameServer.Building kept = role.buildings.get(id[0]);
        PetPlay.ring(play, 8, 9, 9);
        play.until("the server's collect", 20, () -> play.idle() && kept.settlementDate != start[0]);

        int earned = 67 * (kept.settlementDate - start[0]) / 3600;
        assertTrue(earned >= 100);
        assertEquals(gold + earned, role.values[GameServer.GOLD]);
        assertEquals(clientGold + earned, play.game().getGold());
    }

    /**
     * Job 40, dismantling: a picked-up building's dismantle (ring item 7) asks first; yes removes
     * it (manorcp/layout/dismantle 1078) on both sides and, as on the client, pays nothing back.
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
        tapTile(play, manor, 8, 9, 8);
        SocialPlay.tap(play, ring(manor, 8));
        play.until("the building picked up", 10, () -> manor.selector.selected != null && ring(manor, 7) != null);
        SocialPlay.tap(play, ring(manor, 7));
        play.tapDialog(4);
        play.until("the server's dismantle", 20, () -> play.idle() && role.buildings.isEmpty());

        assertEquals(gold, role.values[GameServer.GOLD]);
        assertEquals(gold, play.game().getGold());
    }

    /**
     * Job 40, confirming an upgrade: an upgraded pet house (as above: 1087) is sped up (ring item
     * 10, 1089); its finished upgrade shows on the house, and a tap on it confirms it (manorcp/
     * layout/uplevelconfirm 1088): the client steps the house to stage 2, the server keeps the
     * upgrade confirmed, and both add the experience of the Stage row before (its sixth field, set
     * to 25 here).
     */
    @Test
    public void confirmedUpgradeGivesTheStagesExperience() throws Exception {
        play = new Play();
        play.start();
        seedRow("habitats", PetCalls.PET_HOUSE).put("Stage", "1,2,100,2*2,600,25,300,0;1,3,200,2*2,900,0,300,0");
        int[] id = new int[1];
        GameServer.Role role = PetPlay.toWorldWith(play,
                r -> id[0] = PetCalls.giveBuilding(r, PetCalls.PET_HOUSE, 8, 9, 1));
        ManorScene manor = GameStep.find(play, ManorScene.class);
        GameServer.Building kept = upgrade(manor, role, id[0]);
        tapTile(play, manor, 8, 9, 10);
        SocialPlay.tap(play, ring(manor, 10));
        play.tapDialog(4);
        UnitAction house = manor.getBuildingById(PetCalls.PET_HOUSE);
        play.until("the finished upgrade shown", 20, () -> play.idle() && house.state == 12);
        int[] at = screen(manor, 8, 9);
        play.tap(at[0], at[1]);
        play.until("the server's confirmation", 20, () -> play.idle() && kept.confirmed);

        MapObject shown = play.game().farmNpcs.findById(id[0]);
        assertEquals(2, shown.getStage());
        assertTrue(shown.confirmed);
        assertEquals(25, role.values[GameServer.EXP]);
        assertEquals(25, play.game().player.resources.getValue(PlayerEntry.EXP));
    }

    /**
     * Job 40, clearing a barrier: a barrier (a template of Kind 0: the seed's 农田, worth 7
     * experience here) stands on the manor; a tap opens its ring, whose clear item (6) pays its
     * gold (manorcp/layout/dismantle 1082); once cleared (BuildTime 0) a tap on it confirms
     * (dismantleconfirm 1083): it is gone on both sides, which took the same gold and added the
     * same experience.
     */
    @Test
    public void clearedBarrierIsGoneForItsGold() throws Exception {
        play = new Play();
        play.start();
        seedRow("buildings", 1).put("StartLevel", 7);
        int[] id = new int[1];
        GameServer.Role role = PetPlay.toWorldWith(play, r -> id[0] = PetCalls.giveBuilding(r, 1, 8, 9, 1));
        int gold = role.values[GameServer.GOLD];
        ManorScene manor = GameStep.find(play, ManorScene.class);
        tapTile(play, manor, 8, 9, 6);
        SocialPlay.tap(play, ring(manor, 6));
        UnitAction barrier = manor.getBuildingById(1);
        play.until("the cleared barrier shown", 20, () -> play.idle() && barrier.state == 4);
        int[] at = screen(manor, 8, 9);
        play.tap(at[0], at[1]);
        play.until("the server's confirmation", 20, () -> play.idle() && role.buildings.isEmpty());

        assertEquals(gold - 100, role.values[GameServer.GOLD]);
        assertEquals(gold - 100, play.game().getGold());
        assertEquals(7, role.values[GameServer.EXP]);
        assertEquals(7, play.game().player.resources.getValue(PlayerEntry.EXP));
    }

    /**
     * Job 40, a decoration's influence: a crystal tower (Kind 4, Bonus 10) picked up (ring item 8)
     * and dragged onto a pet house shows the house's influence label, drawn after all the tiles.
     */
    @Test
    public void carriedDecorationShowsTheHousesLabelOverTheTiles() throws Exception {
        play = new Play();
        play.start();
        seedRow("buildings", 5).put("Bonus", 10);
        PetPlay.toWorldWith(play, r -> {
            PetCalls.giveBuilding(r, PetCalls.PET_HOUSE, 8, 9, 1);
            PetCalls.giveBuilding(r, 5, 12, 13, 1);
        });
        ManorScene manor = GameStep.find(play, ManorScene.class);
        UnitAction house = manor.getBuildingById(PetCalls.PET_HOUSE);
        TargetLabel label = (TargetLabel) house.tasks.get(1);
        tapTile(play, manor, 12, 13, 8);
        SocialPlay.tap(play, ring(manor, 8));
        play.until("the tower picked up", 10, () -> manor.selector.selected != null && ring(manor, 0) != null);
        drag(manor, 8, 9);
        play.until("the house's label drawn after the tiles", 10, () -> manor.camera.drawList.indexOf(label) >= 0);
    }

    /** The seed's building template row of the id in the table, to change for a test. */
    private org.json.JSONObject seedRow(String table, int templateId) {
        synchronized (play.server) {
            org.json.JSONArray rows = play.server.seed().optJSONArray(table);
            for (int i = 0; i < rows.length(); i++) {
                if (rows.optJSONObject(i).optInt("Id") == templateId) {
                    return rows.optJSONObject(i);
                }
            }
        }
        throw new AssertionError("no template " + templateId);
    }
}
