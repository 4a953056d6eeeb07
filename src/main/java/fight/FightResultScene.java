/*
 * Builds and shows the fight result popup. onBattleStep creates a FightScene, wires the lose, win
 * and follow-up handlers, picks a layout frame from whether the battle state is reachable, and
 * centres the popup on screen.
 */
package fight;

import app.battle4.BattleScreenBase;
import app.layout.GameLayer;
import app.layout.ButtonView;
import app.platform.ObjectList;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.FinishHandler;
import sprite.Sprite;

public final class FightResultScene extends BattleScreenBase{
	public int level;
	public int experience;
	public ObjectList reward;
	public int damage;
	public FightResultScene(){
		this.reward = null;
		this.layer = 2;
	}
	@Override
	public final void onBattleStep(FinishHandler lose, FinishHandler win) {
		FightScene scene = new FightScene();
		scene.loseScene = lose;
		scene.winScene = win;
		scene.nextScene = this;
		scene.background.load(137, -1);
		scene.map = scene.background.createView(137);
		// Frame 22 is the layout that FightScene holds open until input; frame 21 swaps in a
		// different image at node 80 and closes on a timer.
		if( this.battleState.reachable ){
			scene.map.frameIndex = 22;
		}else{
			scene.map.frameIndex = 21;
			app.layout.Sprite label = (app.layout.Sprite) scene.map.nodeAt(80);
			Text temp = new Text("tmfightfaild");
			label.image = scene.game.serverLogic.getPak(temp, null);
		}
		scene.map.refreshSize();
		if( this.battleState.reachable ){
			Text text = new Text("经验+").appendInt(this.experience);
			((GameLayer)scene.map.nodeAt(58)).text = text;
		}
		// Centring example: a 240-wide screen and a 200-wide view give x = 20.
		int x = (scene.screenWidth - scene.map.width) / 2;
		int y = (scene.screenHeight - scene.map.height) / 2;
		MoveAnimation anim = new MoveAnimation();
		MoveAnimation.start(anim, scene, false, 6, 0, 255);
		Sprite.startDrag(scene, anim, x, y, scene.map.width, scene.map.height);
	}

}
