/*
 * Turns a finish event into opening one screen, chosen by the integer type. Type 0 opens the
 * arena, 1 starts a fight, 2 enters the pet screen, 3 fills treasure rewards and 4 opens settings.
 * Any other type does nothing.
 */
package app;

import app.base.BaseState;
import app.fight.ArenaScreen;
import app.fight2.FightScene;
import screens.settings.SettingsScreen;
import app.pet.Pet;
import app.pet5.PetScreen;
import sprite.FinishHandler;
import app.ui.treasure.TreasureScene;

public final class ActionDispatcher extends FinishHandler {
    public GameState owner;
    public int type;
    public BaseState target;

    public ActionDispatcher() {
        super();
        // Owner comes from the handler's current object here, and setType later replaces it with
        // the GameState instance.
        this.owner = (GameState) FinishHandler.current;
        this.target = null;
    }

    public void setType(int t) {
        this.owner = GameState.getInstance();
        this.type = t;
    }

    /**
     * Dispatch finish event based on type.
     */
    @Override
    public void detach(BaseState sender) {
        switch (type) {
            case 0:
                new ArenaScreen().init();
                break;
            case 1:
                new FightScene().startFight();
                break;
            case 2: {
                // The constructor leaves target null, so it must hold a Pet before detach runs
                // with type 2.
                Pet target = (Pet) this.target;
                new PetScreen().enter(target);
                break;
            }
            case 3:
                new TreasureScene().populateRewards();
                break;
            case 4:
                new SettingsScreen().open();
                break;
            default:
                break;
        }
    }
}
