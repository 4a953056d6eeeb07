/*
 * Holds the list of training doors that FightScene.startFight builds when no door is chosen.
 * Tapping a door goes to a ChallengeHandler, which on confirmation closes this scene through
 * showMenu and opens a FightScene. draw places the layout view at the scene's global position
 * before drawing children, and update releases resources and notifies callback.
 */
package app.fight2;

import app.dialog.ScrollableList;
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

public final class RewardScene extends Scene {
    public PageList resources;
    public AnimationCursor cursor;
    public FinishHandler callback;
    public ScrollableList battleMap;
    
    public RewardScene() {
	// resources must exist at construction, because startFight loads layout 113 into it straight
	// away.
	this.resources = this.game.buildRenderInfo();
    }
    @Override
    public final Sprite findChild(Text name, boolean alterable_only) {
	return Scene.findSprite(this, name, alterable_only);
    }
    @Override
    public final Rect2 getImage(int id) {
	return null;
    }
    @Override
    public final void update() {
	this.resources.clear();
	resetSprites(this);
	if (this.callback != null)
	{
	    this.callback.detach(null);
	}
    }
    @Override
    public final void addChild(Actor pending) {
	Sprite.addPending(this, pending);
    }

    @Override
    public final void addSprite(Sprite s, Actor deleteActor) {
	addSprite(this,s,deleteActor);
    }

    @Override
    public final void removeSprite(Sprite s, Actor actor) {
	removeSprite(this,s, actor);
    }
	@Override
	public final void draw(Painter g) {
		cursor.offsetX = (short) Sprite.getGlobalX(this);
		cursor.offsetY = (short) Sprite.getGlobalY(this);
		cursor.scale = Painter.multiplyColor(this.zOrder, this.alpha);	
		cursor.draw(g);
		drawScene(this, g);
	}

    @Override
    public final void updateTree() {
    	updateScene(this);
    	switch (this.cursor.processInput())
    	{
    	case 0x10:
    		game.playerStats.playSound(0);
    		showMenu();
    		break;
    	}
    	// Unlike FightScene, this scene handles input on every frame, so the door list stays
    	// usable until showMenu removes the scene.
    	handleInput(this);
    }

    @Override
    public final boolean isBusy() {
	return hasChildren(this);
    }
    
        
            public final void showMenu(){
		MoveAnimation move = new MoveAnimation();
		MoveAnimation.start(move, this, true, 0x6, 255, 0);
		// The parent removes the scene with the animation attached, which runs from 255 down to 0.
		this.parent.removeSprite(this, move);
	}
}
