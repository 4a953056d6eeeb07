/*
 * Handles the server reply to the bag-space purchase sent by PetAction mode 6. On code 1075 it
 * raises resource 10, the bag capacity read by PetScene.refresh, by one. It then inserts an empty
 * state-1 slot just before the grid's last entry, so the buy slot stays at the end. Other codes
 * are ignored.
 */
package app.pet.scene;

import app.GameState;
import app.protocol.Callback;
import app.protocol.Response;

public final class PetReply extends Callback {
    public GameState game;
    public PetScene scene;

    public PetReply() {
        this.game = GameState.getInstance();
        this.scene = (PetScene) PetReply.current;
        this.game = GameState.getInstance();
    }

    @Override
    public final void setIndex(int n) {
    }

    @Override
    public final void setResponse(Response response) {
        switch (response.code) {
            case 1075:
                int count = this.game.player.resources.getValue(10) + 1;
                this.game.player.resources.setValue(10, count);
                int index = this.scene.shopArea.dataSource.size() - 1;
                PetSlot slot = new PetSlot();
                slot.pet = null;
                slot.state = 1;
                this.scene.shopArea.dataSource.insert(index, slot);
                return;
            default:
                return;
        }
    }
}
