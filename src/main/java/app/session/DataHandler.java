/*
 * Receives a hero picked in the grid: in state 6 it copies the entry's name into the screen's
 * targetName, hides the grid and requests page 2.
 */
package app.session;

import app.base.BaseState;
import app.hero.HeroEntry;
import sprite.FinishHandler;

public final class DataHandler extends FinishHandler {

    public int state;

    public BattleScreen target = (BattleScreen) DataHandler.current;

    @Override
    public final void detach(BaseState obj) {
        switch (state) {
            case 6: {
                HeroEntry selected = (HeroEntry) obj;
                target.targetName = selected.name;
                target.subScreen.active = false;
                target.userFlags = 2;
                break;
            }
            default:
                break;
        }
    }

}
