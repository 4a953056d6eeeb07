/*
 * Keeps the settings and per-day entries of a reward calendar. loadConfig reads the rate,
 * settlement end time, description and open flag, and always empties the day list.
 * loadDailyRewards then rebuilds one DailyReward per day from the period start up to
 * settlementEndTime and copies percent from saved rewards whose timestamps match. getTotalRewards
 * sums each day's amount, and openRewardPanel marks the calendar open and sends a receive request.
 */
package app.reward;

import app.GameState;
import app.config.ConfigNode;

import app.base.BaseState;
import app.ordered.KeyedList;
import app.platform.ObjectList;
import app.platform.Text;
import app.village12.ShoppingHandler;

public final class RewardCalendar extends BaseState {
   public int rewardRate;
   public int settlementEndTime;
   public Text description;
   public KeyedList dailyRewards = null;
   public boolean isRewardOpen;

   public RewardCalendar() {
      this.dailyRewards = new KeyedList();
   }

   public final int getTotalRewards() {
      int count = this.dailyRewards.items.size();
      int total = 0;

      // Sums in list order; the result is 0 when the list is empty, as it is right after
      // loadConfig.
      for(int index = 0; index < count; index++) {
         DailyReward reward = (DailyReward)this.dailyRewards.get(index);
         total += reward.getRewardAmount();
      }

      return total;
   }

   public final void loadDailyRewards(ObjectList savedRewards) {
      GameState client = GameState.getInstance();
      // Whole days between the period start and settlementEndTime, rounded down: a span of 3 days
      // plus 5 hours gives 3 entries, and a span of zero or less gives none.
      int count = (this.settlementEndTime - client.timeWindows.period.start) / 86400;
      this.dailyRewards.clear();

      DailyReward reward;
      Text key;
      // one entry per day, keyed by the day's timestamp
      for(int day = 0; day < count; day++) {
         reward = new DailyReward();
         reward.timestamp = client.timeWindows.period.start + day * 86400;
         key = Text.fromInt(reward.timestamp);
         this.dailyRewards.add(reward, key);
      }

      count = savedRewards.size();

      for(int index = 0; index < count; index++) {
         reward = (DailyReward)savedRewards.get(index);
         key = Text.fromInt(reward.timestamp);
         // Saved rewards with no matching day are dropped, and only percent is copied. If two
         // saved rewards share a timestamp, the later one's percent wins.
         if(this.dailyRewards.containsKey(key)) {
            DailyReward existing = (DailyReward)this.dailyRewards.getByKey(key);
            existing.percent = reward.percent;
         }
      }

   }

   public final void loadConfig(ConfigNode config) {
      this.dailyRewards.clear();
      if(config != null) {
         Text key = new Text("RewardRate");
         this.rewardRate = config.getInt(key);
         key.setValue("SettlementEndTime");
         this.settlementEndTime = config.getInt(key);
         key.setValue("Desc");
         this.description = config.getText(key);
         key.setValue("isReward");
         // Any nonzero isReward value counts as open.
         if(config.getInt(key) == 0) {
            this.isRewardOpen = false;
         } else {
            this.isRewardOpen = true;
         }
      }

   }

   public final void openRewardPanel() {
      this.isRewardOpen = true;
      ShoppingHandler shopping = GameState.getInstance().stateMachine.shoppingHandler;
      GameState client = GameState.getInstance();
      Text module = new Text("villagecp");
      Text action = new Text("shopping");
      Text method = new Text("receive");
      ConfigNode params = new ConfigNode();
      // Sends the villagecp/shopping/receive request with code 8301 and empty params; isRewardOpen
      // is already true at this point and this method does not reset it.
      client.stateMachine.sendRequest(client.stateMachine.apiHost, module, action, method, 8301, params, true, true, true, null);
   }
}
