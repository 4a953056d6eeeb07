/*
 * Scene that presents a battle view and reacts to its input. Result 1 rebuilds the scene with the
 * map data marked not ready, result 2 opens a result scene that lists the map table items in a
 * scrolling grid, and result 30 plays a sound; each then fades this scene out through
 * playTransition. The constructor pushes a pak that update pops. map is not assigned here, so a
 * caller must set it before the first updateTree or draw.
 */
package scene;

import app.GameState;
import app.battle8.ui.result.ResultBottomPopup;
import app.battle8.ui.result.ResultScene;
import app.battle8.ui.result.ResultTopPopup;
import app.dialog.ScrollGridView;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class BattleScene extends Scene{
	public PageList background;
	public AnimationCursor map;
	public FinishHandler dialog;
	public BattleScene(){
		GameState game = GameState.getInstance();
		game.serverLogic.pushPak();
		this.background = game.buildRenderInfo();
		// Cleared here, and again on result 1 before createScene runs.
		game.magicSpaceData.ready = false;
	}
	@Override
	public final void addSprite(Sprite sprite, Actor command) {
		addSprite(this, sprite, command);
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
		removeSprite(this, sprite, command);
	}
	@Override
	public final void updateTree() {
		updateScene(this);
		switch( this.map.processInput() ){
		case 1:
			this.game.magicSpaceData.ready = false;
			// This is the same scene request TeleportEvent makes, with the same arguments.
			this.game.saveBase.createScene(17, 1, false);
			playTransition();
			break;
			
		case 2:
			ResultScene scene = new ResultScene();
			scene.menu = null;
			scene.pages.load(137, -1);
			scene.cursor = scene.pages.createView(137);
			scene.cursor.frameIndex = 32;
			scene.cursor.refreshSize();
			// The grid is placed in the rectangle of node 11, read after refreshSize has sized the
			// layout for frame 32.
			Rect2 bounds = scene.cursor.boundsFor(11);
			ResultTopPopup top = new ResultTopPopup();
			top.scene = scene;
			top.state = 1;
			ObjectList items = scene.game.magicSpaceData.mapTable.items;
			ResultBottomPopup bottom = new ResultBottomPopup();
			bottom.pages = bottom.game.buildRenderInfo();
			bottom.pages.load(137, -1);
			bottom.setView(bottom.pages.createView(137));
			scene.grid = new ScrollGridView();
			// The grid lists the map table items, and top and bottom are the two popups set up
			// just above.
			ScrollGridView.setUp(scene.grid, false, items, bottom, top);
			scene.grid.spacingH = 2;
			scene.grid.spacingV = 0;
			scene.grid.scrollOffset = 0;
			scene.grid.selectedIndex = 0;
			ScrollGridView gridView = scene.grid;
			int x = bounds.x;
			int y = bounds.y;
			int width = bounds.width;
			int height = bounds.height;
			Sprite.setBounds(gridView, x, y, width, height);
			Scene.addSprite(scene, scene.grid, null);
			// Centres the result view the same way FightResultScene does: screen size minus view
			// size, halved.
			Sprite.startDrag(scene, null, (scene.screenWidth - scene.cursor.width) / 2, (scene.screenHeight - scene.cursor.height) / 2, scene.cursor.width, scene.cursor.height);
			playTransition();
			break;
			
		case 30:
			this.game.playerStats.playSound(0);
			playTransition();
			break;
		}
		handleInput(this);
	}
	
	private void playTransition(){
		MoveAnimation anim = new MoveAnimation();
		MoveAnimation.start(anim, this, true, 6, 255, 0);
		this.parent.removeSprite(this, anim);
	}
	@Override
	public final void draw(Painter painter) {
		this.map.offsetX = (short) Sprite.getGlobalX(this);
		this.map.offsetY = (short) Sprite.getGlobalY(this);
		int scale = Painter.multiplyColor(this.zOrder, this.alpha);
		this.map.scale = scale;
		this.map.draw(painter);
		drawScene(this, painter);
	}
	@Override
	public final void update() {
		  this.background.clear();
		  resetSprites(this);
		  this.game.serverLogic.popPak();
		  if( this.dialog != null ){
		    // Unlike FightScene, the dialog handler gets null rather than a next scene.
		    this.dialog.detach(null);
		  }
	}
	@Override
	public final Rect2 getImage(int width) {
		return this.map.boundsFor(width);
	}
	@Override
	public final Sprite findChild(Text text, boolean recursive) {
		// Returns null for every name, so child lookups on this scene find nothing.
		return null;
	}
}
