package app.ui.menu;

import static org.junit.Assert.assertEquals;

import app.battle8.EditorScreen;
import app.battle8.SceneStateHandler;
import app.battle8.ui.OffsetEvent;
import app.battle8.ui.result.ResultTopPopup;
import app.dialog.GridItem;
import app.dialog.ScrollGridView;
import app.map.treasure.AreaTask;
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
public class MenuControllerTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    private void tapItem(ScrollGridView grid, int i) throws Exception {
        play.until("the grid's items", 10, () -> grid.sprites.size() > i && grid.sprites.get(i) != null);
        GridItem item = (GridItem) grid.sprites.get(i);
        int[] last = { Integer.MIN_VALUE, Integer.MIN_VALUE };
        play.until("the items to stand still", 10, () -> {
            boolean still = item.posY == last[0] && item.posX == last[1];
            last[0] = item.posY;
            last[1] = item.posX;
            return still;
        });
        play.tap(Sprite.getGlobalX(grid) + item.posX + item.screenWidth / 2,
                Sprite.getGlobalY(grid) + item.posY + item.screenHeight / 2);
    }

    /**
     * Opens floor 0 of the tower in the map editor and makes cell (3, 0) of the given kind. No tap
     * reaches the editor, a developer's tool: the tower panel it is reached from opens only on a
     * key (MainState, input bit 128). Nor does one reach a cell's change of kind
     * (SceneStateHandler state 1): nothing in the program makes the OffsetEvent it takes.
     */
    private EditorScreen editCell(int kind) throws Exception {
        GameStep.run(play, () -> {
            ResultTopPopup pick = new ResultTopPopup();
            pick.state = 1;
            pick.detach((GridLayout) play.game().magicSpaceData.mapTable.get(0));
        });
        play.until("the editor's floor", 20, () -> {
            EditorScreen s = GameStep.find(play, EditorScreen.class);
            return s != null && s.userData == 2 && s.interactive;
        });
        EditorScreen editor = GameStep.find(play, EditorScreen.class);
        GameStep.run(play, () -> {
            editor.mapView.focus = editor.mapView.stageMap.getCell(3, 0);
            SceneStateHandler pick = new SceneStateHandler();
            pick.attach(editor.mapView, 1);
            pick.detach(new OffsetEvent(kind));
        });
        return editor;
    }

    /**
     * Job 19: in the tower's map editor a cell made a fight (kind 10) opens the list menu of the
     * floor's dungeon area (101): its stages are listed, the last one picked and OK gives the cell
     * that stage.
     */
    @Test
    public void aStageOfTheFloorsAreaIsPickedForTheCell() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        EditorScreen editor = editCell(10);
        play.until("the list menu", 20, () -> {
            MenuController s = GameStep.find(play, MenuController.class);
            return s != null && s.interactive;
        });
        MenuController menu = GameStep.find(play, MenuController.class);
        assertEquals(3, menu.view.dataSource.size());
        tapItem(menu.view, 2);
        play.until("the stage picked", 10, () -> menu.selectedIndex > 0);

        play.tap(menu.scene, 61);
        play.until("the menu to close", 10, () -> GameStep.find(play, MenuController.class) == null);
        Skill cell = editor.mapView.stageMap.getCell(3, 0);
        assertEquals(10, cell.type);
        assertEquals(menu.selectedIndex, ((AreaTask) cell).resId);
        assertEquals(10181, ((AreaTask) cell).resId);
    }
}
