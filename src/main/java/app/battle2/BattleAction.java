/*
 * Completion callback that the battle scene hands to pop-ups and to its config. When detach runs,
 * it drives the owning TopPopup according to actionType. Codes 1 and 2 post a request in the
 * owner's userFlags, which TopPopup.updateTree picks up on its next frame; code 0 leaves the
 * battle and code 3 replays it.
 */
package app.battle2;

import app.base.BaseState;
import app.battle5.BattleActor;
import app.battle5.BattleScene;
import sprite.FinishHandler;

public final class BattleAction extends FinishHandler {
    public int actionType;
    public TopPopup owner;

    public final void configure(int key, TopPopup popup) {
        this.actionType = key;
        this.owner = popup;
    }

    /**
     * Code 3 calls enter on every non-null unit of both sides, rewinds the round counter and
     * restarts playback in phase 1. Codes outside 0 to 3 do nothing.
     */
    @Override
    public final void detach(BaseState obj) {
        switch (this.actionType) {
            case 0:
                this.owner.exitBattle();
                break;
            case 1:
                TopPopup popup1 = this.owner;
                popup1.battle.waiting = false;
                popup1.userFlags = 1;
                break;
            case 2:
                this.owner.userFlags = 3;
                break;
            case 3:
                TopPopup popup = this.owner;
                BattleScene scene = popup.battle;
                int eCount3 = scene.enemies.size();

                int i;
                BattleActor unit;
                for(i = 0; i < eCount3; ++i) {
                    unit = (BattleActor) scene.enemies.get(i);
                    if (unit != null) {
                        unit.enter();
                    }
                }

                int hCount3 = scene.heroes.size();

                for(i = 0; i < hCount3; ++i) {
                    unit = (BattleActor) scene.heroes.get(i);
                    if (unit != null) {
                        unit.enter();
                    }
                }

                scene.nextRound = 0;
                scene.finished = false;
                scene.state = 1;
                popup.userFlags = 1;
        }

    }

    /**
     * configure later replaces the owner taken here, and every shown construction in TopPopup
     * calls it right away.
     */
    public BattleAction() {
        this.owner = (TopPopup) BattleAction.current;
    }
}
