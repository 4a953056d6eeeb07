/*
 * Runs the radar upgrade panel. Each tree update reads an input code from its AnimationCursor.
 * Code 3 checks the next radar rule's level and price requirements, charges the price, raises the
 * radar level, sends a request and lets matching quests report progress. Code 6 just closes. Both
 * close paths fade the view out and remove it from its parent. Drawing places the cursor at the
 * view's global position.
 */
package app.pet4;

import app.GameState;
import app.config.ConfigNode;
import app.dialog.MenuPanel;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.quest.ConditionParser;
import app.quest.QuestManager;
import app.quest2.QuestChain;
import app.travel.radar.RadarLevel;
import app.village12.CatchHandler;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

/** Radar upgrade panel: checks player level and diamond cost, then raises the radar level. */
public final class UpgradeView extends Sprite {
	/**
	 * Cleared when update runs.
	 */
	public PageList animator;
	public AnimationCursor sprite;
	/**
	 * If set, it is detached with null on update.
	 */
	public FinishHandler listener;
	public GameState game = GameState.getInstance();

	/**
	 * Starts a MoveAnimation on this view with 6, 255, 0 and hands it to the parent's
	 * removeSprite, so the removal goes together with that animation.
	 */
	private void showResult() {
		MoveAnimation fade = new MoveAnimation();
		MoveAnimation.start(fade, this, true, 6, 255, 0);
		parent.removeSprite(this, fade);
	}

	@Override
	public final Sprite findChild(Text key, boolean deep) {
		return null;
	}

	@Override
	public final Rect2 getImage(int id) {
		return sprite.boundsFor(id);
	}

	@Override
	public final void update() {
		animator.clear();
		if (listener != null) {
			listener.detach(null);
		}
	}

	@Override
	public final void addChild(Actor child) {
		Sprite.addPending(this, child);
	}

	@Override
	public final void draw(Painter g) {
		// The global position is narrowed to short because the cursor's offsets are short fields.
		sprite.offsetX = (short) Sprite.getGlobalX(this);
		sprite.offsetY = (short) Sprite.getGlobalY(this);
		// The cursor's scale gets Painter.multiplyColor of zOrder and alpha.
		sprite.scale = Painter.multiplyColor(zOrder, alpha);
		sprite.draw(g);
	}

	@Override
	public final void updateTree() {
		// Only input codes 3 and 6 do anything. Any other code leaves the panel open.
		switch (sprite.processInput()) {
			case 3:
				// The requirements come from the rule for the level after the current one.
				int nextIndex = game.residenceInfoData.radar.level + 1;
				RadarLevel next = game.residenceInfoData.radar.rule.getRule(nextIndex);
				int fbCur = game.getFarmPoints();
				// The required userLevel is compared with getFarmPoints. On failure, sound 13
				// plays and a dialog shows the message with $0 replaced by the required level. The
				// break then leaves the price and the level untouched.
				if (next.userLevel > fbCur) {
					game.playerStats.playSound(13);
					Text text = new Text("主角等级须达到$0。");
					Text num = Text.fromInt(next.userLevel);
					Text msg = text.replaceAll(game.tokenDollar0, num);
					MenuPanel dialog = new MenuPanel();
					dialog.openAt(msg, 1, null);
					break;
				}
				int itemCur = game.player.resources.getValue(0);
				// The price is compared with resources value 0. On failure, a dialog shows the
				// same kind of message with the price.
				if (next.fbPrice > itemCur) {
					game.playerStats.playSound(13);
					Text text = new Text("钻石不足，升级需要花费$0钻石。");
					Text num = Text.fromInt(next.fbPrice);
					Text msg = text.replaceAll(game.tokenDollar0, num);
					MenuPanel dialog = new MenuPanel();
					dialog.openAt(msg, 1, null);
					break;
				}
				game.playerStats.playSound(0);
				// The charge is applied by passing the negated price to addFarmPoints.
				int delta = 0 - next.fbPrice;
				game.addFarmPoints(delta);
				// The level is raised only after both checks have passed and the price has been
				// charged.
				game.residenceInfoData.radar.level++;
				CatchHandler handler = game.stateMachine.rankHandler;
				GameState game2 = GameState.getInstance();
				Text nextState = new Text("villagecp");
				Text returnState = new Text("catch");
				Text mediaName = new Text("radaruplevel");
				ConfigNode config = new ConfigNode();
				game2.stateMachine.sendRequest(game2.stateMachine.apiHost, nextState, returnState, mediaName, 1504, config, true, true, true, null);
				QuestManager qm = game.missionData;
				int i;
				for (i = qm.tasks.size() - 1; i >= 0; i--) {
					qm.tasks.get(i);
				}
				for (i = qm.viewList.size() - 1; i >= 0; i--) {
					qm.viewList.get(i);
				}
				// Each quest in dialogList that has a step with index 200 reports progress once,
				// whatever its other steps are.
				for (i = qm.dialogList.size() - 1; i >= 0; i--) {
					QuestChain quest = (QuestChain) qm.dialogList.get(i);
					int n = quest.steps.size();
					boolean found = false;
					for (int j = 0; j < n; j++) {
						ConditionParser s = (ConditionParser) quest.steps.get(j);
						if (s.index == 200) {
							found = true;
							break;
						}
					}
					if (found) {
						quest.reportProgress(false);
					}
				}
				showResult();
				break;
			case 6:
				game.playerStats.playSound(0);
				showResult();
				break;
		}
	}

	@Override
	public final boolean isBusy() {
		// Stays busy while it still has child sprites.
		return Sprite.hasChildren(this);
	}

}
