/*
 * Finish handler that, in mode 0 with non-null data, shows a tooltip for the day selected in the
 * page's grid. It compares the selected index with the number of whole days since the activity
 * started to pick one of three templates. It then fills $0 to $3 with month, day, the reward's
 * percent and its reward amount, and places a TipPopup over the selected cell's global bounds.
 * Other modes do nothing.
 */
package app.redpacket;

import app.GameState;
import app.platform.DateTime;
import app.platform.Rect2;
import app.platform.Text;
import app.reward.DailyReward;
import app.reward.RewardCalendar;
import app.tip.TipPopup;

import sprite.FinishHandler;
import sprite.Sprite;

import app.base.BaseState;

public final class RedPacketTip extends FinishHandler {
    public int mode;
    public RedPacketPage page = (RedPacketPage) RedPacketTip.current;


    @Override
    public final void detach(BaseState data) {
        switch (this.mode) {
            case 0:

                // A detach with null data, as sent by the page's update, shows no tooltip.
                if (data == null) {
                    return;
                }


                RewardCalendar shopping = GameState.getInstance().shoppingSeedData;
                // The selected index is used both for dailyRewards and for the grid's sprites, so
                // the two lists must line up by position.
                int day = this.page.pageStyle.selectedIndex;
                GameState game = GameState.getInstance();
                // number of whole days since the event started
                int today = (game.mapHolder2.currentTime() - game.timeWindows.activity.start) / 86400;
                DailyReward reward = (DailyReward) shopping.dailyRewards.get(day);
                // timestamp is in seconds, the parser expects milliseconds
                DateTime date = DateTime.parse(Text.fromInt(reward.timestamp).concat("000"));
                date.addHours(DateTime.getTimezoneOffsetHours());
                int month = date.month() + 1;
                int dayOfMonth = date.dayOfMonth();
                Text message;
                // With activity start 0 and now 200000, today is 2. Selecting index 2 shows the
                // accumulating template, index 1 shows the template with the rebate, and index 3
                // shows only the date.
                if (day == today) {
                    message = new Text("$0月$1日的红包|该日已经消费$2钻石|红包积累中");
                } else if (day < today) {
                    message = new Text("$0月$1日的红包|该日已经消费$2钻石|返利$3钻石");
                } else {
                    message = new Text("$0月$1日的红包");
                }
                Text monthText = Text.fromInt(month);
                Text msg1 = message.replaceAll(game.tokenDollar0, monthText);
                Text dayText = Text.fromInt(dayOfMonth);
                Text msg2 = msg1.replaceAll(game.tokenDollar1, dayText);
                Text percentText = Text.fromInt(reward.percent);
                // Templates without $2 or $3 are left unchanged by these replacements; the
                // future-day template uses only month and day.
                Text msg3 = msg2.replaceAll(game.tokenDollar2, percentText);
                Text amountText = Text.fromInt(reward.getRewardAmount());
                Text msg4 = msg3.replaceAll(game.tokenDollar3, amountText);
                Rect2 bounds = new Rect2();
                RedPacketItem item = (RedPacketItem) this.page.pageStyle.sprites.get(this.page.pageStyle.selectedIndex);
                bounds.x = Sprite.getGlobalX(item);
                bounds.y = Sprite.getGlobalY(item);
                bounds.width = item.screenWidth;
                bounds.height = item.screenHeight;
                TipPopup popup = new TipPopup();
                // The popup is anchored to the selected cell's rectangle and bounded by the page
                // width, and then given a timer of 90.
                popup.placePopup(msg4, bounds.x, bounds.y, bounds.width, bounds.height, 16, this.page.screenWidth);
                popup.timer = 90;

                break;

            default:

                break;
        }
    }


}
