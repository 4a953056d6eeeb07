/*
 * Handles server replies chosen by response code. 1097 with type 0 gives the lottery draw a new
 * IndexSearcher and seed, and 1098 with type 0 sets the scene's userFlags to 1. 1101 handles
 * worship of a friend's statue: it reads the myWorship node, looks up the level entry and adds its
 * offsetX via addGold. It then records the friend, advances the daily worship task, reports to
 * ManorApi and refreshes that friend's row in the result list.
 */
package app.worship;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Text;

import app.stage.lottery.LotteryDraw;
import app.dialog.MenuPanel;
import app.platform.IndexSearcher;
import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.DataResponse;
import app.village12.ManorApi;

public final class WorshipHandler extends Callback {
   public GameState game = (GameState)current;
   public VillageWorshipScene world = (VillageWorshipScene)current;

   public WorshipHandler() {
      this.game = GameState.getInstance();
   }

   @Override
   public final void setResponse(Response response) {
      switch(response.code) {
      case 1097:
         if(response.type == 0) {
            LotteryDraw draw = this.game.mingGeData.collection;
            draw.rng = new IndexSearcher();
            draw.lastSeed = draw.rng.nextSeed();
         }
         break;
      case 1098:
         if(response.type == 0) {
            this.world.userFlags = 1;
         }
         break;
      case 1101:
         // While the active flag is set, the reply is ignored and the manor is refreshed instead,
         // as in WorshipScreen.
         if(this.game.hasActiveFlag()) {
            ManorApi manorApi = this.game.stateMachine.buildingHandler;
            ManorApi.refreshManorByDay();
         } else if(response.type >= 0) {
            DataResponse dataResponse = (DataResponse)response;
            // One key object is reused for every lookup by resetting its value.
            Text key = new Text();
            key.setValue("myWorship");
            ConfigNode worship = dataResponse.data2.getNode(key);
            if(worship != null) {
               key.setValue("wLevel");
               int level = worship.getInt(key);
               key.setValue("wLevelExp");
               worship.getInt(key);
               key.setValue("fuid");
               int friendUid = worship.getInt(key);
               key.setValue("fsid");
               Text friendSid = worship.getText(key);
               // wLevel is 1-based: level 3 reads items entry 2.
               TimedEffect levelInfo = (TimedEffect)this.game.worship.items.get(level - 1);
               Text message = (new Text("")).concat("\u83b7\u5f97\u58f0\u671b$0\u3002");
               Text amount = Text.fromInt(levelInfo.offsetX);
               message = message.replaceAll(this.game.tokenDollar0, amount);
               this.game.addGold(levelInfo.offsetX);
               (new MenuPanel()).openAt(message, 1, null);
               Text uid = Text.fromInt(friendUid);
               // The friend uid is stored as both key and value in vuIds.
               this.game.worship.vuIds.putEntry(uid, uid);
               this.game.dailyTargetData.addProgress(this.game.dailyTargetData.worshipTask, 1);
               ManorApi manor = this.game.stateMachine.buildingHandler;
               ManorApi.sendWorship(levelInfo.width, levelInfo.offsetX, friendUid, friendSid);
               int count = this.world.resultScene.sprites.size();

               // refresh the entry of the friend that was just worshipped
               for(int i = 0; i < count; ++i) {
                  WorshipScene row = (WorshipScene)this.world.resultScene.sprites.get(i);
                  if(row.target != null && row.target.friendId == friendUid) {
                     row.onShown();
                     break;
                  }
               }
               // Leaves the switch, so the notice below is shown only when myWorship is missing.
               break;
            }

            Text notice = new Text("\u8be5\u597d\u53cb\u5bb6\u6ca1\u6709\u795e\u50cf\u3002");
            (new MenuPanel()).openAt(notice, 1, null);
         }
      }

   }

   @Override
   public final void setIndex(int index) {
   }
}
