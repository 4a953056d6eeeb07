/*
 * Reads one upgrade stage from config and sets each field only when its key is present, so absent
 * keys keep their earlier values; levelStep and bType are narrowed to byte.
 */
package app.upgrade;

import app.config.ConfigNode;

import app.base.BaseState;
import app.platform.Text;

public final class UpgradeConfig extends BaseState {
   public byte levelStep;
   public byte bType;
   public int addEachNum;
   public int addTotalNum;
   public int levelMax;

   public final void loadConfig(ConfigNode config) {
      Text key = new Text();
      key.setValue("levelStep");
      if(config.has(key)) {
         this.levelStep = (byte)config.getInt(key);
      }

      key.setValue("bType");
      if(config.has(key)) {
         this.bType = (byte)config.getInt(key);
         // bType is stored one lower than its config value, e.g. config 2 becomes 1, and
         // UpgradeTable compares that stored value with the upgrade type.
         --this.bType;
      }

      key.setValue("addEachNum");
      if(config.has(key)) {
         this.addEachNum = config.getInt(key);
      }

      key.setValue("levelMax");
      if(config.has(key)) {
         this.levelMax = config.getInt(key);
      }

      key.setValue("addTotalNum");
      if(config.has(key)) {
         this.addTotalNum = config.getInt(key);
      }

   }
}
