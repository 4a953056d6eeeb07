/*
 * Decides whether a daily refresh is due. When feature16 is on and manaDate has reached
 * nextRefreshTime, needsRefresh resets nextRefreshTime to the first configured refresh time later
 * in manaDate's day, or else to the first offset on the next day. It then reports due when the
 * current map time is past nextRefreshTime.
 */
package app.upgrade;

import app.GameState;

import app.platform.IntList;

public final class DailyRefresh {
   public int refreshCount;
   public int nextRefreshTime;
   public int refreshIndex;
   public int refreshStep;
   public IntList refreshTimes;

   public final boolean needsRefresh() {
      boolean due = false;
      GameState client = GameState.getInstance();
      if(client.features.feature16) {
         if(client.player.manaDate >= this.nextRefreshTime) {
            // Integer division floors manaDate to the start of its day, e.g. 90000 gives dayStart
            // 86400.
            int days = client.player.manaDate / 86400;
            int dayStart = days * 86400;
            // configured refresh times are offsets within the current day
            IntList times = new IntList();
            times.appendAll(client.bookData.dailyChecker.refreshTimes);
            int count = times.size();

            int index;
            for(index = 0; index < count; index++) {
               times.setValue(index, times.get(index) + dayStart);
            }

            for(index = 0; index < count; index++) {
               int time = times.get(index);
               if(time > client.player.manaDate) {
                  this.nextRefreshTime = time;
                  break;
               }
            }

            // Still true only when no offset lay after manaDate, so the next refresh is taken as
            // the first configured offset on the following day.
            if(client.player.manaDate >= this.nextRefreshTime) {
               this.nextRefreshTime = times.get(0) + 86400;
            }
         }

         // The test is strict: a current time equal to nextRefreshTime is not yet due.
         if(client.mapHolder2.currentTime() > this.nextRefreshTime) {
            due = true;
         }
      }

      return due;
   }
}
