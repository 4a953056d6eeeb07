/*
 * A screen that configures and runs an automatic monster hunt. The constructor pushes a pak and
 * switches playerStats to play(4), and update restores both, so the two calls pair up. updateTree
 * maps button codes from the layout view to radar filter toggles, limits, a step count and a start
 * action. The start action simulates every scan at once, sends one catch request and switches the
 * state box to page 2. On page 2 the popup is fed one turn at a time until a summary dialog ends
 * the hunt.
 */
package app.hunt;

import app.platform.GameState;

import app.base.BaseState;
import app.dialog.MenuPanel;
import app.dialog.PlainList;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.IndexedNode;
import app.layout.PageList;
import app.village.ui.MapScene;
import app.village.ui.VillageMessageHandler;
import app.pet4.ScanTask;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.shop2.PriceEntry;
import app.travel.radar.RadarLevel;
import app.village12.CatchHandler;
import app.village8.VillageScreen;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class HuntScene extends Scene {

	/**
	 * The map scene that was current at construction; the hunt's cooldown and time helpers are
	 * called on it.
	 */
	public MapScene mapScene = (MapScene) current;

	public PageList ui;

	public AnimationCursor view;

	public AnchoredNode panel;

	public AnchoredNode headerPanel;

	public AnchoredNode rightButton;

	public AnchoredNode leftButton;

	public IndexedNode stateBox;

	public ButtonView levelLabel;

	public ButtonView levelValue;

	public ButtonView countLabel;

	public ButtonView countValue;

	public ButtonView bonusLabel;

	public ButtonView bonusValue;

	public Text levelFormat;

	public Text countFormat;

	public Text bonusFormat;

	/**
	 * The number of scans that fit before the cooldown would pass the rule's timeMax; it is
	 * recomputed every tick on page 1.
	 */
	public int stepLimit;

	public int savedLevel;

	/**
	 * Ticks since the last turn was revealed in the popup.
	 */
	public int idleTicks;

	public PlainList popup;

	/**
	 * Whether the latest press began inside region 3, which lets that layer's scroller take input.
	 */
	public boolean hasCaught;

	/**
	 * Starts at Integer.MAX_VALUE so the first page-1 tick clamps it down to stepLimit.
	 */
	public int steps;

	public FinishHandler command;

	public HuntResult lastResult;

	public HuntScene() {
		this.game.serverLogic.pushPak();
		this.ui = this.game.buildRenderInfo();
		// Saved so update can restore it after play(4) switches it for the hunt.
		this.savedLevel = this.game.playerStats.current;
		this.game.playerStats.play(4);
		this.steps = Integer.MAX_VALUE;
	}

	@Override
	public Sprite findChild(Text name, boolean deep) {
		return Scene.findSprite(this, name, deep);
	}

	@Override
	public Rect2 getImage(int index) {
		return null;
	}

	@Override
	public void update() {
		// Undoes the constructor in reverse: it restores the saved stats value, clears the layout
		// and pops the pak.
		this.game.playerStats.play(this.savedLevel);
		this.ui.clear();
		Scene.resetSprites(this);
		this.game.serverLogic.popPak();
	}

	@Override
	public void addChild(Actor actor) {
		Sprite.addPending(this, actor);
	}

	@Override
	public void addSprite(Sprite sprite, Actor actor) {
		Scene.addSprite(this, sprite, actor);
	}

	@Override
	public void draw(Painter painter) {
		this.view.offsetX = (short) Sprite.getGlobalX(this);
		this.view.offsetY = (short) Sprite.getGlobalY(this);
		this.view.scale = Painter.multiplyColor(zOrder, alpha);
		switch (this.stateBox.nodeIndex) {
		case 1:
			// Page 1 shows resource 5, which is the same resource the hunt checks before using a
			// ball, along with the step count.
			Text balls = Text.fromInt(this.game.player.resources.getValue(5));
			this.bonusValue.text = this.bonusFormat.replaceAll(this.game.tokenDollar0, balls);
			this.bonusLabel.text = Text.fromInt(this.steps);
			break;
		}
		Text stars = Text.fromInt(this.game.residenceInfoData.radar.bonus);
		this.levelValue.text = stars;
		this.levelLabel.text = this.levelFormat.replaceAll(this.game.tokenDollar0, stars);
		Text level = Text.fromInt(this.game.residenceInfoData.radar.levelCap);
		this.countValue.text = level;
		this.countLabel.text = this.countFormat.replaceAll(this.game.tokenDollar0, level);
		this.view.draw(painter);
		Scene.drawScene(this, painter);
	}

	@Override
	public void updateTree() {
		Scene.updateScene(this);
		// Each case is a button code from the layout. The toggle cases copy the pressed node's
		// secondaryMode into a radar flag.
		switch (this.view.processInput()) {
		case 19:
			this.game.playerStats.playSound(0);
			this.game.residenceInfoData.radar.enabled = this.rightButton.secondaryMode;
			break;
		case 1:
			this.game.playerStats.playSound(0);
			MoveAnimation animation = new MoveAnimation();
			MoveAnimation.start(animation, this, true, 6, 255, 0);
			this.parent.removeSprite(this, animation);
			break;
		case 28:
			this.game.playerStats.playSound(0);
			this.steps += 1;
			break;
		case 29:
			this.game.playerStats.playSound(0);
			this.steps -= 1;
			break;
		case 31:
			this.game.playerStats.playSound(0);
			new VillageScreen().openVillage();
			break;
		case 40:
			this.game.playerStats.playSound(0);
			// bonus is kept within 1..5; for example, decrementing from 1 gives 0, which is reset
			// to 1.
			this.game.residenceInfoData.radar.bonus -= 1;
			if (this.game.residenceInfoData.radar.bonus <= 0) {
				this.game.residenceInfoData.radar.bonus = 1;
			}
			break;
		case 41:
			this.game.playerStats.playSound(0);
			this.game.residenceInfoData.radar.bonus += 1;
			if (this.game.residenceInfoData.radar.bonus > 5) {
				this.game.residenceInfoData.radar.bonus = 5;
			}
			break;
		case 36:
			this.game.playerStats.playSound(0);
			this.game.residenceInfoData.radar.levelCap -= 1;
			if (this.game.residenceInfoData.radar.levelCap <= 0) {
				this.game.residenceInfoData.radar.levelCap = 1;
			}
			break;
		case 35:
			this.game.playerStats.playSound(0);
			this.game.residenceInfoData.radar.levelCap += 1;
			// levelCap is capped at the pLevelMax of the rule for the radar's current level, and
			// the decrement case keeps it at 1 or above.
			RadarLevel radarLevel = this.game.residenceInfoData.radar.rule.getRule(this.game.residenceInfoData.radar.level);
			if (this.game.residenceInfoData.radar.levelCap > radarLevel.pLevelMax) {
				this.game.residenceInfoData.radar.levelCap = radarLevel.pLevelMax;
			}
			break;
		case 38:
			this.game.playerStats.playSound(0);
			this.game.residenceInfoData.radar.visible = this.headerPanel.secondaryMode;
			break;
		case 33:
			this.game.playerStats.playSound(0);
			this.game.residenceInfoData.radar.unlocked = this.leftButton.secondaryMode;
			break;
		case 37:
			this.game.playerStats.playSound(0);
			this.game.residenceInfoData.radar.active = this.panel.secondaryMode;
			break;
		case 32:
			// Starting needs at least one step; at zero the button does nothing.
			if (this.steps > 0) {
				this.game.playerStats.playSound(0);
				// The request count raised here is lowered only once page 2 has revealed the last
				// turn.
				this.game.stateMachine.incrementRequestCount();
				this.sprites.clear();
				HuntPopupAction popupAction = new HuntPopupAction();
				popupAction.owner = this;
				popupAction.stage = 1;
				MapScene scene = this.mapScene;
				int scanCount = this.steps;
				HuntResult result = new HuntResult();
				// seen starts with the keys of ownedIds and gains the id text of each caught
				// monster. The active filter therefore only wants ids not yet in it.
				ObjectMap seen = new ObjectMap();
				ObjectList caughtNames = scene.game.pets.ownedIds.keys();
				int caughtCount = caughtNames.size();
				for (int i = 0; i < caughtCount; i++) {
					Text name = (Text) caughtNames.get(i);
					seen.putEntry(name, name);
				}
				int now = scene.game.mapHolder2.currentTime();
				int scans = 0;
				while (scans < scanCount) {
					scans++;
					HuntTurn turn = new HuntTurn();
					turn.index = result.turns.size();
					result.turns.add(turn);
					int found = scene.game.random.nextInRange(1, 5);
					for (int j = 0; j < found; j++) {
						ScanTask scan = new ScanTask();
						scan.pickScanPoint();
						Text key = Text.fromInt(scan.pointInfo.id);
						Monster monster = new Monster();
						turn.monsters.add(monster);
						monster.monsterId = scan.pointInfo.id;
						monster.stars = scan.scanIndex;
						monster.level = scan.scanLevel;
						// A monster is wanted when any enabled filter matches it
						boolean wanted = false;
						if (scene.game.residenceInfoData.radar.enabled
								&& scan.scanLevel >= scene.game.residenceInfoData.radar.levelCap) {
							wanted = true;
						}
						if (!wanted && scene.game.residenceInfoData.radar.visible && scan.pointInfo.slot > 1) {
							wanted = true;
						}
						if (!wanted && scene.game.residenceInfoData.radar.active && !seen.hasKey(key)) {
							wanted = true;
						}
						if (!wanted && scene.game.residenceInfoData.radar.unlocked
								&& scan.scanIndex >= scene.game.residenceInfoData.radar.bonus) {
							wanted = true;
						}
						// A wanted monster uses a ball if resource 5 is positive. Otherwise, when
						// radar.locked is set, a ball is bought at the fbPrice of the last
						// lifeSkillData entry if resource 0 covers it. A used ball always catches.
						boolean useBall;
						if (wanted) {
							if (scene.game.player.resources.getValue(5) > 0) {
								result.ballsUsed += 1;
								scene.game.addMana(-1);
								useBall = true;
								monster.usedBall = true;
							} else if (scene.game.residenceInfoData.radar.locked) {
								int last = scene.game.lifeSkillData.entries.size() - 1;
								PriceEntry entry = (PriceEntry) scene.game.lifeSkillData.entries.get(last);
								if (scene.game.player.resources.getValue(0) >= entry.fbPrice) {
									result.moneySpent += entry.fbPrice;
									scene.game.addFarmPoints(0 - entry.fbPrice);
									useBall = true;
									monster.bought = true;
									monster.usedBall = true;
								} else {
									useBall = false;
								}
							} else {
								useBall = false;
							}
						} else {
							useBall = false;
						}
						monster.distance = scan.scanAngle;
						monster.chance = scan.scanRange;
						if (useBall) {
							monster.caught = true;
						} else if (scene.game.random.nextInt(0, 100) < scan.scanRange) {
							monster.caught = true;
						}
						if (monster.caught) {
							monster.exp = scene.game.residenceInfoData.radar.rule.computeLevelExp();
							if (!seen.hasKey(key)) {
								seen.putEntry(key, key);
							}
						}
					}
					// Each scan adds rule.time to cdEndTime, first moving it up to now if
					// remainingAfter(now) is not positive. Once the remainder exceeds timeMax,
					// cdIsRed is set and the loop stops after this scan.
					if (scene.remainingAfter(now) <= 0) {
						scene.game.residenceInfoData.radar.cdEndTime = now;
					}
					scene.game.residenceInfoData.radar.cdEndTime += scene.game.residenceInfoData.radar.rule.time;
					if (scene.remainingAfter(now) > scene.game.residenceInfoData.radar.rule.timeMax) {
						scene.game.residenceInfoData.radar.cdIsRed = true;
					}
					if (scene.game.residenceInfoData.radar.cdIsRed) {
						break;
					}
				}
				ObjectList caught = result.caughtMonsters();
				// The experience sent is computeLevelExp times the number caught; for example, 3
				// caught at 20 each gives 60. Each caught Monster's exp field comes from the same
				// call.
				int exp = caught.size() * scene.game.residenceInfoData.radar.rule.computeLevelExp();
				boolean levelUp = scene.game.tryLevelUp(exp);
				VillageMessageHandler handler = new VillageMessageHandler();
				handler.owner = scene;
				handler.action = popupAction;
				// popupAction is handed over with the handler; page 2 does nothing until popup is
				// set, which popupAction's detach does.
				CatchHandler.sendCatchRequest(handler, result.ballsUsed, result.moneySpent, exp, caught);
				// scans counts the scans actually run, which can be fewer than requested when the
				// cooldown turned red.
				scene.game.zoneList.addCount(scene.game.zoneList.activeId, scans);
				if (levelUp) {
					scene.game.refreshCity();
				}
				scene.refreshTime();
				this.lastResult = result;
				this.stateBox.nodeIndex = 2;
			}
			break;
		}
		switch (this.stateBox.nodeIndex) {
		case 1:
			// Count how many scans fit before the radar's limit is reached
			this.stepLimit = 0;
			int now = this.game.mapHolder2.currentTime();
			int next = this.game.residenceInfoData.radar.cdEndTime;
			if (next < now) {
				next = now;
			}
			// Walks the same cooldown steps as the hunt. For example, with now 100, cdEndTime 100,
			// time 10 and timeMax 30, the gaps 0, 10, 20 and 30 pass and 40 fails, so stepLimit is
			// 4.
			while ((next - now) <= this.game.residenceInfoData.radar.rule.timeMax) {
				next += this.game.residenceInfoData.radar.rule.time;
				this.stepLimit += 1;
			}
			// steps is clamped to 0..stepLimit every tick, so the plus and minus buttons and the
			// initial MAX_VALUE settle there.
			if (this.steps > this.stepLimit) {
				this.steps = this.stepLimit;
			}
			if (this.steps < 0) {
				this.steps = 0;
			}
			break;
		case 2:
			if (this.popup != null) {
				// A new press decides whether the scroller follows this drag; only presses inside
				// region 3 count.
				if (GameState.isDownNow(134217728)) {
					Rect2 bounds = this.view.boundsFor(3);
					this.hasCaught = GameState.isHit(bounds.x, bounds.y, bounds.width, bounds.height);
				}
				if (this.hasCaught) {
					((GameLayer) this.view.nodeAt(3)).scroller.handleInput();
				}
				int shown = this.popup.adapter.size();
				int total = this.lastResult.turns.size();
				if (shown < total) {
					// Reveal one scan turn every 15 ticks
					if (this.idleTicks >= 15) {
						BaseState turn = this.lastResult.turns.get(shown);
						this.popup.adapter.add(turn);
						this.popup.syncItems();
						this.idleTicks = 0;
						shown += 1;
						// After the last turn, region 3 gets a summary of what was spent and
						// caught, a dialog is shown and the request count raised at start is
						// lowered.
						if (shown == total) {
							Text summary = new Text("\u6d88\u8017\uff1a\n")
									.concat("\u602a\u517d\u7403x").appendInt(this.lastResult.ballsUsed).concat("\n").concat("\n");
							ObjectList caught = this.lastResult.caughtMonsters();
							int caughtCount = caught.size();
							Text message;
							if (caughtCount > 0) {
								message = summary.concat("\u6355\u83b7\u5230\uff1a");
								for (int i = 0; i < caughtCount; i++) {
									Monster monster = (Monster) caught.get(i);
									message = message.concat("\n").appendInt(monster.stars).concat("\u661f").appendInt(
											monster.level).concat("\u7ea7").concatText(
													monster.name());
								}
							} else {
								message = summary.concat("\u4e00\u65e0\u6240\u83b7");
							}
							((GameLayer) this.view.nodeAt(3)).text = message;
							Text title = new Text("\u81ea\u52a8\u6355\u6349\u7ed3\u675f");
							MenuPanel menu = new MenuPanel();
							menu.show(false, title, 1, 1, null);
							this.game.stateMachine.decrementRequestCount();
						}
					} else {
						this.idleTicks += 1;
					}
				}
			}
			break;
		}
		Scene.handleInput(this);
	}

	@Override
	public void removeSprite(Sprite sprite, Actor actor) {
		Scene.removeSprite(this, sprite, actor);
	}

	@Override
	public boolean isBusy() {
		return Sprite.hasChildren(this);
	}

}
