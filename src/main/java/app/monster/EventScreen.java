/*
 * A scene that offers one time-limited MonsterTarget reward and lets the player claim it. The
 * constructor pushes a pak on serverLogic and update pops it, so those two calls bracket the
 * screen's life. Each updateTree recomputes remainingTime, and draw fills the formation template
 * with that time and with the target's harvestYield, grey or red against the player's level.
 * Action 4 checks the claim conditions before dispatchAction buys the monster or hands the
 * location to a CityAction. Action 28 and a successful location claim run the exit animation, and
 * update then notifies the listener with this screen.
 */
package app.monster;

import app.platform.GameState;
import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.tip.TipPopup;
import app.city.CityAction;
import app.city.ManorScene;
import app.dialog.MenuPanel;
import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.Painter;
import app.village12.ManorApi;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;
import app.action.VillageScene;

public final class EventScreen extends Scene {

	public PageList pages;
	public AnimationCursor sceneNode;
	public FinishHandler listener;
	public GameLayer messageLabel;
	public TipPopup progressWindow;
	public Text formation;
	public MonsterTarget rewardTarget;
	public int remainingTime;
	public ScrollableList dialogHost;

	public EventScreen() {
		game.serverLogic.pushPak();
		pages = this.game.buildRenderInfo();
	}
	@Override
	public final void addChild(Actor a) {
		addPending(this, a);
	}
	@Override
	public final Sprite findChild(Text name, boolean recursive) {
		return findSprite(this, name, recursive);
	}
	@Override
	public final Rect2 getImage(int index) {
		// Indexes below 1000 are resolved by the scene node, and any other index yields null.
		if (index < 1000)
			return sceneNode.boundsFor(index);
		return null;
	}
	@Override
	public final void draw(Painter c) {
		// The node's offset and colour scale are synced from this scene on every frame, so moves
		// and fades show up.
		sceneNode.offsetX = (short) getGlobalX(this);
		sceneNode.offsetY = (short) getGlobalY(this);
		sceneNode.scale = Painter.multiplyColor(zOrder, alpha);

		// The formation template is kept unchanged and rebuilt each frame: $1 becomes the time, $2
		// the colour and $0 the yield. messageLabel.text is overwritten, so it cannot serve as the
		// template.
		Text message = Text.formatTime(remainingTime);
		message = formation.replaceAll(game.tokenDollar1, message);
		Text cost = Text.fromInt(rewardTarget.location.harvestYield);
		int reqLevel = this.game.getLevel();
		Text color = new Text();
		// Grey when the yield is reachable; for example, yield 5 against level 3 gives "ff0000".
		if(rewardTarget.location.harvestYield <= reqLevel)
			color.setValue("444444");
		else
			color.setValue("ff0000");
		message = message.replaceAll(this.game.tokenDollar2, color);
		message = message.replaceAll(this.game.tokenDollar0, cost);

		messageLabel.text = message;
		sceneNode.draw(c);
		if (dialogHost != null) {
			// Node 3's bounds are shifted by posX/posY into this scene's coordinates before they
			// size the dialog host.
			Rect2 re = sceneNode.boundsFor(3);
			Rect2 r2 = re;
			r2.x = r2.x - posX;
			r2.y = r2.y - posY;
			setBounds(dialogHost, r2.x, r2.y, r2.width,
					r2.height);
		}
		drawScene(this, c);

	}
	@Override
	public final void updateTree() {
		updateScene(this);

		// The popup is shown once when that input flag is down, and clearing the field stops it
		// from showing again on later ticks.
		if (progressWindow != null && GameState.isDownNow(134217728)) {
			progressWindow.showPopup();
			progressWindow = null;
		}

		// 活动剩余时间
		remainingTime = 1361116800 - this.game.mapHolder2.currentTime();
		// Clamping to zero keeps the countdown display non-negative and makes the ended check
		// under action 4 an exact zero test.
		if (remainingTime < 0)
			remainingTime = 0;
		int action = sceneNode.processInput();
		Text tip;
		switch (action) {
			case 28: {
				// 点击离开，离开页面

				game.playerStats.playSound(0);

				showGiftWindow();

				break;
			}
			case 4: {

				// With no time left, the claim is refused before any condition is checked.
				if (remainingTime == 0) {
					tip = new Text("活动时间结束。");
					new MenuPanel().openAt(tip, 1, null);
					break;
				}
				// isBattle stays true until dispatchAction claims a monster, and after that the
				// gift counts as already claimed.
				if (rewardTarget.isBattle) {

					// 检查领取条件
					Text error = new Text();
					int monsterCostGold = game.getReputation();
					if (rewardTarget.hasMonster()) {
						if (rewardTarget.monster.sortIndex > monsterCostGold) {
							error = error.concat("声望不足。");
						}
						int monsterCostEnergy = game.getGold();
						if (monsterCostEnergy < 100000) {
							if (error.length() > 0)
								error = error.concat("|");
							error = error.concat("金币不足。");
						}

						if (game.pets.bag.isFull()) {
							if (error.length() > 0)
								error = error.concat("|");
							error = error.concat("怪兽空间不足。");
						}

					} else {
						// A location reward only requires the player's level to reach its
						// harvestYield.
						int requireStar = rewardTarget.location.harvestYield;
						int MonsterStar = game.getLevel();
						if (MonsterStar < requireStar) {
							error = error.concat("钻石不足。");
						}
					}
					// An empty message becomes null, so a single null check decides between the
					// popup and the claim.
					if (error.length() <= 0) error = null;
					if (error != null) {
						// 弹出信息
						new MenuPanel().openAt(error, 1, null);

					} else {

						dispatchAction();

					}

				} else {

					Text claimed = new Text("该礼物已领取。");
					new MenuPanel().openAt(claimed, 1, null);

				}

				break;
			}
			default:

				break;
		}

		handleInput(this);
	}
	@Override
	public final void addSprite(Sprite c, Actor a) {
		addSprite(this, c, a);
	}
	@Override
	public final void removeSprite(Sprite c, Actor a) {
		removeSprite(this, c, a);
	}
	@Override
	public final boolean isBusy() {
		return hasChildren(this);
	}
	@Override
	public final void update() {
		// 更新活动提示
		VillageScene villageScene = ((VillageScene) findSprite(this.game.saveBase, this.game.menuView, true));
		villageScene.updateEventFlagB();

		this.pages.clear();

		resetSprites(this);

		this.game.serverLogic.popPak();
		if(this.listener != null)
			this.listener.detach(this);
	}
	private void dispatchAction() {
		game.playerStats.playSound(10);
		// A monster claim deducts 100000 coins and calls buyPet, but it leaves the screen open.
		if (rewardTarget.hasMonster()) {
			// 扣除金币
			this.game.addCoins(-100000);

			ManorApi manorApi = this.game.stateMachine.buildingHandler;
			ManorApi.buyPet(100000,
					rewardTarget.
							monster.
							id,
					rewardTarget.
							monster.
							sortIndex);

			Text tip = new Text("获得新怪兽。");
			new MenuPanel().openAt(tip, 1, null);

			// Clearing the flag blocks a second claim here and makes MonsterScreen redraw its
			// cell.
			rewardTarget.isBattle = false;
		} else {

			// A location claim finds the manor scene in the farm world view and passes the
			// location to a CityAction configured with 6, then closes this screen.
			ManorScene m = (ManorScene) findSprite(this.game.saveBase,
					this.game.farmWorldView,
					true);
			CityAction c = new CityAction();
			c.configure(m, 6);
			c.detach(rewardTarget.location);

			showGiftWindow();

		}
	}

	private void showGiftWindow() {

		// 退出动画
		MoveAnimation move = new MoveAnimation();
		// The exit animation runs from 255 to 0 and is handed to the parent's removeSprite, so
		// removal goes together with the animation.
		MoveAnimation.start(move, this, true,
				6, 255, 0);
		parent.removeSprite(this, move);
	}
}
