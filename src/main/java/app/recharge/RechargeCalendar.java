/*
 * Holds a per-day recharge schedule. loadConfig reads the per-day amount, the day count and a
 * '|'-separated "file" string. It builds one RechargeDay per day, whose claimed flag comes from
 * Arrays.hasBit(..., 1) on the matching entry. getTodayRecharge then maps the current time to a
 * day index counted from a fixed start timestamp and returns that day's entry, or null when now
 * falls in no day.
 */
package app.recharge;

import app.GameState;
import app.config.ConfigNode;

import app.base.BaseState;
import app.rechargeday.RechargeDay;
import app.platform.Arrays;
import app.platform.ObjectList;
import app.platform.Text;

public final class RechargeCalendar extends BaseState {
   public GameState game = (GameState) RechargeCalendar.current;
   public ObjectList rechargeDays = null;
   public boolean fileEmpty;
   public int days;
   public int amount;

   public RechargeCalendar() {
      this.game = GameState.getInstance();
      this.rechargeDays = new ObjectList();
      this.fileEmpty = false;
   }

   public final RechargeDay getTodayRecharge() {
      int now = this.game.mapHolder2.currentTime();

      for(int day = 0; day < this.days; day++) {
         // days are counted from a fixed start timestamp
         int dayStart = 1360425600 + day * 86400;
         // Each day covers dayStart through dayStart + 86399 inclusive, e.g. now = start + 90000
         // matches day 1; the size check keeps the index inside the list when days exceeds the
         // entries built.
         if(now >= dayStart && now <= dayStart + 86400 - 1 && day < this.rechargeDays.size()) {
            return (RechargeDay)this.rechargeDays.get(day);
         }
      }

      return null;
   }

   public final void loadConfig(ConfigNode config) {
      if(config != null) {
         this.rechargeDays.clear();
         Text key = new Text();
         key.setValue("amt");
         this.amount = config.getInt(key);
         key.setValue("days");
         this.days = config.getInt(key);
         key.setValue("file");
         Text file = config.getText(key);
         // Without a "file" value the list stays cleared, so getTodayRecharge finds no entry for
         // any day.
         if(file != null) {
            int length = file.length();
            int entryCount = 0;
            ObjectList entries = new ObjectList();
            if(length == 0) {
               this.fileEmpty = true;
            } else {
               entries = file.split('|');
               entryCount = entries.size();
            }

            for(int day = 0; day < this.days; day++) {
               RechargeDay rechargeDay = new RechargeDay();
               rechargeDay.amount = this.amount;
               rechargeDay.dayIndex = day;
               this.rechargeDays.add(rechargeDay);
               // Days past the number of file entries are unclaimed; an empty file leaves
               // entryCount at 0, so every day is unclaimed.
               if(day < entryCount) {
                  Text entry = (Text)entries.get(day);
                  boolean marked = Arrays.hasBit(entry.toInt(), 1);
                  rechargeDay.claimed = marked;
               } else {
                  rechargeDay.claimed = false;
               }
            }

         }
      }
   }
}
