/*
 * Handles the reply to the fight request sent from FightUnitView. A reply with code 2014 and type
 * 0 loads the UserFight and myFight nodes of its config data, computes a path between them, closes
 * the BattleScene and starts a battle with a result page filled from the player and the selected
 * entry. Other types show the reply's message in a menu panel. The caller must assign battleScene,
 * and set its battleData, before a reply arrives.
 */
package app.battle;

import app.GameState;
import app.base.BaseState;
import sprite.FinishHandler;
import app.battle2.BattleUtil;
import app.battle2.PathResult;
import app.battle2.path.PathNode;
import app.battle4.BattleResultPage;
import app.config.ConfigNode;
import app.dialog.MenuPanel;
import app.fight.FightResult;
import app.platform.Text;
import app.player.PlayerEntry;
import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.DataResponse;

public final class ServerMessageHandler extends Callback {
   public GameState context = (GameState)current;
   public BattleScene battleScene = (BattleScene)current;

   public ServerMessageHandler() {
      // Replaces the field's initial value with the shared game state.
      this.context = GameState.getInstance();
   }

   @Override
   public final void setResponse(Response response) {
      switch(response.code) {
      case 2014:
         DataResponse reply = (DataResponse)response;
         switch(reply.type) {
         case 0:
            ConfigNode root = reply.data2;
            Text key = new Text("UserFight");
            ConfigNode node = root.getNode(key);
            PathNode userFight = new PathNode();
            userFight.load(node);
            // The same key object is reused, so the UserFight node must be fetched before its
            // value is changed.
            key.setValue("myFight");
            node = root.getNode(key);
            PathNode myFight = new PathNode();
            myFight.load(node);
            BattleScene scene = this.battleScene;
            PathResult path = BattleUtil.findPath(myFight, userFight);
            FightResult enemyInfo = new FightResult();
            // The scene is closed before the page is built, but its fields stay readable because
            // this handler still holds the object.
            scene.showResult();
            BattleResultPage page = new BattleResultPage();
            page.won = true;
            page.enemyInfo = enemyInfo;
            GameState game = scene.game;
            Text value = game.player.avatarUrl;
            page.playerAvatarName = value;
            PlayerEntry enemy = scene.battleData;
            value = enemy.avatarUrl;
            page.enemyAvatarName = value;
            game = scene.game;
            value = game.player.name;
            page.name = value;
            enemy = scene.battleData;
            value = enemy.name;
            page.extraText = value;
            page.level = scene.game.getFarmPoints();
            page.count = enemy.resources.getValue(9);
            page.battleState = path;
            BattleUtil.startBattle(page, null);
            break;
         default:
            MenuPanel menu = new MenuPanel();
            Text message = reply.message;
            menu.openAt(message, 1, (FinishHandler) null);
         }
      default:
         break;
      }

   }

   @Override
   public final void setIndex(int index) {
      switch(index) {
      // Index 20 closes the scene and calls decrementRequestCount on the state machine.
      case 20:
         this.battleScene.showResult();
         this.context.stateMachine.decrementRequestCount();
      default:
      }
   }
}
