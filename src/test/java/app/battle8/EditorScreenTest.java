package app.battle8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.GameState;
import app.battle2.TopPopup;
import app.pet.PetPlay;
import app.map.treasure.Skill;
import app.platform.Position;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.PetCalls;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class EditorScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Opens the tower (kind 17) as the tower panel's "enter" (scene/BattleScene result 1) does. No
     * tap reaches it: that panel opens only on a key (MainState, input bit 128), a developer's
     * switch, and no screen of the world opens the tower.
     */
    private EditorScreen open() throws Exception {
        GameStep.run(play, () -> {
            GameState game = play.game();
            game.magicSpaceData.ready = false;
            game.saveBase.createScene(17, 1, false);
        });
        play.until("the tower's floor", 20, () -> {
            EditorScreen s = GameStep.find(play, EditorScreen.class);
            return s != null && s.userData == 2 && s.isIdle() && s.interactive;
        });
        return GameStep.find(play, EditorScreen.class);
    }

    /** Taps the cell (x, y) of the floor on the screen. */
    private void tapCell(EditorScreen screen, int x, int y) throws Exception {
        Position p = screen.mapView.toPosition(x, y);
        play.tap(screen.mapView.toScreenX(p.x), screen.mapView.toScreenY(p.y));
    }

    private Skill playerCell() {
        return play.game().magicSpaceData.currentMap.playerPosition.cell;
    }

    /**
     * Job 36: entering the tower (treasure/enter 1103, the player's team 2014) shows floor 0 with
     * the player on its start; a tap on the yellow door walks over the yellow key (picked up) and
     * opens the door with it; a tap beyond walks through. Leaving the tower asks first, uploads the
     * progress (treasure/update 1105) and returns to the world.
     */
    @Test
    public void aKeyPickedUpOpensTheDoorAndTheTowerIsLeft() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.role(play.game().player.uid);
        EditorScreen screen = open();
        assertEquals(1, play.server.callCount("villagecp/treasure/enter"));
        assertEquals(1, play.server.callCount("villagecp/arena/getuserfight"));
        assertEquals(1, playerCell().type);
        assertEquals("0", screen.yellowKeyLabel.text.value);

        tapCell(screen, 2, 0);
        play.until("the door to open", 20, () -> !screen.mapView.stageMap.getCell(2, 0).isReady());
        assertEquals(1, playerCell().slot);
        assertEquals(0, play.game().magicSpaceData.gridLoader.checkCondition(604));

        play.until("the tower to take taps again", 20, () -> screen.isIdle());
        tapCell(screen, 3, 0);
        play.until("the player beyond the door", 20, () -> playerCell().slot == 3 && screen.isIdle());

        play.tap(screen.overlayView, 17);
        assertEquals("是否退出本关冒险？", play.dialogText());
        play.tapDialog(4);
        play.untilKind(4, 20);
        play.until("the progress upload", 20, () -> play.server.callCount("villagecp/treasure/update") == 1);
        JSONObject state = role.tables.getJSONObject("myMagicJower");
        assertEquals(1, state.getInt("enterTimes"));
        assertNotNull(state.optString("file", null));
    }

    /**
     * Job 36: a fight cell (kind 10, stage 10101 of the floor's dungeon area) is fought when the
     * player walks onto it: the battle plays (kind 9, the player's team from 2014 against the
     * stage's guard) and, once left, the tower is back with the player on the beaten cell, which
     * fights no more.
     */
    @Test
    public void aFightCellIsFoughtOnceAndTheTowerResumes() throws Exception {
        play = new Play();
        play.start();
        PetPlay.toWorldWith(play, r -> PetCalls.givePet(r, 2, 10, play.server.now()));
        EditorScreen screen = open();
        tapCell(screen, 2, 0);
        play.until("the door to open", 20, () -> !screen.mapView.stageMap.getCell(2, 0).isReady() && screen.isIdle());

        tapCell(screen, 3, 1);
        play.untilKind(9, 30);
        TopPopup fight = (TopPopup) play.current();
        assertTrue("the player won", fight.config.battleState.reachable);
        play.until("the fight's result", 90, () -> {
            fight.FightScene won = GameStep.find(play, fight.FightScene.class);
            return won != null && won.interactive;
        });
        fight.FightScene won = GameStep.find(play, fight.FightScene.class);
        assertEquals(22, won.map.frameIndex);
        play.tap(won.map, 59);

        play.untilKind(17, 20);
        play.until("the tower again", 20, () -> {
            EditorScreen s = GameStep.find(play, EditorScreen.class);
            return s != null && s != screen && s.userData == 2 && s.isIdle();
        });
        Skill cell = playerCell();
        assertEquals(10, cell.type);
        assertEquals(1, cell.rank);
        assertFalse("the beaten cell fights no more", cell.isReady());
    }

    /**
     * Job 36: the one yellow key opens one yellow door; walking on to the second door stops before
     * it with the message that a yellow key is needed, and the door stays shut.
     */
    @Test
    public void aSecondDoorWantsASecondKey() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        EditorScreen screen = open();
        tapCell(screen, 2, 0);
        play.until("the first door to open", 20, () -> !screen.mapView.stageMap.getCell(2, 0).isReady() && screen.isIdle());

        tapCell(screen, 4, 0);
        play.until("the message", 20, () -> play.messagePanel() != null);
        assertEquals("你需要一把黄色的钥匙。", play.messageText());
        play.until("the walk to end", 20, () -> screen.isIdle());
        assertEquals(3, playerCell().slot);
        assertTrue(screen.mapView.stageMap.getCell(4, 0).isReady());
        assertEquals("0", screen.yellowKeyLabel.text.value);
    }
}
