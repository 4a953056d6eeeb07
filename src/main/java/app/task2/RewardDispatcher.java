/*
 * Shows a task's rewards one at a time. dispatchReward takes the first "type:value" string from
 * the entry's list and credits the player. It then opens a MenuPanel whose message has its $0
 * token, and for pets also $1, filled in. The panel gets a RewardCallback that calls
 * dispatchReward again, so the list drains one reward per panel. Once the list is empty, the
 * optional callback is notified with the entry.
 */
package app.task2;

import app.base.BaseState;
import app.dialog.MenuPanel;
import app.GameState;
import app.platform.ObjectList;
import app.platform.Text;
import sprite.FinishHandler;

public final class RewardDispatcher extends BaseState {
   public TaskEntry entry;
   public FinishHandler callback;

   public final void dispatchReward() {
      // Runs at the start of every step, including the last one that finds no rewards left.
      app.platform.GameState.disable();
      boolean hasRewards = this.entry.rewards.size() > 0;
      if(hasRewards) {
         // shows one reward and calls back here for the next one
         RewardCallback next = new RewardCallback();
         next.dispatcher = this;
         next.state = 0;
         TaskEntry current = this.entry;
         app.GameState client = app.GameState.getInstance();
         Text text = (Text)current.rewards.get(0);
         // The reward is removed before its panel opens, so the next callback moves on to the
         // following reward.
         current.rewards.removeAt(0);
         ObjectList parts = text.split(':');
         Text typeName = (Text)parts.get(0);
         // An unrecognized name maps to -1; no case matches it, so no panel opens for that reward.
         int type = TaskEntry.resourceTypeOf(typeName);
         Text value = (Text)parts.get(1);
         // Case numbers follow TaskEntry.resourceTypeOf, and each case calls the method shown: for
         // example type 1 ("gold") calls addCoins and type 2 ("reputation") calls addGold.
         switch(type) {
         case 0:
            client.addFarmPoints(value.toInt());
            text = (new Text("\u83b7\u5f97$0\u94bb\u77f3\u3002")).replaceAll(client.tokenDollar0, value);
            (new MenuPanel()).openAbove(text, 1, next);
            break;
         case 1:
            client.addCoins(value.toInt());
            text = (new Text("\u83b7\u5f97$0\u91d1\u5e01\u3002")).replaceAll(client.tokenDollar0, value);
            (new MenuPanel()).openLeftOf(text, 1, next);
            break;
         case 2:
            client.addGold(value.toInt());
            text = (new Text("\u83b7\u5f97$0\u58f0\u671b\u3002")).replaceAll(client.tokenDollar0, value);
            (new MenuPanel()).openOver(text, 1, next);
            break;
         case 3:
            client.addWood(value.toInt());
            text = (new Text("\u83b7\u5f97$0\u98df\u7269\u3002")).replaceAll(client.tokenDollar0, value);
            (new MenuPanel()).openBelow(text, 1, next);
            break;
         case 4:
            client.addReputation(value.toInt());
            text = (new Text("\u83b7\u5f97$0\u9b54\u6676\u3002")).replaceAll(client.tokenDollar0, value);
            (new MenuPanel()).openAt(text, 1, next);
            break;
         case 5:
            client.addFood(value.toInt());
            text = (new Text("\u83b7\u5f97$0\u4f53\u529b\u3002")).replaceAll(client.tokenDollar0, value);
            (new MenuPanel()).openWith(text, next);
            break;
         case 6:
            client.addStone(value.toInt());
            text = (new Text("\u83b7\u5f97$0\u7075\u8bc6\u3002")).replaceAll(client.tokenDollar0, value);
            (new MenuPanel()).openAt(text, 1, next);
            break;
         case 7:
            client.addMana(value.toInt());
            text = (new Text("\u83b7\u5f97$0\u7cbe\u7075\u7403\u3002")).replaceAll(client.tokenDollar0, value);
            (new MenuPanel()).openRightOf(text, 1, next);
            break;
         case 8:
            // For type 8 the value is an id: mingGeData records it, and npcNameData supplies the
            // display name that fills $0.
            int itemId = value.toInt();
            client.mingGeData.addEntry(itemId);
            text = new Text("\u83b7\u5f97$0\u3002");
            Text itemName = client.npcNameData.getName(itemId);
            text = text.replaceAll(client.tokenDollar0, itemName);
            (new MenuPanel()).openAt(text, 1, next);
            break;
         case 9:
            text = new Text("\u83b7\u5f97$0\u661f$1\u3002");
            // The pet value holds two comma-separated numbers, e.g. "pet:12,3": the name for 12
            // fills $1, and 3, passed through toInt and fromInt, fills $0.
            ObjectList petParts = value.split(',');
            int petId = ((Text)petParts.get(0)).toInt();
            Text part = client.npcNameData.getName(petId);
            text = text.replaceAll(client.tokenDollar1, part);
            part = Text.fromInt(((Text)petParts.get(1)).toInt());
            text = text.replaceAll(client.tokenDollar0, part);
            (new MenuPanel()).openAt(text, 1, next);
            break;
         case 10:
            // Type 10 only shows the message; this case changes no player value.
            text = (new Text("\u83b7\u5f97$0Vip\u7ecf\u9a8c\u3002")).replaceAll(client.tokenDollar0, value);
            (new MenuPanel()).openAt(text, 1, next);
         }
      } else if(this.callback != null) {
         // Reached when the list is already empty on entry, which happens after the last panel's
         // callback; the entry itself is passed on.
         this.callback.detach(this.entry);
      }

   }
}
