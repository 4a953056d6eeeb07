/*
 * Handles the arena fight reply (code 6607). It builds both sides from UserFight and myFight and
 * resolves the fight through BattleUtil.findPath. It then records the attempt in escortData,
 * rewards and reports the outcome, closes the attack window, and opens a battle result page with
 * the resolved path as its battle state.
 */
package game.arena;

import app.config.ConfigNode;

import app.battle2.BattleUtil;
import app.battle2.PathResult;
import app.battle2.path.PathNode;
import app.battle4.BattleResultPage;
import app.fight.FightResult;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;
import app.village12.EscortHandler;
import game.replydata.DataResponse;

public final class ArenaFightReply extends Callback {
	public ArenaAttack arena;

	public ArenaFightReply() {
		this.arena = (ArenaAttack) ArenaFightReply.current;
	}

	@Override
	public final void setResponse(Response response) {
		switch (response.code) {
			case 6607: {
				ConfigNode data = ((DataResponse) response).data2;
				Text key = new Text("UserFight");
				ConfigNode enemyNode = data.getNode(key);
				PathNode enemy = new PathNode();
				enemy.load(enemyNode);
				key.setValue("myFight");
				ConfigNode myNode = data.getNode(key);
				PathNode mine = new PathNode();
				mine.load(myNode);
				ArenaAttack attack = this.arena;
				PathResult result = BattleUtil.findPath(mine, enemy);
				// robDateline and robTimes change whether or not the fight is won, so every reply
				// counts toward the limits that ArenaAttack checks.
				int now = attack.game.mapHolder2.currentTime();
				attack.game.escortData.robDateline = now;
				attack.game.escortData.robTimes++;
				FightResult info = new FightResult();
				// A reachable path counts as a win: calcMoney goes to addCoins and calcReputation
				// to addGold, and sendFinishRob reports them with result 1. Otherwise it reports
				// zeros with result 2.
				if (result.reachable) {
					int money = attack.target.calcMoney();
					int reputation = attack.target.calcReputation();
					info.gold = money;
					info.reputation = reputation;
					attack.game.addCoins(money);
					attack.game.addGold(reputation);
					EscortHandler escortHandler = attack.game.stateMachine.sceneHandler;
					EscortHandler.sendFinishRob(now, attack.target.uid, money, reputation, 1);
				} else {
					EscortHandler escortHandler = attack.game.stateMachine.sceneHandler;
					EscortHandler.sendFinishRob(now, attack.target.uid, 0, 0, 2);
				}

				// Daily progress advances by 1 after every fight.
				attack.game.dailyTargetData.addProgress(attack.game.dailyTargetData.interceptTask, 1);
				attack.showMenu();
				BattleResultPage page = new BattleResultPage();
				page.won = true;
				page.title = new Text("jiebiao.pak");
				page.enemyInfo = info;
				page.playerAvatarName = attack.game.player.avatarUrl;
				page.enemyAvatarName = attack.target.avatar;
				page.name = attack.game.player.name;
				page.extraText = attack.target.name;
				page.level = attack.game.getFarmPoints();
				page.count = attack.target.level;
				page.battleState = result;
				BattleUtil.startBattle(page, null);
				break;
			}
			default:
				break;
		}

	}

	@Override
	public final void setIndex(int index) {
	}
}
