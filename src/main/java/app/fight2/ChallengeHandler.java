/*
 * Handles both steps of picking a training door from the door list in RewardScene. With action 0
 * it receives the tapped MapInfo and checks that the door is unlocked and the hero's level is high
 * enough. If so, it opens a confirmation dialog whose callback is a second handler with action 1.
 * If not, it shows why the door is closed. With action 1 it records the chosen door as the current
 * one, closes the list and opens a FightScene for it.
 */
package app.fight2;

import app.base.BaseState;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.platform.Text;
import game.stage.MapInfo;
import sprite.FinishHandler;

public final class ChallengeHandler extends FinishHandler {
    
    public RewardScene scene;
    public int action;
    public final void init(RewardScene scene0, int action0) {
	this.scene = scene0;
	this.action = action0;
    }
    
    public ChallengeHandler() {
	scene = (RewardScene) current;
    }
    @Override
    public final void detach(BaseState response) {
	switch (this.action)
	{
	    case 1:
	    {
		if (scene.game.hasActiveFlag())
		{
		    scene.game.stateMachine.buildingHandler.refreshManorByDay();
		}
		else
		{
		    MapInfo dun = (MapInfo) scene.battleMap.adapter.get(scene.battleMap.selectedIndex);
		    
		    scene.game.furnaceData.doorId = dun.areaId.toInt();
		    // Floors are numbered door * 100 + n, so choosing door 3 starts at floor 301.
		    scene.game.furnaceData.floorId = scene.game.furnaceData.doorId*100 + 1;

		    scene.game.stateMachine.rankingHandler.sendDoorStats(0, 0, 0, 0, 0);

		    RewardScene rewardScene = this.scene;
		    rewardScene.showMenu();
		    FightScene fightS = new FightScene();
		    fightS.startFight();
		}           
		break;
	    }
	    case 0:
	    {
		MapInfo dun = (MapInfo) response;		
		int areaId = dun.areaId.toInt();
		Text dunName = scene.game.npcNameData.getName(areaId);


		// A door above doorIdMax is still locked, and the message names door areaId - 1 as the one
		// to clear first.
		if (areaId <= scene.game.furnaceData.doorIdMax)
		{
		    if (scene.game.getLevel() >= dun.level)
		    {
			ChallengeHandler cb = new ChallengeHandler();
			cb.init(scene, 1);
			DialogBox box = new DialogBox();
			box.open(new Text("挑战$0").replaceAll(scene.game.tokenDollar0, dunName), new Text("是否开始挑战$0?").replaceAll(scene.game.tokenDollar0,dunName), 0x6, cb,null);
		    } else {
			MenuPanel menuPanel = new MenuPanel();
			Text msg = new Text("主角等级必须达到$0才能挑战$1。").replaceAll(scene.game.tokenDollar0,  Text.fromInt(dun.level)).replaceAll(scene.game.tokenDollar1, dunName);
			menuPanel.openAt(msg, 1, null);
		    }	
		} else {
		    MenuPanel menuPanel = new MenuPanel();
		    Text msg = new Text("必须通过$0才能挑战$1。").replaceAll(scene.game.tokenDollar0, scene.game.npcNameData.getName(areaId - 1)).replaceAll(scene.game.tokenDollar1, dunName);
		    menuPanel.openAt(msg, 1, null);
		}   

		break;	    
	    }
	    
	}
	
    }
}
