/*
 * Callback that, on response code 8300, refills the page's day list from the calendar's daily
 * rewards and writes the total rebate into the amount label. The rebate replaces $0 in the page's
 * message. Other codes are ignored.
 */
package app.redpacket;

import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;

public final class RedPacketRefresher extends Callback {
    public RedPacketPage page;

    public RedPacketRefresher() {
        this.page = (RedPacketPage) RedPacketRefresher.current;


    }

    @Override
    public final void setIndex(int index) {

    }


    @Override
    public final void setResponse(Response response) {
        switch (response.code) {
            default:


                break;
            case 8300:
                RedPacketPage owner = this.page;
                owner.dayList.clear();
                owner.dayList.addAll(owner.game.shoppingSeedData.dailyRewards.items);
                // Pads short lists so the calendar keeps at least 21 slots; 7 rewards become 21
                // entries, while 30 stay 30.
                if (owner.dayList.size() < 21) {
                    owner.dayList.setSize(21);
                }

                Text rebate = Text.fromInt(owner.game.shoppingSeedData.getTotalRewards());
                owner.amountLabel.text = owner.message.replaceAll(owner.game.tokenDollar0, rebate);
                break;
        }
    }
}
