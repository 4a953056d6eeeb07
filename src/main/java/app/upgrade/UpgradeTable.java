/*
 * Combines a base UpgradeLevel per type with stage configs. getUpgradeInfo copies the base level
 * and cost, then finds the first stage whose bType equals the type. For types 1 and 3 it adds
 * addTotalNum for every full levelStep of farm points, with points capped at levelMax; other types
 * keep the base total.
 */
package app.upgrade;

import app.GameState;

import app.base.BaseState;
import app.platform.Arrays;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;

public final class UpgradeTable extends BaseState {
   public ObjectMap levelStages = null;
   public ObjectMap upgrades = null;

   public UpgradeTable() {
      this.levelStages = new ObjectMap();
      this.upgrades = new ObjectMap();
   }

   public final UpgradeLevel getUpgradeInfo(int type) {
      GameState client = GameState.getInstance();
      int points = client.getFarmPoints();
      Text key = Text.fromInt(type);
      UpgradeLevel base = (UpgradeLevel)this.upgrades.getEntry(key);
      UpgradeLevel result = new UpgradeLevel();
      int stageCount;
      // A type with no base entry gets a zeroed UpgradeLevel rather than null.
      if(base != null) {
         result.level = base.level;
         result.cost = base.cost;
         stageCount = this.levelStages.size();
         ObjectList stages = this.levelStages.values();

         for(int index = 0; index < stageCount; index++) {
            UpgradeConfig stage = (UpgradeConfig)stages.get(index);
            // If no stage matches, level and cost are copied but total stays 0.
            if(type == stage.bType) {
               switch(type) {
               case 1:
               case 3:
                  int capped = Arrays.min(points, stage.levelMax);
                  // Example: points 250, levelMax 200, levelStep 50, addTotalNum 10 and base total
                  // 100 give capped 200, 4 steps and a total of 140.
                  result.total = base.total + (capped / stage.levelStep) * stage.addTotalNum;
                  break;
               default:
                  result.total = base.total;
               }
               break;
            }
         }
      }

      return result;
   }
}
