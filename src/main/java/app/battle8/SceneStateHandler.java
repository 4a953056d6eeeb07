/*
 * Applies the choices made in the editing dialogs of a BattleScene to its focused cell. detach
 * switches on state, which attach sets. State 1 swaps the focused skill for a new one of the
 * chosen type. For types 10, 11, 12 and 15 it also opens a dialog whose callback is a fresh
 * handler attached with state 4, 3, 5 or 2, which later writes the dialog's result into the new
 * skill. State 0 sets the level. Each state casts its argument and the focus to the kinds its
 * dialog produces, so attach must be paired with the matching dialog.
 */
package app.battle8;

import app.platform.Rect2;
import app.platform.Text;

import event.Event;
import app.battle8.ConfirmWindow;
import app.battle8.ui.OffsetEvent;
import app.ui.flow.ChannelPair;
import app.ui.flow.ScreenController;
import app.ui.flow.StepHandler;
import app.ui.flow.ViewState;
import app.ui.menu.MenuController;
import app.ui.menu.MenuState;
import app.ui.menu.MenuStepHandler;
import app.battle8.ui.revive.ReviveButtonList;
import app.battle8.ui.revive.ReviveList;
import app.battle8.ui.revive.ReviveWindow;
import app.battle8.ui.revive.ReviveWindowHandler;
import app.base.BaseState;
import app.dialog.ScrollGridView;
import app.dialog.ScrollableList;
import game.stage.MapInfo;
import app.map.treasure.AreaSkill;
import app.map.treasure.AreaTask;
import app.map.treasure.DialogueTask;
import app.map.treasure.GridTeleportSkill;
import app.map.treasure.Skill;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.Position;
import app.layout.ButtonView;
import app.layout.GameLayer;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * One callback per dialog. It holds the scene rather than the skill, so a later state reads
 * whatever is focused when it runs.
 */
public final class SceneStateHandler extends FinishHandler {
    /**
     * Defaults to the current sprite taken as a BattleScene; attach replaces it.
     */
    public BattleScene scene = (BattleScene) SceneStateHandler.current;
    /**
     * Chooses the branch in detach; left at 0, it means a level update.
     */
    public int state;

    @Override
    public final void detach(BaseState param) {
        switch (this.state) {
            case 1:
                // The event carries the skill type picked for the focused cell.
                OffsetEvent event = (OffsetEvent) param;
                Skill oldSkill = scene.focus;
                // Replace the focused cell with a new skill of the chosen type, keeping its properties
                Skill newSkill = Skill.create(event.skillType, oldSkill.level);
                newSkill.config = oldSkill.config;
                newSkill.level = oldSkill.level;
                newSkill.slot = oldSkill.slot;
                newSkill.rank = oldSkill.rank;
                newSkill.cooldown = oldSkill.cooldown;
                newSkill.target = oldSkill.target;
                newSkill.effectHandler = oldSkill.effectHandler;
                newSkill.index = oldSkill.index;
                // The new skill is enabled and then written into the map's rows at its rank and
                // slot, the place the old one held, so the grid and the focus agree.
                newSkill.setEnabled(true);
                ((ObjectList) scene.game.magicSpaceData.currentMap.rows.get(newSkill.rank))
                        .setAt(newSkill.slot, newSkill);
                scene.focus = newSkill;
                // The effect handler shared with the old skill is switched to show the new type.
                scene.focus.effectHandler.setColumn(scene.focus.type);
                // If the player stands on the replaced cell, the player's cell follows it;
                // otherwise the player would keep a skill that is no longer in the grid.
                if (scene.game.magicSpaceData.currentMap.playerPosition.cell == oldSkill) {
                    scene.game.magicSpaceData.currentMap.playerPosition.cell = newSkill;
                }
                scene.refresh();
                                                // Only these four types open a dialog; for any other
                                                // type the work ends with the swap.
                                                switch (event.skillType) {
                    // Area picker: a grid of furnaceDoors values, each a MapInfo, shown from
                    // layout 0x89 frame 0x1e. Its result reaches state 3 as a ChannelPair.
                    case 11: {
                        SceneStateHandler handler = new SceneStateHandler();
                        handler.attach(this.scene, 3);
                        ScreenController controller = new ScreenController();
                        controller.pendingStep = handler;
                        controller.layout.load(0x89, -1);
                        controller.scene = controller.layout.createView(0x89);
                        controller.scene.frameIndex = 0x1e;
                        controller.scene.refreshSize();
                        StepHandler stepHandler = new StepHandler();
                        stepHandler.configure(controller, 1);
                        Rect2 rect = controller.scene.boundsFor(5);
                        ObjectList list = controller.game.furnaceData.furnaceDoors.values();
                        ViewState state3 = new ViewState();
                        state3.layout = state3.game.buildRenderInfo();
                        state3.layout.load(0x89, -1);
                        state3.setCursor(state3.layout.createView(0x89));
                        controller.canvas = new ScrollGridView();
                        ScrollGridView.setUp(controller.canvas, false, list, state3, stepHandler);
                        controller.canvas.spacingH = 2;
                        controller.canvas.spacingV = 0;
                        controller.canvas.scrollOffset = 0;
                        controller.canvas.selectedIndex = 0;
                        Sprite.setBounds(controller.canvas, rect.x, rect.y, rect.width, rect.height);
                        Scene.addSprite(controller, controller.canvas, null);
                        // The session starts on the first area, so the list must not be empty.
                        controller.startSession(((MapInfo) list.get(0)).areaId);
                        // The first area is the one shown selected: it is the pick until another
                        // is tapped (StepHandler mode 1 stores a tapped one the same way).
                        controller.session.first = ((MapInfo) list.get(0)).areaId;
                        // Centred: with a 480-wide screen and a 300-wide view, the x origin is 90;
                        // y is worked out the same way.
                        Sprite.startDrag(controller, null,
                                (controller.screenWidth - controller.scene.width) / 2, (controller.screenHeight - controller.scene.height) / 2,
                                controller.scene.width, controller.scene.height);
                        break;
                    }
                    // Dialogue picker: a ReviveWindow from frame 0x1c holding two lists. The
                    // languageStrings keys are bound as mode 1 and three fixed option labels as
                    // mode 2; state 5 expects a list of a text followed by an event.
                    case 12: {
                        SceneStateHandler handler4 = new SceneStateHandler();
                        handler4.attach(this.scene, 5);
                        ReviveWindow window = new ReviveWindow();
                        window.callback = handler4;
                        window.loader.load(0x89, -1);
                        window.view = window.loader.createView(0x89);
                        window.view.frameIndex = 0x1c;
                        window.view.refreshSize();
                        window.layer = (GameLayer) window.view.nodeAt(0x13);
                        Rect2 rect5 = window.view.boundsFor(13);
                        ReviveWindowHandler handler6 = new ReviveWindowHandler();
                        handler6.bind(window, 1);
                        ObjectList list2 = window.game.languageStrings.keys();
                        ReviveList list3 = new ReviveList();
                        list3.loader = list3.game.buildRenderInfo();
                        list3.loader.load(0x89, -1);
                        list3.setView(list3.loader.createView(0x89));
                        window.stageList = new ScrollableList();
                        ScrollableList.setup(window.stageList, false, list2, list3, handler6);
                        window.stageList.itemGap = 0;
                        window.stageList.scrollOffset = 0;
                        Sprite.setBounds(window.stageList, rect5.x, rect5.y, rect5.width, rect5.height);
                        Scene.addSprite(window, window.stageList, null);
                        Rect2 rect9 = window.view.boundsFor(14);
                        ReviveWindowHandler handler11 = new ReviveWindowHandler();
                        handler11.bind(window, 2);
                        ObjectList list4 = new ObjectList();
                        list4.add(new Text("消失"));
                        list4.add(new Text("买卖道具"));
                        list4.add(new Text("传送"));
                        ReviveButtonList list5 = new ReviveButtonList();
                        list5.loader = list5.game.buildRenderInfo();
                        list5.loader.load(0x89, -1);
                        list5.setView(list5.loader.createView(0x89));
                        window.optionList = new ScrollableList();
                        ScrollableList.setup(window.optionList, false, list4, list5, handler11);
                        window.optionList.itemGap = 0;
                        window.optionList.scrollOffset = 0;
                        Sprite.setBounds(window.optionList, rect9.x, rect9.y, rect9.width, rect9.height);
                        Scene.addSprite(window, window.optionList, null);
                        Sprite.startDrag(window, null,
                                (window.screenWidth - window.view.width) / 2, (window.screenHeight - window.view.height) / 2,
                                window.view.width, window.view.height);
                        break;
                    }
                    // Stage picker for area tasks: it lists stagesById of the dungeon keyed by the
                    // scene map's extraCount, shown from frame 0x1f. State 4 takes the chosen id
                    // as an IntHolder.
                    case 10: {
                        SceneStateHandler handler12 = new SceneStateHandler();
                        handler12.attach(this.scene, 4);
                        MenuController controller2 = new MenuController();
                        int id = scene.stageMap.layout.extraCount;
                        controller2.step = handler12;
                                                controller2.layout.load(0x89, -1);
                        controller2.scene = controller2.layout.createView(0x89);
                        controller2.scene.frameIndex = 0x1f;
                        controller2.scene.refreshSize();
                        Rect2 rect14 = controller2.scene.boundsFor(10);
                        MenuStepHandler handler15 = new MenuStepHandler();
                        handler15.owner = controller2;
                        handler15.mode = 1;
                        ObjectList list7 = ((MapInfo) controller2.game.dungeonEnemies.items.getEntry(Text.fromInt(id))).stagesById.values();
                        MenuState state6 = new MenuState();
                        state6.layout = state6.game.buildRenderInfo();
                        state6.layout.load(0x89, -1);
                        state6.setCursor(state6.layout.createView(0x89));
                        controller2.view = new ScrollGridView();
                        ScrollGridView.setUp(controller2.view, false, list7, state6, handler15);
                        controller2.view.spacingH = 2;
                        controller2.view.spacingV = 0;
                        controller2.view.scrollOffset = 0;
                        controller2.view.selectedIndex = 0;
                        Sprite.setBounds(controller2.view, rect14.x, rect14.y, rect14.width, rect14.height);
                        Scene.addSprite(controller2, controller2.view, null);
                        Sprite.startDrag(controller2, null,
                                (controller2.screenWidth - controller2.scene.width) / 2, (controller2.screenHeight - controller2.scene.height) / 2,
                                controller2.scene.width, controller2.scene.height);
                        break;
                    }
                    // Grid teleport: a confirm window from frame 0x1d starts at the skill's
                    // current grid position, with OK and cancel buttons taken from nodes 0x37 and
                    // 0x38. State 2 receives a Position.
                    case 15: {
                        GridTeleportSkill skill3 = (GridTeleportSkill) scene.focus;
                        SceneStateHandler handler16 = new SceneStateHandler();
                        handler16.attach(this.scene, 2);
                        ConfirmWindow window2 = new ConfirmWindow();
                        int gridX = skill3.gridX;
                        int gridY = skill3.gridY;
                        window2.callback = handler16;
                        window2.gridX = gridX;
                        window2.gridY = gridY;
                        window2.loader.load(0x89, -1);
                        window2.view = window2.loader.createView(0x89);
                        window2.view.frameIndex = 0x1d;
                        window2.view.refreshSize();
                        window2.okButton = (ButtonView) window2.view.nodeAt(0x37);
                        window2.cancelButton = (ButtonView) window2.view.nodeAt(0x38);
                        Sprite.startDrag(window2, null,
                                (window2.screenWidth - window2.view.width) / 2, (window2.screenHeight - window2.view.height) / 2,
                                window2.view.width, window2.view.height);
                        break;
                    }
                    default:
                        break;
                }
                break;

            // Stores the confirmed grid target on the focused teleport skill.
            case 2:
                Position position = (Position) param;
                GridTeleportSkill skill = (GridTeleportSkill) scene.focus;
                skill.gridX = position.x;
                skill.gridY = position.y;
                break;

            // Level update: a value of zero is accepted only for type 0 cells and is otherwise
            // ignored. The target shows the level plus one, so level 3 gives column 4.
            case 0:
                IntHolder levelHolder = (IntHolder) param;
                int cell = levelHolder.value;
                if ((cell != 0) || (scene.focus.type == 0)) {
                    scene.focus.level = cell;
                    int level = scene.focus.level + 1;
                    scene.focus.target.setColumn(level);
                    scene.refresh();
                                                        }
                break;

            // The stage id from the stage picker goes to the area task's resId.
            case 4:
                IntHolder holder2 = (IntHolder) param;
                ((AreaTask) scene.focus).resId = holder2.value;
                break;

            // Both ids arrive as text and are parsed to ints.
            case 3:
                ChannelPair pair = (ChannelPair) param;
                AreaSkill skill2 = (AreaSkill) scene.focus;
                skill2.areaId = pair.first.toInt();
                skill2.resId = pair.second.toInt();
                break;

            // Element 0 is the dialogue text and element 1 is the event; any other elements are
            // ignored.
            case 5:
                ObjectList args = (ObjectList) param;
                DialogueTask task = (DialogueTask) scene.focus;
                task.dialogue = (Text) args.get(0);
                task.eventRef = (Event) args.get(1);
                break;

            default:
                break;
        }
    }

    /**
     * Must run before the handler is handed to a dialog, because detach reads both fields.
     */
    public final void attach(Sprite ref, int marker) {
        this.scene = (BattleScene) ref;
        this.state = marker;
    }
}
