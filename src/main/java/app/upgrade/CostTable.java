/*
 * Prices actions by duration. The costs map holds one UpgradeCost per name, and each getter looks
 * up its fixed name and charges perUnit for every started block of unitCount. The twelve getters
 * differ only in the key they look up.
 */
package app.upgrade;

import app.base.BaseState;
import app.platform.ObjectMap;
import app.platform.Text;

public final class CostTable extends BaseState {
   /**
    * Keyed by name Text; no method here adds entries, and the getters only read them.
    */
   public ObjectMap costs = null;

   public CostTable() {
      this.costs = new ObjectMap();
   }

   // charges perUnit for every started block of unitCount
   private static int computeCost(int amount, UpgradeCost cost) {
      // unitCount is used as a divisor, so it must be nonzero.
      int units = amount / cost.unitCount;
      // Any partial block rounds up. Example: amount 130, unitCount 60, perUnit 2 gives 2 units
      // with remainder 10, so 3 blocks and a total of 6; amount 0 costs 0.
      int roundedUnits = amount % cost.unitCount > 0?units + 1:units;
      int total = roundedUnits * cost.perUnit;
      return total;
   }

   private UpgradeCost findCost(Text key) {
      return (UpgradeCost)this.costs.getEntry(key);
   }

   /**
    * Each getter builds a fresh key per call and passes the found cost straight to computeCost, so
    * the name must already be present in costs.
    */
   public final int getBuildCost(int amount) {
      Text key = new Text("build");
      UpgradeCost cost = this.findCost(key);
      return computeCost(amount, cost);
   }

   public final int getFeedCost(int amount) {
      Text key = new Text("feed");
      UpgradeCost cost = this.findCost(key);
      return computeCost(amount, cost);
   }

   public final int getRadarCost(int amount) {
      Text key = new Text("radar");
      UpgradeCost cost = this.findCost(key);
      return computeCost(amount, cost);
   }

   public final int getArenaCost(int amount) {
      Text key = new Text("arena");
      UpgradeCost cost = this.findCost(key);
      return computeCost(amount, cost);
   }

   public final int getHuntCost(int amount) {
      Text key = new Text("hunt");
      UpgradeCost cost = this.findCost(key);
      return computeCost(amount, cost);
   }

   public final int getTradeCost(int amount) {
      Text key = new Text("trade");
      UpgradeCost cost = this.findCost(key);
      return computeCost(amount, cost);
   }

   public final int getRobCost(int amount) {
      Text key = new Text("rob");
      UpgradeCost cost = this.findCost(key);
      return computeCost(amount, cost);
   }

   public final int getEscortCost(int amount) {
      Text key = new Text("escort");
      UpgradeCost cost = this.findCost(key);
      return computeCost(amount, cost);
   }

   public final int getMagicspaceCost(int amount) {
      Text key = new Text("magicspace");
      UpgradeCost cost = this.findCost(key);
      return computeCost(amount, cost);
   }

   public final int getBreedCost(int amount) {
      Text key = new Text("breed");
      UpgradeCost cost = this.findCost(key);
      return computeCost(amount, cost);
   }

   public final int getTreasureCost(int amount) {
      Text key = new Text("treasure");
      UpgradeCost cost = this.findCost(key);
      return computeCost(amount, cost);
   }

   public final int getPettradeCost(int amount) {
      Text key = new Text("pettrade");
      UpgradeCost cost = this.findCost(key);
      return computeCost(amount, cost);
   }
}
