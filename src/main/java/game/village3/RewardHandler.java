/*
 * Receives the reward reply and writes its digits into the owning scene's wheels, which lets their
 * MiningTasks stop.
 */
package game.village3;

import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.DataResponse;

public final class RewardHandler extends Callback {

    public MainScene owner;

    public RewardHandler() {
        this.owner = (MainScene) RewardHandler.current;
    }

    @Override
    public final void setResponse(Response outputObj) {
        switch (outputObj.code) {
            case 7901:
                DataResponse data = (DataResponse) outputObj;
                Text key = new Text("FBReward");
                // Only code 7901 is handled; e.g. FBReward 1250 over five slots gives 0,1,2,5,0,
                // and any higher digits are dropped.
                int reward = data.data2.getInt(key);

                // Spread the reward's decimal digits over the slots, last slot first
                for (int count = this.owner.slots.size() - 1; count >= 0; count--) {
                    DigitSlot slot = (DigitSlot) this.owner.slots.get(count);

                    slot.digit = reward % 10;
                    reward /= 10;
                }
                break;
        }
    }

    @Override
    public final void setIndex(int index) {
    }
}
