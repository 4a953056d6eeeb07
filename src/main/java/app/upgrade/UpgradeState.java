package app.upgrade;

import app.GameState;

import app.pet.Pet;
import app.platform.Arrays;

public final class UpgradeState {
   public UpgradeTable upgradeTable = new UpgradeTable();
   public UpgradeRangeList rangeList = new UpgradeRangeList();
   public CostTable costTable = new CostTable();
   public UpgradeIndex indexes = new UpgradeIndex();
   public int level;
   public int exp;
   public int offset;
   public int offset2;
   public int index;
   public int maxValue;
   public int limit;
   public int lastLevel;
   public int bonus;
   public DailyRefresh dailyChecker = new DailyRefresh();
   /** The free strength gift the daily checker times (app.village9.VillageScreen). */
   public ManaGift current = new ManaGift();
   /** Diamond price of an extra arena challenge (arena buy 2012). */
   public app.fight.ChallengePrice challengePrice = new app.fight.ChallengePrice();
   public LinearFormula formula = new LinearFormula();
   public int rate;
   public int timer;
   public int cap;
   /** Farm points a temporary pet costs to keep (app.pet3 claim). */
   public int cost;

   /**
    * maxValue is a duration counted from the pet's creation time, and the result never drops below
    * zero. For example, with created 1000 and maxValue 600, now 1500 gives 100 and now 1700 gives
    * 0.
    */
   public final int getRemainingTime(Pet pet) {
      GameState client = GameState.getInstance();
      int now = client.mapHolder2.currentTime();
      int duration = this.maxValue;
      int created = pet.createTime;
      int remaining = created + duration - now;
      int clamped = Arrays.max(remaining, 0);
      return clamped;
   }
}
