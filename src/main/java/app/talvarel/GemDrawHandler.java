/*
 * Handles the reply to the gem lucky-draw request that VillageEvent sends with code 8400. It reads
 * the drawn gem id, counts one more draw as used, finds the wheel spot showing that gem and
 * records the gem in mingGeData. It then sets the spin's end point and starting step, and sets
 * userFlags to 2, which VillageEvent.updateTree turns into its spin state on the next tick.
 */
package app.talvarel;

import app.config.ConfigNode;

import app.platform.Conversions;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.DataResponse;

public final class GemDrawHandler extends Callback {

    public VillageEvent owner = (VillageEvent) GemDrawHandler.current;

    @Override
    public final void setIndex(int index) {

    }

    @Override
    public final void setResponse(Response response) {
        DataResponse castResponse = (DataResponse) response;
        switch (castResponse.code) {
            case 8400:
                VillageEvent event = this.owner;
                ConfigNode conf = castResponse.data2;
                int gemCount = event.activity.gems.size();
                int gemId = conf.getInt(new Text("gemId"));
                // Clearing hasGems stops VillageEvent.draw from painting the centre effect.
                event.activity.hasGems = false;
                event.activity.drawTimes++;
                event.refreshLabels();
                event.userFlags = 2;

                int i = 0;
                while (true) {
                    if (i >= gemCount) {
                        break;
                    }
                    VillageSpot spot = (VillageSpot) event.spots.get(i);
                    if (spot.sprite.resId == gemId) {
                        event.currentSpot = spot;
                        break;
                    }

                    i++;
                }

                event.game.mingGeData.addEntry(gemId);
                // stop after four more full turns on the drawn gem, with a small random offset
                event.timer %= 3600000;
                event.endTime = event.currentSpot.angle + 14400000;
                // With 6 gems halfSector is 3600000/6/2 = 300000, so the random offset passed to
                // nextInt lies between -150000 and 150000 around the drawn gem's angle.
                int halfSector = 3600000 / gemCount / 2;
                int negHalfSector = 0 - halfSector;
                int maxOffset = halfSector / 2;
                event.endTime += event.game.random.nextInt(negHalfSector / 2, maxOffset);
                // The remaining distance is scaled by 2/2000 and given 6 fractional bits before
                // roundStep. The result is scaled back by 2000 and the 6 bits are removed, giving
                // the first per-tick step, which updateTree lowers by 2000 each tick.
                int distance = (event.endTime - event.timer) * 2 / 2000 << 6;
                int rounded = Conversions.roundStep(distance);
                int scaledStep = rounded * 2000;
                event.step = scaledStep >> 6;
                break;
        }
    }
}
