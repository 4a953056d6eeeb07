/*
 * Scene that shows the fight result view and ends itself. updateTree closes it on input or after a
 * tick count, playTransition starts a reversed move animation and removes the scene from its
 * parent, and update then releases what the constructor acquired. The pak pushed in the
 * constructor is popped in update, so the two must stay paired.
 */
package fight;

import app.battle4.BattleScreenBase;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class FightScene extends Scene{
	public PageList background;
	public AnimationCursor map;
	public FinishHandler dialog;
	/**
	 * Passed to the lose and dialog handlers as their detach argument.
	 */
	public BattleScreenBase nextScene;
	public FinishHandler winScene;
	public FinishHandler loseScene;
	public int tick;
	public FightScene(){
		this.game.serverLogic.pushPak();
		this.background = this.game.buildRenderInfo();
		this.tick = 0;
	}
	@Override
	public final Sprite findChild(Text text, boolean recursive) {
		return Scene.findSprite(this, text, recursive);
	}
	@Override
	public final void addSprite(Sprite sprite, Actor command) {
		Scene.addSprite(this, sprite, command);
	}

	@Override
	public final void addChild(Actor sprite) {
		Sprite.addPending(this, sprite);
	}

	@Override
	public final boolean isBusy() {
		return Sprite.hasChildren(this);
	}
	@Override
	public final void removeSprite(Sprite sprite, Actor command) {
		Scene.removeSprite(this, sprite, command);
	}

	@Override
	public final void updateTree() {
		Scene.updateScene(this);
		// frame 22 waits for its close event, the other frame closes after a few ticks
		if( this.map.frameIndex == 22 ){
			// Only result 59 closes this frame; any other result leaves the scene open.
			switch( this.map.processInput() ){
			case 59:
				playTransition();
				if( this.loseScene != null ){
					this.loseScene.detach(this.nextScene);
				}
				break;
			}
		}else{
			// tick starts at 0 and is raised after this check, so the first close happens on the
			// 22nd call.
			if( this.tick > 20 ){
				playTransition();
				if( this.loseScene != null ){
					this.loseScene.detach(this.nextScene);
				}
			}
		}
		this.tick++;
		handleInput(this);
	}

	private void playTransition(){
		MoveAnimation anim = new MoveAnimation();
		MoveAnimation.start(anim, this, true, 6, 255, 0);
		this.parent.removeSprite(this, anim);
	}
	@Override
	public final void draw(Painter painter) {
		int scale = Painter.multiplyColor(this.zOrder, this.alpha);
		// Global positions are cast to short, so values outside that range wrap.
		this.map.offsetX = (short) Sprite.getGlobalX(this);
		this.map.offsetY = (short) Sprite.getGlobalY(this);
		this.map.scale = scale;
		this.map.draw(painter);
		Scene.drawScene(this, painter);
	}

	@Override
	public final void update() {
		  this.background.clear();
		  resetSprites(this);
		  this.game.serverLogic.popPak();
		  if( this.dialog != null ){
		    this.dialog.detach(this.nextScene);
		  }
	}
	@Override
	public final Rect2 getImage(int width) {
		return null;
	}
}
