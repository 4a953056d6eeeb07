package app.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.GameState;
import app.battle8.EditorScreen;
import app.battle8.SceneStateHandler;
import app.battle8.ui.OffsetEvent;
import app.battle8.ui.result.ResultTopPopup;
import app.dialog.GridItem;
import app.dialog.ScrollGridView;
import app.map.treasure.AreaSkill;
import app.map.treasure.Skill;
import app.map3.GridLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class ScreenControllerTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** Taps item i of a grid once its items stand still. */
    private void tapItem(ScrollGridView grid, int i) throws Exception {
        GridItem item = settled(grid, i);
        play.tap(Sprite.getGlobalX(grid) + item.posX + item.screenWidth / 2,
                Sprite.getGlobalY(grid) + item.posY + item.screenHeight / 2);
    }

    /** Item i of a grid, once the grid's items stand still. */
    private GridItem settled(ScrollGridView grid, int i) throws Exception {
        play.until("the grid's items", 10, () -> grid.sprites.size() > i && grid.sprites.get(i) != null);
        GridItem item = (GridItem) grid.sprites.get(i);
        int[] last = { Integer.MIN_VALUE, Integer.MIN_VALUE };
        play.until("the items to stand still", 10, () -> {
            boolean still = item.posY == last[0] && item.posX == last[1];
            last[0] = item.posY;
            last[1] = item.posX;
            return still;
        });
        return item;
    }

    /**
     * Opens floor 0 of the tower in the map editor, as the editor's floor list does. No tap reaches
     * the editor, a developer's tool: the tower panel it is reached from opens only on a key
     * (MainState, input bit 128). Nor does one reach a cell's change of kind (SceneStateHandler
     * state 1): nothing in the program makes the OffsetEvent it takes, so it is called too.
     */
    private EditorScreen openEditor() throws Exception {
        GameStep.run(play, () -> {
            ResultTopPopup pick = new ResultTopPopup();
            pick.state = 1;
            pick.detach((GridLayout) play.game().magicSpaceData.mapTable.get(0));
        });
        play.until("the editor's floor", 20, () -> {
            EditorScreen s = GameStep.find(play, EditorScreen.class);
            return s != null && s.userData == 2 && s.interactive;
        });
        return GameStep.find(play, EditorScreen.class);
    }

    /**
     * Job 19: in the tower's map editor a cell made an area fight (kind 11) opens the area/dungeon
     * picker: the trial areas are listed, picking the first lists its dungeons, picking the second
     * and OK gives the cell that area and dungeon.
     */
    @Test
    public void anAreaAndItsDungeonArePickedForTheCell() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        EditorScreen editor = openEditor();
        assertTrue(play.game().magicSpaceData.ready);
        GameStep.run(play, () -> {
            editor.mapView.focus = editor.mapView.stageMap.getCell(3, 0);
            SceneStateHandler pick = new SceneStateHandler();
            pick.attach(editor.mapView, 1);
            pick.detach(new OffsetEvent(11));
        });
        play.until("the area picker", 20, () -> {
            ScreenController s = GameStep.find(play, ScreenController.class);
            return s != null && s.interactive;
        });
        ScreenController picker = GameStep.find(play, ScreenController.class);
        assertEquals(2, picker.canvas.dataSource.size());

        ScrollGridView shown = picker.pendingView;
        tapItem(picker.canvas, 0);
        play.until("the area's dungeons", 10, () -> picker.pendingView != shown);
        assertEquals("401", picker.session.first.value);
        assertEquals(2, picker.pendingView.dataSource.size());
        tapItem(picker.pendingView, 1);
        play.until("the dungeon picked", 10, () -> "40102".equals(picker.session.second.value));

        play.tap(picker.scene, 60);
        play.until("the picker to close", 10, () -> GameStep.find(play, ScreenController.class) == null);
        Skill cell = editor.mapView.stageMap.getCell(3, 0);
        assertEquals(11, cell.type);
        assertEquals(401, ((AreaSkill) cell).areaId);
        assertEquals(40102, ((AreaSkill) cell).resId);
    }

    /**
     * Job 19: the picker opens with the first area and its first dungeon selected; OK at once
     * gives the cell that area and dungeon.
     */
    @Test
    public void okAtOnceTakesTheFirstAreaAndDungeon() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        EditorScreen editor = openEditor();
        GameStep.run(play, () -> {
            editor.mapView.focus = editor.mapView.stageMap.getCell(3, 0);
            SceneStateHandler pick = new SceneStateHandler();
            pick.attach(editor.mapView, 1);
            pick.detach(new OffsetEvent(11));
        });
        play.until("the area picker", 20, () -> {
            ScreenController s = GameStep.find(play, ScreenController.class);
            return s != null && s.interactive && s.pendingView != null;
        });
        ScreenController picker = GameStep.find(play, ScreenController.class);
        assertEquals(0, picker.canvas.selectedIndex);
        assertEquals(0, picker.pendingView.selectedIndex);
        settled(picker.canvas, 1);
        settled(picker.pendingView, 1);

        play.tap(picker.scene, 60);
        play.until("the picker to close", 10, () -> GameStep.find(play, ScreenController.class) == null);
        Skill cell = editor.mapView.stageMap.getCell(3, 0);
        assertEquals(401, ((AreaSkill) cell).areaId);
        assertEquals(40101, ((AreaSkill) cell).resId);
    }
}
