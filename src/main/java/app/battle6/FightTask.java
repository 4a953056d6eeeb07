/*
 * Handles server replies in the fight flow, with stepType choosing the branch. Step 1 answers the
 * fight-data request from FightScreen.startBattle. It builds the player's party from the reply's
 * "myFight" node, simulates the fight against the stage's enemies and rates the result. On a win
 * it grants rewards and reports them in a second request, whose reply (step 0) shows the battle
 * through requestFight. On a loss no report is sent and the battle is shown at once.
 */
package app.battle6;

import app.config.ConfigNode;
import app.platform.Text;

import app.battle4.BeastInfoPage;
import app.battle5.BattleSimulator;
import game.stage.MapInfo;
import app.battle2.state.BattleUnit;
import app.battle2.data.DataNode;
import app.battle2.path.PathNode;
import app.platform.ObjectList;
import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.DataResponse;

public final class FightTask extends Callback {
    public FightScreen owner;
    /**
     * Left at 0 unless set, which is how the follow-up update request ends up calling
     * requestFight.
     */
    public int stepType;

    public FightTask() {
        owner = (FightScreen)current;
    }

    @Override
    public final void setResponse(Response response) {
        DataResponse request = (DataResponse)response;
        switch (stepType) {
        case 0x00:
            owner.requestFight();
            break;
        case 0x01:
            FightScreen result = owner;
            ConfigNode resp = request.data2;
            Text id = new Text();
            id.setValue("myFight");
            ConfigNode combatNode = resp.getNode(id);
            PathNode path = new PathNode();
            path.load(combatNode);
            // One run is used up only when runs remain and the run belongs to this stage.
            if (result.game.dungeonData.remaining > 0 ?
                result.game.dungeonData.dungeonId == result.stageIndex : false) {
                result.game.dungeonData.remaining -= 1;
            }
            ObjectList enemies = path.getUnits();
            ObjectList enemyUnits = result.stageData.buildEnemyParty();
            BattleSimulator sim = new BattleSimulator();
            // The fight is decided locally; the reply supplies only the player's party.
            sim.setup(enemies, enemyUnits, null, null);
            ConfigNode combat = sim.runBattle();
            new Text();
            // true为胜利
            boolean respVictory = combat.getNode(DataNode.resultKey()).getBoolean(DataNode.winKey());
            result.battleRequest = new BeastInfoPage();
            result.battleRequest.battleState.path = combat;
            result.battleRequest.battleState.reachable = respVictory;
            result.battleRequest.layer = 1;
            result.battleRequest.levelCount = result.playerState.chapter;
            result.battleRequest.rewardCount = result.stageIndex;
            RoomLoot stats = result.battleRequest.stats;
            stats.roll(result.stageData.reward);
            // A totalHp of 0 is raised to 1 so the percentage below cannot divide by zero.
            if (sim.totalHp == 0)
                sim.totalHp = 1;
            int totalHealth = 0;
            for (int i = 0, n2 = sim.playerSide.units.size(); i < n2; i++) {
                BattleUnit target = (BattleUnit)sim.playerSide.units.get(i);
                if (target != null)
                    totalHealth += target.currentHp;
            }
            // 按剩余血量百分比评级 1~3
            int totalHealthPercent = totalHealth * 100 / sim.totalHp;
            int divide = (totalHealthPercent > 80) ?
                3 :
                ((totalHealthPercent > 50) ? 2 : 1);
            result.battleRequest.unlockedCount = divide;
            result.battleRequest.tipBox = enemyUnits;
            if (respVictory) {
                // Stamina change sent to the server: -10 for hard fights, -5 for normal ones.
                int 体力扣除 = result.hardMode ? -10 : -5;
                result.game.addGold(stats.points);
                int bonus = result.game.worship.getCurrentItemId();
                int medType = result.game.worship.dunExpTimes;
                boolean addedBonus;
                // While dunExpTimes is above 0, exp gains the bonus percentage and one use is
                // spent. For example, 200 exp with a bonus of 50 becomes 300.
                if (medType > 0) {
                    stats.exp += stats.exp * bonus / 100;
                    result.game.worship.decDunTimes();
                    addedBonus = true;
                    stats.expBonus = bonus;
                } else {
                    addedBonus = false;
                }
                boolean levelUp = result.game.tryLevelUp(stats.exp);
                result.game.addCoins(stats.gold);
                result.game.addFarmPoints(stats.diamonds);
                result.game.addFood(体力扣除);
                result.updateStaminaLabel();
                result.game.addReputation(stats.crystals);
                if (stats.items != null) {
                    ObjectList lootKeys = stats.items.keys();
                    for (int i = 0, n2 = lootKeys.size(); i < n2; i++) {
                        Text lootKey = (Text)lootKeys.get(i);
                        Text lootValue = (Text)stats.items.getEntry(lootKey);
                        int keyId = lootKey.toInt();
                        int valueId = lootValue.toInt();
                        // Items the bag refuses are removed from the loot map, so the report lists
                        // only items actually stored.
                        if (!result.game.vipGiftData.addItem(keyId, valueId))
                            stats.items.removeEntry(lootKey);
                    }
                }
                FightTask sendTask = new FightTask();
                sendTask.owner = result;
                // The reply to this report comes back with step 0 and triggers requestFight.
                result.game.stateMachine.roomHandler.sendUpdateDungeon(
                    sendTask,
                    体力扣除,
                    result.stageData.areaId,
                    result.stageData.dunId,
                    divide,
                    stats.exp,
                    stats.gold,
                    stats.diamonds,
                    stats.crystals,
                    stats.items,
                    1,
                    addedBonus ? 1 : 0
                );
                // Marks the stage cleared (y 3) with its rating as x in the chapter's loot table.
                // FightResultHandler later reads this to open the detail window. Hard stages are
                // looked up in rareRewards.
                if (result.battleRequest.battleState.reachable) {
                    SpiritUpgrade 据点进度 = result.playerState;
                    int teamId = result.battleRequest.rewardCount;
                    int extError = result.battleRequest.unlockedCount;
                    Text groupKey = Text.fromInt(teamId / 100);
                    LootTable lootView = (LootTable)据点进度.extras.getEntry(groupKey);
                    Text posKey = Text.fromInt(teamId);
                    PointPair point = MapInfo.isHardStage(teamId)
                        ? (PointPair)lootView.rareRewards.getEntry(posKey)
                        : (PointPair)lootView.normalRewards.getEntry(posKey);
                    point.y = 0x03;
                    point.x = extError;
                }
                // After a level-up the city view is refreshed.
                if (levelUp)
                    result.game.refreshCity();
            } else {
                // On a loss the battle is shown with no rewards and no report.
                result.requestFight();
            }
            break;
        }
    }

    @Override
    public final void setIndex(int index) {
    }
}
