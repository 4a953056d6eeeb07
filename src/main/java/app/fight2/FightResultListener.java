/*
 * Processes the server reply to a floor challenge sent from FightScene. On code 2014 it builds one
 * path from the reply's "myFight" node and one from the current floor's stage, then compares them
 * with BattleUtil.findPath. A reachable result counts as a won floor: floorId advances, the door
 * and floor maximums in furnaceData are raised, and the floor reward is granted and reported.
 * Whatever the outcome, it counts daily-task progress, closes the FightScene and opens the battle
 * page. Other codes are ignored.
 */
package app.fight2;

import app.ActionDispatcher;
import app.battle2.BattleUtil;
import app.battle2.PathResult;
import app.battle2.path.PathNode;
import app.battle4.BeastInfoPage;
import app.battle6.RoomLoot;
import app.config.ConfigNode;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.DataResponse;
import game.stage.DungeonStage;
import game.stage.Reward;

public final class FightResultListener
    extends Callback
{

    public FightScene scene;

    @Override
    public final void setIndex(int index)
    {
    }

    public FightResultListener()
    {
    	scene = (FightScene) current;
    }

    @Override
    public final void setResponse(Response response)
    {
        switch (response.code)
        {
        // fight result
        case 2014:
        {
        	game.replydata.DataResponse form = (DataResponse) response;
        	
        	Text text =  new Text();
        	text.setValue("myFight");
        	ConfigNode node = form.data2.getNode(text);
        	PathNode enemyPath = new PathNode();
        	enemyPath.load(node);
        	FightScene fightScene = this.scene;
        	DungeonStage dunStage =fightScene.game.furnaceData.findFurnace();
        	Reward dunReward = dunStage.reward;
        	RoomLoot reward = new RoomLoot();
        	reward.roll(dunReward);
        	PathNode dun = PathNode.fromStage(dunStage); 
        	PathResult result = BattleUtil.findPath(enemyPath, dun);
        	BeastInfoPage pata = new BeastInfoPage();
        	// Skipping is offered while either the current door or the current floor is below its
        	// recorded maximum.
        	if (fightScene.game.furnaceData.doorId < fightScene.game.furnaceData.doorIdMax) 
        	{
        		pata.canSkip = true;
        	} 
        	else if (fightScene.game.furnaceData.floorId < fightScene.game.furnaceData.floorIdMax) 
        	{
        		pata.canSkip = true;
        	} 
        	else 
        	{
        		pata.canSkip = false;
        	}
        	pata.stats = reward;
        	pata.unlockedCount = 100;
        	pata.battleState = result;
        	pata.tipBox = dun.getUnits();
        	pata.title = new Text("pata.pak");

        	
        	
        	if (result.reachable)
        	{
        		// Advance first, then probe. If findFurnace returns null for the new floorId, the
        		// door has no further floor and is finished.
        		fightScene.game.furnaceData.floorId ++;
        		if (fightScene.game.furnaceData.findFurnace() == null) {

        			if (fightScene.game.furnaceData.doorIdMax == fightScene.game.furnaceData.doorId) {
        				fightScene.game.furnaceData.doorIdMax ++;

        				// With 4 doors, a new doorIdMax of 4 gives 3 < 4 and is kept with
        				// floorIdMax reset to 0. A value of 5 gives 4, so doorIdMax rolls back to
        				// the current door.
        				if (fightScene.game.furnaceData.doorIdMax % 100 - 1 < fightScene.game.furnaceData.furnaceDoors.size()) {// a next door exists
        					fightScene.game.furnaceData.floorIdMax = 0;
        				} else {
        					fightScene.game.furnaceData.doorIdMax = fightScene.game.furnaceData.doorId;	    			
        					if (fightScene.game.furnaceData.floorIdMax < fightScene.game.furnaceData.floorId)
        					{
        						fightScene.game.furnaceData.floorIdMax = fightScene.game.furnaceData.floorId;
        					}
        				}	    		
        			}
        			// A negative doorId marks the door as cleared, and FightScene.startFight reads
        			// it back as -doorId.
        			fightScene.game.furnaceData.doorId = 0 - fightScene.game.furnaceData.doorId;
        		} else if (fightScene.game.furnaceData.floorIdMax < fightScene.game.furnaceData.floorId)
        		{
        			// For example, winning floor 305 makes floorId 306, and if floor 306 exists
        			// and floorIdMax was 305, it becomes 306.
        			fightScene.game.furnaceData.floorIdMax = fightScene.game.furnaceData.floorId;
        		}

        		// let's make sure user gets whatever prize there is

        		boolean ai_up = fightScene.game.tryLevelUp(dunReward.exp);   
        		fightScene.game.addCoins(dunReward.money);
        		fightScene.game.addDiamonds(dunReward.diamondRate);
        		fightScene.game.addReputation(dunReward.yueLi);	        	
        		fightScene.game.addGold(dunReward.reputation);

        		fightScene.game.stateMachine.rankingHandler.sendDoorStats(dunReward.exp, dunReward.money, dunReward.diamondRate, dunReward.yueLi, dunReward.reputation);	        	

        		if (ai_up)
        		{
        			fightScene.game.refreshCity();
        		}

        	}
        	// Runs on a loss as well as a win, so each challenge counts once toward the daily
        	// target.
        	fightScene.game.dailyTargetData.addProgress(fightScene.game.dailyTargetData.furnaceTask, 0x1);

        	ActionDispatcher c_dialog = new ActionDispatcher();
        	c_dialog.setType(1);
        	fightScene.game.pendingAction = c_dialog;

        	fightScene.showMenu();


        	BattleUtil.startBattle(pata, null);

        	break;
        }
        default:
        	break;
        }
    }
}
