/*
 * Finish handler for the pet2 PetScene: bind sets the scene and a mode, and detach acts on it.
 * Modes 0 and 5 refresh the panels, while 6 and 7 refresh the labels and then the panels. Mode 2
 * pays to clear a running cooldown and reports it to the server.
 */
package app.pet2;

import app.GameState;
import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.Text;
import app.village12.ManorApi;
import sprite.FinishHandler;

public final class PetUpdateTask extends FinishHandler {
    public int mode;
    public PetScene owner;

    public PetUpdateTask() {
        this.owner = (PetScene) PetUpdateTask.current;
    }

    public final void bind(PetScene scene, int task) {
        this.owner = scene;
        this.mode = task;
    }

    @Override
    public final void detach(BaseState data) {
        switch (this.mode) {
            case 0:
                this.owner.refreshPanels();
                return;
            case 2:
                GameState game = GameState.getInstance();
                int time = game.mapHolder2.currentTime();
                int remaining = this.owner.pet.cdEndTime - time;
                // There is nothing to clear once the cooldown has ended. For example, cdEndTime
                // 500 at time 480 leaves 20 to be paid for.
                if (remaining <= 0) {
                    return;
                }
                // Any pending feeds go out through sendPetUpdate before the clear request.
                if (this.owner.feedCount > 0) {
                    int level = this.owner.pet.getLevel();
                    this.owner.sendPetUpdate(level, 0, 0, false);
                }
                PetSwapReply callback = new PetSwapReply();
                callback.owner = this.owner;
                GameState gs = GameState.getInstance();
                // The local cooldown reset and the cost from getFeedCost of the remaining time are
                // both applied before the request is sent, without waiting for the reply.
                this.owner.pet.cdEndTime = 0;
                this.owner.pet.cdIsRed = 0;
                int remaining2 = gs.bookData.costTable.getFeedCost(remaining);
                gs.addFarmPoints(0 - remaining2);
                ManorApi api = gs.stateMachine.buildingHandler;
                int id = this.owner.pet.petId;
                GameState gs2 = GameState.getInstance();
                Text parent = new Text("manorcp");
                Text child = new Text("pet");
                Text action = new Text("clearcd");
                ConfigNode config = new ConfigNode();
                Text t = new Text();
                Text text = t;
                text.setValue("id");
                config.put(text, id);
                text.setValue("opdate");
                int time2 = gs2.mapHolder2.currentTime();
                config.put(text, time2);
                // Sends manorcp/pet/clearcd with the pet id and the current time under code 1074,
                // which PetSwapReply receives.
                gs2.stateMachine.sendRequest(gs2.stateMachine.apiHost, parent, child, action, 1074, config, true, true, true, callback);
                return;
            case 5:
                this.owner.refreshPanels();
                return;
            case 6:
            case 7:
                this.owner.refreshLabels();
                this.owner.refreshPanels();
                return;
            default:
                return;
        }
    }
}
