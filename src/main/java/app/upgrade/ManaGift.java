package app.upgrade;

import app.GameState;
import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Text;

/**
 * The free strength gift (feature 16, "extramana"; villagecp/user/manaReceive 6503) that
 * app.village9.VillageScreen shows: income is the strength one gift grants, limit the strength cap
 * the window names, and the gift times are UpgradeState.dailyChecker's refresh times.
 */
public final class ManaGift {

   /** Strength granted by one gift. */
   public int income;

   /** The next gift time (server seconds), as last read from the daily checker. */
   public int nextGiftTime;

   /** The strength cap shown in the gift window. */
   public final Limit limit = new Limit();

   public static final class Limit {
      public int max;

      public int value() {
         return this.max;
      }
   }

   /**
    * True while a gift can be received: the daily checker's refresh time has passed since the
    * last receive. Also refreshes nextGiftTime for the countdown.
    */
   public boolean isActive() {
      DailyRefresh checker = GameState.getInstance().bookData.dailyChecker;
      boolean due = checker.needsRefresh();
      this.nextGiftTime = checker.nextRefreshTime;
      return due;
   }

   /**
    * Reads the gift table: "income" (strength per gift), "limit" (strength cap) and "time" (the
    * gift times as second offsets within a day, ascending), which go to the daily checker. A null
    * node changes nothing.
    */
   public void load(ConfigNode node) {
      if (node == null) {
         return;
      }
      Text key = new Text("income");
      if (node.has(key)) {
         this.income = node.getInt(key);
      }
      key = new Text("limit");
      if (node.has(key)) {
         this.limit.max = node.getInt(key);
      }
      key = new Text("time");
      if (node.has(key)) {
         DataArray times = node.getArray(key);
         DailyRefresh checker = GameState.getInstance().bookData.dailyChecker;
         checker.refreshTimes = new app.platform.IntList();
         for (int i = 0; i < times.size(); i++) {
            checker.refreshTimes.add(times.getText(i).toInt());
         }
         checker.nextRefreshTime = 0;
      }
   }
}
