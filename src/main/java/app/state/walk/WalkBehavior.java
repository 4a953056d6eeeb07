/*
 * Implements a unit on the manor map that loads its sprite from its map object's config and cycles
 * through states kept in state and nextState. When the unit is activated in state 0, it opens a
 * ring menu with the NPC's name at the sprite's screen position. Requested transitions are applied
 * in update, which switches task 11 on while the unit is in state 1. From state 1 it returns to
 * state 0 once the object has an id, refreshing quests; state 4 applies the unit's result.
 */
package app.state.walk;

import app.GameState;
import app.city.CityAction;
import app.city.ManorScene;
import app.object.MapObject;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.Text;
import app.quest.QuestManager;
import app.sprite.Sprite;
import app.village.ring.RingLayout;

public final class WalkBehavior extends UnitAction {
    @Override
    public final Sprite createSprite(MapObject spr) {
        GameState g = GameState.getInstance();
        Sprite s = g.serverLogic.getPak(spr.config.index, g.nullDb);
        moving = false;
        return s;
    }

    @Override
    public final void init(ManorScene ctx, MapObject entity) {
        this.battle = ctx;
        this.data = entity;
        this.tasks = new ObjectList();
        this.sprite = createSprite(entity);
        UnitAction.addTasks(this);
    }

    @Override
    public final boolean canAct() { 
        // The unit can act only when the scene is not busy and the unit is outside states 1 and 3.
        return battle.isNotBusy() && state != 1 && state != 3; 
    }

    /**
     * Runs in three steps each frame: the activation is handled, then any pending transition is
     * applied, then the current state's per-frame work runs.
     */
    @Override
    public final void update() {
        // Activation is ignored entirely while the scene is in mode 1.
        boolean isVisModeBlocked = battle.mode == 1;
        boolean canRunLoop = !isVisModeBlocked;
        
        if (active) {
            if (canAct() && canRunLoop) {
                if (animation != null && animation.visible) {
                    battle.refreshTile(this);
                    if (!app.platform.GameState.isMoved()) {
                        short column = animation.column;
                    }
                }
                if (nextState < 0) {
                    switch (state) {
                    case 0:
                        // Opening the menu only when none exists prevents repeated activations
                        // from stacking menus. The menu gets one IntHolder of 8 and actions
                        // configured with 9 and 13, and the scene's ready flag is cleared.
                        if (battle.buildMenu == null) {
                            ObjectList list = new ObjectList();
                            IntHolder holder = new IntHolder();
                            holder.value = 8;
                            list.add(holder);
                            CityAction action9 = new CityAction();
                            action9.configure(battle, 9);
                            CityAction action13 = new CityAction();
                            action13.configure(battle, 13);
                            battle.buildMenu = new RingLayout();

                            int x = battle.camera.toScreenX(sprite.cellX);
                            int y = battle.camera.toScreenY(sprite.cellZ);
                            int configId = data.config.index;
                            Text name = battle.game.npcNameData.getName(configId);
                            Text text = new Text();
                            battle.buildMenu.build(name, text, list, x, y, action13, action9, true, true);
                            battle.ready = false;
                        }
                        break;
                    }
                }
            }

            // The active flag is cleared even when nothing happened, so a single activation is
            // handled only once.
            active = false;
        }

        // If there is no pending state transition, skip the switch-transition block.
        if (nextState != -1) {
            switch (state) {
            // Task 11 is turned off when leaving state 1 and on when entering it, so it is active
            // exactly while the unit is in state 1.
            case 1: UnitAction.setTaskActive(this, 11, false); break;
            }

            state = nextState;
            nextState = -1;

            switch (state) {
            case 1: UnitAction.setTaskActive(this, 11, true); break;
            }
        }
        
        switch (state) {
        case 1:
            // A negative objectId keeps the unit in state 1. Once the id is non-negative, it
            // returns to state 0 next frame and the quest refresh runs.
            if (data.objectId >= 0) {
                nextState = 0;
                GameState game = battle.game;
                QuestManager quests = game.missionData;
                quests.refreshByType40();
            }
            break;
        case 4:
            UnitAction.applyResult(this);
            break;
        }
    }

    @Override
    public final void initTasks() {
        UnitAction.addTasks(this);
    }

    @Override
    public final void decideNext() {
        // Moving to state 1 takes effect on the next update.
        nextState = 1;
    }

    @Override
    public final boolean isDone() {
        // Outside mode 0 the unit always counts as done.
        return battle.mode == 0 ? battle.game.stateHolder.enabled : true;
    }

    @Override
    public final Text getTarget() {
        return null;
    }

    @Override
    public final void requestRetreat() {
        // Moving to state 4 makes update call applyResult on every frame spent in that state.
        nextState = 4;
    }

    @Override
    public final boolean isWaiting() { return state == 1; }
    @Override
    public final boolean isFinishing() { return false; }
    @Override
    public final boolean isMoving() { return false; }
    @Override
    public final void requestEnd() { }

}
