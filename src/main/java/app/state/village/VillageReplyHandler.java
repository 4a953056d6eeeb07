/*
 * Receives replies to the request sent when a villager is tapped. For code 1095 with a
 * non-negative type, it reads the Amt field, shows that amount with a worker burst at the villager
 * and adds it as coins. Any 1095 reply then requests the villager's fade state.
 */
package app.state.village;

import app.base.BaseState;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.DataResponse;

// Callback that reports the server's reply back to the owning villager behavior.
public final class VillageReplyHandler extends Callback {

    public VillageBehavior owner;

    public VillageReplyHandler() {
        BaseState current = BaseState.current;
        owner = (VillageBehavior) current;
    }

    /**
     * Index updates are ignored.
     */
    @Override
    public final void setIndex(int value) {
    }

    @Override
    public final void setResponse(Response request) {
        switch (request.code) {
        case 1095:
            // Show and credit the coin amount returned by the server.
            DataResponse response = (DataResponse) request;
            // A negative type skips the reward, but the fade request below still runs, so the
            // villager never waits forever.
            if (response.type >= 0) {
                Text amt = new Text("Amt");
                // For example, an Amt of 30 spawns workers showing 30 and adds 30 coins.
                int amount = response.data2.getInt(amt);
                owner.scene.spawnWorkers(0, amount, owner.sprite.cellX, owner.sprite.cellZ, owner.sprite.cellDepth,
                        owner.scene, 6);

                owner.scene.game.addCoins(amount);
            }
            owner.sprite.pivotY = 4;
            break;
        }
    }
}
