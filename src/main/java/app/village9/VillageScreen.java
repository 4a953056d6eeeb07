/*
 * A popup that hands out a periodic food gift. open loads page 70, caches its nodes, fills in the
 * income and limit labels, then fades the popup in centred on the screen. draw shows the income
 * label while the current book entry is active, and otherwise a countdown to nextGiftTime. Action
 * 3 adds the income as food, stamps manaDate, sends a manaReceive request with income and opdate,
 * and advances the daily task. Action 6 closes the popup with a fade-out. update clears the pages
 * and notifies the listener, if one is set.
 */
package app.village9;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.Painter;
import app.village12.ExpendSender;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

public final class VillageScreen extends Sprite {

	public PageList pages;
	public AnimationCursor sceneNode;
	public FinishHandler listener;
	public AnchoredNode anchorNode;
	public GameLayer unitSprite;
	public Text homeLabel;
	public GameState game = GameState.getInstance();

	public VillageScreen() {
		game = GameState.getInstance();
		pages = this.game.buildRenderInfo();
	}
	@Override
	public final void addChild(Actor a) {
		addPending(this, a);
	}
	@Override
	public final Sprite findChild(Text name, boolean recursive) {
		return null;
	}
	@Override
	public final Rect2 getImage(int index) {
		return sceneNode.boundsFor(index);
	}
	@Override
	public final void draw(Painter c) {
		sceneNode.offsetX = (short) getGlobalX(this);
		sceneNode.offsetY = (short) getGlobalY(this);
		sceneNode.scale = Painter.multiplyColor(zOrder, alpha);

		if (anchorNode.visible == true) {
			unitSprite.text = homeLabel;
		} else {
			int now = game.mapHolder2.currentTime();
			// The countdown is clamped at zero, so a past gift time shows zero instead of a
			// negative time.
			int remaining = this.game.bookData.current.nextGiftTime - now;
			if (remaining < 0) remaining = 0;
			Text message = new Text("距离下次赠送体力还有：|$0");
			Text time = Text.formatTime(remaining);
			message = message.replaceAll(game.tokenDollar0, time);
			unitSprite.text = message;
		}

		sceneNode.draw(c);
	}
	@Override
	public final void updateTree() {
		// Visibility is refreshed on every tick before draw, which picks the label text from it.
		anchorNode.visible = game.bookData.current.isActive();

		int action = sceneNode.processInput();
		switch (action) {
			case 6:
				// 关闭界面
				game.playerStats.playSound(0);

				MoveAnimation move = new MoveAnimation();
				MoveAnimation.start(move, this, true,
						6, 255, 0);
				parent.removeSprite(this, move);
				break;
			case 3:
				// 点击赠送
				game.playerStats.playSound(0);
				game.addFood(this.game.bookData.current.income);
				// manaDate is stamped before opdate reads it, so the request carries the same time
				// that was stored locally.
				this.game.player.manaDate = this.game.mapHolder2.currentTime();
				ExpendSender villageTask = game.stateMachine.storeHandler;
				int income = this.game.bookData.current.income;
				int opdate = this.game.player.manaDate;
				GameState state = GameState.getInstance();
				Text module = new Text("villagecp");
				Text type = new Text("user");
				Text method = new Text("manaReceive");
				ConfigNode params = new ConfigNode();
				// the same key object is reused for both entries
				Text key = new Text(); key.setValue("income"); params.put(key, income);
				key.setValue("opdate"); params.put(key, opdate);
				state.stateMachine.sendRequest(state.stateMachine.apiHost, module, type, method, 6503, params, true, true, true, null);
				// The daily free-mana task advances by one for each gift taken.
				game.dailyTargetData.addProgress(game.dailyTargetData.manaFreeTask, 1);
				break;

		}

	}

	@Override
	public final void update() {
		this.pages.clear();

		// 删除无用的对象资源
		// 关闭对象、关闭监听
		if(this.listener != null)
			this.listener.detach(null);
	}
	@Override
	public final boolean isBusy() {
		return hasChildren(this);
	}
	public final void open() {
		pages.load(70, -1);
		sceneNode = pages.createView(70);
		// refreshSize must run first, because its width and height drive the centring below; for
		// example, a screen 800 wide and a node 600 wide give x = 100.
		sceneNode.refreshSize();

		listener = null;

		anchorNode = (AnchoredNode) sceneNode.nodeAt(3);

		Text income = Text.fromInt(this.game.bookData.current.income);

		unitSprite = (GameLayer) sceneNode.nodeAt(1);
		// draw overwrites unitSprite.text, so the $0 template can only be read here, before the
		// first draw.
		homeLabel = unitSprite.text.replaceAll(this.game.tokenDollar0, income);

		Text limit = Text.fromInt(this.game.bookData.current.limit.value());
		GameLayer unit = (GameLayer) sceneNode.nodeAt(2);
		unit.text = unit.text.replaceAll(this.game.tokenDollar0, limit);

		MoveAnimation move = new MoveAnimation();
		MoveAnimation.start(move, this, false, 6,
				0, 255);
		startDrag(this, move,
				(screenWidth - sceneNode.width) / 2,
				(screenHeight - sceneNode.height) / 2,
				sceneNode.width,
				sceneNode.height);
	}
}
