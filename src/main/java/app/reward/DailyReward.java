/*
 * A single day's reward: getRewardAmount scales percent by the shop seed's rewardRate with integer
 * division, e.g. percent 50 and rate 200 give 100.
 */
package app.reward;

import app.GameState;

import app.base.BaseState;

public final class DailyReward extends BaseState {
   public int percent;
   public int timestamp;

   public final int getRewardAmount() {
      GameState client = GameState.getInstance();
      return this.percent * client.shoppingSeedData.rewardRate / 100;
   }
}
