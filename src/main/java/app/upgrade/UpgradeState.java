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

   /**
    * Loads the clear-cooldown prices of the seed "SpeedUp" ({name: {Time, FBPrice}}: FBPrice
    * diamonds per started block of Time seconds) into costTable under each name (build, feed,
    * pettrade, ...).
    */
   public final void loadCosts(app.config.ConfigNode node) {
      app.platform.ObjectList names = node.keys();
      for (int i = 0; i < names.size(); i++) {
         app.platform.Text name = (app.platform.Text) names.get(i);
         app.config.ConfigNode row = node.getNode(name);
         UpgradeCost cost = new UpgradeCost();
         cost.name = name;
         cost.unitCount = row.getInt(new app.platform.Text("Time"));
         cost.perUnit = row.getInt(new app.platform.Text("FBPrice"));
         this.costTable.costs.putEntry(name, cost);
      }
   }

   /**
    * Loads the pet settings of the seed "PetSetting": FeedCd (seconds one feed adds to the pet's
    * digestion time, timer), FeedCdMax (the digestion time that blocks feeding, cap), TempTime
    * (how long a temporary pet is kept, maxValue), TempCost (diamonds to keep one, cost) and
    * Knapsack, the bag slot prices by bag size: rows {MinLevel, MaxLevel (0 open), FBPrice}.
    */
   public final void loadPetSettings(app.config.ConfigNode node) {
      this.timer = node.getInt(new app.platform.Text("FeedCd"));
      this.cap = node.getInt(new app.platform.Text("FeedCdMax"));
      this.maxValue = node.getInt(new app.platform.Text("TempTime"));
      this.cost = node.getInt(new app.platform.Text("TempCost"));
      // Fusion (app.pet.formation.PetFusionScreen.calcPetValue): StrengthenBonus is the percent a
      // helper of the main pet's race gains (same template) or loses (other race), StrengthenRate
      // the factor on a helper's worth.
      this.bonus = node.getInt(new app.platform.Text("StrengthenBonus"));
      this.rate = node.getInt(new app.platform.Text("StrengthenRate"));
      app.platform.Text key = new app.platform.Text("Knapsack");
      if (node.has(key)) {
         app.data.DataArray rows = node.getArray(key);
         this.rangeList.ranges.clear();
         for (int i = 0; i < rows.size(); i++) {
            app.config.ConfigNode row = rows.get(i);
            UpgradeRange range = new UpgradeRange();
            range.minLevel = row.getInt(new app.platform.Text("MinLevel"));
            range.maxLevel = row.getInt(new app.platform.Text("MaxLevel"));
            range.value = row.getInt(new app.platform.Text("FBPrice"));
            this.rangeList.ranges.add(range);
         }
      }
   }
}
