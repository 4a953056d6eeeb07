/*
 * Runs the meditation screen as a phase machine. Setting userFlags requests a phase, and
 * updateTree copies it into userData, runs that phase's entry work, then polls buttons or waits
 * for effects to drain. Meditating in phase 1 rerolls every slot and sends request 6010; the
 * callback's reply enters phase 3, which animates the slot results, then phase 4 fades in the
 * portrait and phase 5 waits for collect or change. Change rerolls the non-zero slots, queues
 * their effects and sends 6011, and the reply (phase 7) releases that queue; collect grants the
 * rewards, sends 6012 and plays the phase 8 effects before returning to phase 1. setupScene fills
 * the scene and node fields that the other methods read, so it has to run first.
 */
package game.meditation;

import app.config.ConfigNode;

import app.GameState;
import app.dialog.MenuPanel;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.IndexedNode;
import app.layout.PageList;
import meditation.MeditationConfig;
import meditation.MeditationRewardSlot;
import app.platform.Arrays;
import app.platform.Conversions;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.village12.ManorApi;
import app.village12.ReservedH;
import game.animation.MoveAnimation;
import app.effect.CountdownColorEffect;
import app.effect.FadeInEffect;
import app.effect.FadeOutEffect;
import app.effect.RandomFlashEffect;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

// 冥想场景。
public final class MeditationScreen extends Scene {
	// 解析后的场景数据。
	public AnimationCursor scene;
	/**
	 * setupScene clears this to null; update detaches it only when it has been set.
	 */
	public FinishHandler dialog;
	// 次数标题。
	public ButtonView titleLabel;
	// 剩余冥想与转念次数标签。
	public GameLayer subtitleLabel;
	/**
	 * Shown on entering phase 1 and hidden on entering phase 3.
	 */
	public AnchoredNode menuButton;
	// 中央图像。
	public IndexedNode portrait;
	// 境界标签，显示“散位”“入定”之类名称。
	public ButtonView stageLabel;
	// 奖励说明标签。
	public GameLayer infoLabel;
	// 转念费用提示。
	public AnchoredNode hintPanel;
	// 次数标题模板。
	public Text headerText;
	// 剩余冥想与转念次数的模板。
	public Text valueText;
	// 转念费用模板。
	public Text hintText;

	// 六个冥想位置精灵。
	public ObjectList slotList;
	// 六个冥想结果精灵。
	public ObjectList itemList;
	// 延迟加入的渲染效果列表。
	public ObjectList queue;
	// 场景加载器。
	public PageList sceneLoader;

	// 初始化冥想场景。
	public MeditationScreen() {
		// Paired with popPak in update, where the screen is torn down.
		game.serverLogic.pushPak();
		sceneLoader = game.buildRenderInfo();
		// Holds effects built while a change request is in flight; entering phase 7 moves them
		// into pendingChildren.
		queue = new ObjectList();
	}

	// 为指定位置播放从中心到位置的效果；immediate 为真时先暂存到队列。
	private void layoutItems(IntList indices, boolean immediate) {
		// 未指定局部更新列表时表示全量重新布局六个位置。
		if (indices == null) {
			// A null list becomes 0..5, so every slot animates, as happens on entering phase 3.
			indices = new IntList();
			indices.setSize(6);
			for (int index = 0; index < 6; index++) {
				indices.setValue(index, index);
			}
		}
		// Node 5 is the central portrait, and every effect starts from its centre.
		Rect2 area = scene.boundsFor(5);
		int centerX = area.x + area.width / 2;
		int centerY = area.y + area.height / 2;
		ObjectList positions = buildPositionList();
		int count = indices.size();
		int i = 0;
		// Each later slot starts 4 ticks after the one before: a full layout gives delays 0, 4, 8,
		// 12, 16 and 20, each running 8 ticks.
		int delay = 0;
		while (i < count) {
			int slot = indices.get(i);
			// The slot's state is read when the effect is built and stored in it as savedState.
			int state = game.meditation.slotStates.get(slot);
			Rect2 rect = (Rect2) positions.get(slot);
			app.layout.Sprite slotSprite = (app.layout.Sprite) slotList.get(slot);
			app.layout.Sprite itemSprite = (app.layout.Sprite) itemList.get(slot);
			RandomFlashEffect effect = new RandomFlashEffect();
			int rectCenterX = rect.x + rect.width / 2;
			int rectTop = rect.y;
			int rectCenterY = rect.height / 2 + rectTop;
			effect.primary = slotSprite;
			effect.secondary = itemSprite;
			effect.savedState = state;
			effect.delayTicks = delay;
			effect.elapsed = 0;
			effect.startFrame = 0;
			effect.duration = 8;
			// The centre x moves from the portrait to the slot through colorAFrom/colorATo, and
			// the centre y through colorBFrom/colorBTo.
			effect.colorAFrom = centerX;
			effect.colorATo = rectCenterX;
			effect.colorBFrom = centerY;
			effect.colorBTo = rectCenterY;
			// Queued effects wait for the change response; otherwise they join the pending
			// children at once.
			if (immediate) {
				queue.add(effect);
			} else {
				sprite.Sprite.addPending(this, effect);
			}
			i++;
			delay += 4;
		}
	}

	// 关闭场景并移除自身。
	private void showPopup() {
		// This reverses the opening animation in setupScene (0 to 255 there, 255 to 0 here) and is
		// handed to the parent along with the removal.
		MoveAnimation animation = new MoveAnimation();
		MoveAnimation.start(animation, this, true, 6, 255, 0);
		parent.removeSprite(this, animation);
	}

	// 同步次数、境界、转念费用和奖励标签。
	private void refreshLabels() {
		// headerText and valueText are the templates captured in setupScene, so each refresh fills
		// fresh values into unchanged templates instead of editing text that is already filled.
		Text countText = Text.fromInt(game.player.resources.getValue(8));
		titleLabel.text = headerText.replaceAll(game.tokenDollar0, countText);
		MeditationConfig config = game.meditation;
		// Free changes left are clamped at zero: 3 free with 5 used gives -2, shown as 0.
		// Meditations left are not clamped.
		int remaining = config.freeChangeTimes - config.changeTimes;
		int remainingClamped = remaining < 0 ? 0 : remaining;
		Text freeText = Text.fromInt(config.times - config.meditationTimes);
		Text freeLabel = valueText.replaceAll(game.tokenDollar0, freeText);
		Text remainText = Text.fromInt(remainingClamped);
		Text remainLabel = freeLabel.replaceAll(game.tokenDollar1, remainText);
		subtitleLabel.text = remainLabel;
		// 按 countEmptySlots 的结果显示境界名称。
		switch (config.countEmptySlots()) {
		case 2:
			stageLabel.text = new Text("初住");
			break;
		case 3:
			stageLabel.text = new Text("凝神");
			break;
		case 4:
			stageLabel.text = new Text("入定");
			break;
		case 5:
			stageLabel.text = new Text("三昧");
			break;
		case 6:
			stageLabel.text = new Text("灵觉");
			break;
		// Counts of 0 or 1, and anything above 6, fall here.
		default:
			stageLabel.text = new Text("散位");
			break;
		}
		// The cost hint shows only when at least one slot is not counted by countEmptySlots; a
		// cost of 0 shows plain text instead of the priced template.
		if (game.meditation.countEmptySlots() < game.meditation.slotStates.size()) {
			hintPanel.visible = true;
			int cost = game.meditation.getCost();
			if (cost > 0) {
				Text costText = Text.fromInt(cost);
				hintPanel.image = hintText.replaceAll(game.tokenDollar0, costText);
			} else {
				hintPanel.image = new Text("转念");
			}
		} else {
			hintPanel.visible = false;
		}
		GameLayer info = infoLabel;
		ObjectList rewards = game.meditation.getRewardItems();
		Text rewardText = new Text();
		int rewardCount = rewards.size();
		// Builds space-separated name+amount parts: types 1 and 3 with amounts 100 and 20 give
		// 金币+100 声望+20, and an unknown type leaves only +amount.
		for (int i = 0; i < rewardCount; i++) {
			MeditationRewardSlot slot = (MeditationRewardSlot) rewards.get(i);
			if (rewardText.length() > 0) {
				rewardText = rewardText.concat(" ");
			}
			Text part = new Text();
			// 按奖励种类取显示名称。
			switch (slot.rewardType) {
			case 0:
				part.setValue("灵识");
				break;
			case 1:
				part.setValue("金币");
				break;
			case 2:
				part.setValue("魔晶");
				break;
			case 3:
				part.setValue("声望");
				break;
			default:
				break;
			}
			rewardText = rewardText.concatText(part.concat("+").appendInt(slot.rewardAmount));
		}
		info.text = rewardText;
	}

	// 构造六个冥想位置的绘制矩形列表。
	private ObjectList buildPositionList() {
		// The order matches slotList, so position i belongs to slot i.
		ObjectList list = new ObjectList();
		// 索引 17 到 22 是六个冥想位置。
		list.add(scene.boundsFor(17));
		list.add(scene.boundsFor(18));
		list.add(scene.boundsFor(19));
		list.add(scene.boundsFor(20));
		list.add(scene.boundsFor(21));
		list.add(scene.boundsFor(22));
		return list;
	}

	@Override
	public final Sprite findChild(Text name, boolean flag) {
		return Scene.findSprite(this, name, flag);
	}

	@Override
	public final Rect2 getImage(int index) {
		return null;
	}

	@Override
	public final void update() {
		// Clears the loaded layout, resets the sprites and pops the pak pushed in the constructor.
		sceneLoader.clear();
		Scene.resetSprites(this);
		game.serverLogic.popPak();
		if (dialog != null) {
			dialog.detach(null);
		}
	}

	@Override
	public final void addChild(Actor child) {
		sprite.Sprite.addPending(this, child);
	}

	@Override
	public final void addSprite(Sprite child, Actor action) {
		Scene.addSprite(this, child, action);
	}

	@Override
	public final void draw(Painter painter) {
		// The offsets are taken from the global position on every frame, so the layout follows the
		// screen while it moves.
		scene.offsetX = (short) sprite.Sprite.getGlobalX(this);
		scene.offsetY = (short) sprite.Sprite.getGlobalY(this);
		scene.scale = Painter.multiplyColor(zOrder, alpha);
		scene.draw(painter);
		Scene.drawScene(this, painter);
	}

	// 根据阶段调整按钮和标签，并处理冥想、收取与转念请求。
	@Override
	public final void updateTree() {
		Scene.updateScene(this);
		// userFlags is a one-shot request: it is copied into userData and reset to -1, so the
		// entry work below runs once per phase change. Values without a case here, such as 2 and
		// 6, only set the phase.
		if (userFlags >= 0) {
			userData = userFlags;
			userFlags = -1;
			// 阶段切换时同步按钮和标签。
			switch (userData) {
			case 1:
				menuButton.visible = true;
				refreshLabels();
				break;
			case 3:
				menuButton.visible = false;
				refreshLabels();
				// The full relayout plays the result effect on all six slots, moving outward from
				// the portrait.
				layoutItems((IntList) null, false);
				break;
			case 4: {
				Rect2 area = scene.boundsFor(5);
				FadeInEffect fadeIn = new FadeInEffect();
				(fadeIn.owner = portrait).visible = false;
				fadeIn.bounds = area;
				fadeIn.elapsed = 0;
				fadeIn.startFrame = 0;
				fadeIn.duration = 6;
				sprite.Sprite.addPending(this, fadeIn);
				break;
			}
			case 5:
				refreshLabels();
				break;
			case 7:
				// Releases the effects queued by the change action; only the 6011 callback sets
				// this phase.
				pendingChildren.addAll(queue);
				queue.clear();
				break;
			case 8: {
				int count = slotList.size();
				for (int i = 0; i < count; i++) {
					app.layout.Sprite slotSprite = (app.layout.Sprite) slotList.get(i);
					CountdownColorEffect countdown = new CountdownColorEffect();
					countdown.target = slotSprite;
					// Slot i starts at 4i+2 ticks, which gives 2, 6, 10, 14, 18 and 22 for six
					// slots.
					countdown.delayTicks = i * 4 + 2;
					countdown.elapsed = 0;
					countdown.startFrame = 0;
					countdown.duration = 8;
					if (i == count - 1) {
						countdown.finishHandler = null;
					}
					sprite.Sprite.addPending(this, countdown);
				}
				Rect2 area = scene.boundsFor(5);
				FadeOutEffect fadeOut = new FadeOutEffect();
				fadeOut.owner = portrait;
				fadeOut.bounds = area;
				fadeOut.elapsed = 0;
				fadeOut.startFrame = 0;
				fadeOut.duration = 6;
				sprite.Sprite.addPending(this, fadeOut);
				refreshLabels();
				break;
			}
			default:
				break;
			}
		}
		// Per-frame work for the current phase. Phases 2 and 6 have no case and wait for the
		// callback to set the next flag.
		switch (userData) {
		case 1: // 等待按钮操作。
			switch (scene.processInput()) {
			case 1: // 退出冥想。
				game.playerStats.playSound(0);
				showPopup();
				break;
			case 2: { // 开始冥想。
				// An active flag blocks the action: the error sound plays and a manor refresh runs
				// instead.
				if (game.hasActiveFlag()) {
					game.playerStats.playSound(13);
					ManorApi manorApi = game.stateMachine.buildingHandler;
					ManorApi.refreshManorByDay();
					break;
				}
				MeditationConfig config = game.meditation;
				// The counter is raised and every slot rerolled before toSaveString is called, so
				// the request carries the new rolls.
				if (config.meditationTimes < config.times) {
					game.playerStats.playSound(0);
					config.meditationTimes++;
					GameState state = GameState.getInstance();
					int count = config.slotStates.size();
					for (int i = 0; i < count; i++) {
						int roll = state.random.nextInt(0, 5);
						config.slotStates.setValue(i, roll);
					}
					// The screen value set by the constructor is replaced with this screen, so the
					// response updates this instance.
					MeditationCallback callback = new MeditationCallback();
					callback.screen = this;
					ReservedH reserved = game.stateMachine.reservedH;
					GameState state1 = GameState.getInstance();
					Text name1 = new Text("villagecp");
					Text name2 = new Text("meditation");
					Text name3 = new Text("meditation");
					ConfigNode cfg = new ConfigNode();
					cfg.put(new Text("file"), state1.meditation.toSaveString());
					state1.stateMachine.sendRequest(state1.stateMachine.apiHost, name1, name2, name3, 6010, cfg, true, true, true,
							callback);
					// The screen idles in phase 2 until the 6010 response sets phase 3.
					userFlags = 2;
					break;
				}
				game.playerStats.playSound(13);
				Text msg = new Text("今日冥想次数已经用完。");
				new MenuPanel().openAt(msg, 1, null);
				break;
			}
			default:
				break;
			}
			break;
		case 3: // 等待位置效果结束。
			if (!sprite.Sprite.hasChildren(this)) {
				userFlags = 4;
			}
			break;
		case 4: // 等待中央图像效果结束。
			if (!sprite.Sprite.hasChildren(this)) {
				userFlags = 5;
			}
			break;
		case 5: // 等待按钮操作。
			switch (scene.processInput()) {
			case 1: // 退出冥想。
				game.playerStats.playSound(0);
				showPopup();
				break;
			case 7: { // 收取所有冥想奖励。
				if (game.hasActiveFlag()) {
					game.playerStats.playSound(13);
					ManorApi manorApi = game.stateMachine.buildingHandler;
					ManorApi.refreshManorByDay();
					break;
				}
				game.playerStats.playSound(0);
				// Totals per reward type, indexed by rewardType 0..3, used to build the request
				// below.
				IntList deltas = new IntList();
				deltas.setSize(4);
				ObjectList rewards = game.meditation.getRewardItems();
				int rewardCount = rewards.size();
				for (int i = 0; i < rewardCount; i++) {
					MeditationRewardSlot slot = (MeditationRewardSlot) rewards.get(i);
					GameState state = GameState.getInstance();
					// Each reward is granted locally before the request is sent.
					switch (slot.rewardType) {
					case 0:
						state.addStone(slot.rewardAmount);
						break;
					case 1:
						state.addCoins(slot.rewardAmount);
						break;
					case 2:
						state.addReputation(slot.rewardAmount);
						break;
					case 3:
						state.addGold(slot.rewardAmount);
						break;
					default:
						break;
					}
					int total = deltas.get(slot.rewardType) + slot.rewardAmount;
					deltas.setValue(slot.rewardType, total);
				}
				game.meditation.resetSlots();
				// Used changes above the free allowance are clamped back to it: 5 used with 3 free
				// becomes 3.
				if (game.meditation.changeTimes > game.meditation.freeChangeTimes) {
					game.meditation.changeTimes = game.meditation.freeChangeTimes;
				}
				int soul = deltas.get(0);
				int amt = deltas.get(1);
				int yueLi = deltas.get(2);
				int reputation = deltas.get(3);
				ReservedH reserved = game.stateMachine.reservedH;
				GameState state = GameState.getInstance();
				Text name1 = new Text("villagecp");
				Text name2 = new Text("meditation");
				Text name3 = new Text("finishMeditation");
				ConfigNode cfg = new ConfigNode();
				Text key = new Text("file");
				cfg.put(key, new Text());
				ConfigNode rewardCfg = new ConfigNode();
				// Only positive totals are sent, under soul, Amt, YueLi and reputation for types 0
				// to 3.
				if (soul > 0) {
					key.setValue("soul");
					rewardCfg.put(key, soul);
				}
				if (amt > 0) {
					key.setValue("Amt");
					rewardCfg.put(key, amt);
				}
				if (yueLi > 0) {
					key.setValue("YueLi");
					rewardCfg.put(key, yueLi);
				}
				if (reputation > 0) {
					key.setValue("reputation");
					rewardCfg.put(key, reputation);
				}
				key.setValue("reward");
				cfg.put(key, rewardCfg);
				// No callback is passed: phase 8 is requested directly below instead of waiting
				// for the 6012 response.
				state.stateMachine.sendRequest(state.stateMachine.apiHost, name1, name2, name3, 6012, cfg, true, true, false,
						null);
				// Shows the reward summary written into infoLabel by the last refreshLabels.
				new MenuPanel().openAt(infoLabel.text, 1, null);
				userFlags = 8;
				break;
			}
			case 8: { // 转念并重新生成六个冥想结果。
				if (game.hasActiveFlag()) {
					game.playerStats.playSound(13);
					ManorApi manorApi = game.stateMachine.buildingHandler;
					ManorApi.refreshManorByDay();
					break;
				}
				// A positive cost needs enough diamonds and is deducted before the request; a cost
				// of zero charges nothing.
				int cost = game.meditation.getCost();
				if (cost > 0) {
					if (cost > game.getDiamonds()) {
						game.playerStats.playSound(13);
						Text msg = new Text("钻石不足。");
						new MenuPanel().openAt(msg, 1, null);
						break;
					}
					game.addFarmPoints(0 - cost);
				}
				game.playerStats.playSound(0);
				game.meditation.changeTimes++;
				// Labels refresh before the reroll, so the stage and rewards still show the old
				// slots until entering phase 5 refreshes them.
				refreshLabels();
				MeditationConfig config = game.meditation;
				IntList empties = new IntList();
				GameState state = GameState.getInstance();
				int count = config.slotStates.size();
				// Only slots with a non-zero state are rerolled and animated; slots with state 0
				// are kept.
				for (int i = 0; i < count; i++) {
					if (config.slotStates.get(i) != 0) {
						empties.add(i);
						int roll = state.random.nextInt(0, 5);
						config.slotStates.setValue(i, roll);
					}
				}
				// The effects are queued instead of played, so the animation waits for phase 7.
				layoutItems(empties, true);
				MeditationCallback callback = new MeditationCallback();
				callback.screen = this;
				ReservedH reserved = game.stateMachine.reservedH;
				GameState state1 = GameState.getInstance();
				Text name1 = new Text("villagecp");
				Text name2 = new Text("meditation");
				Text name3 = new Text("change");
				ConfigNode cfg = new ConfigNode();
				Text key = new Text("file");
				cfg.put(key, state1.meditation.toSaveString());
				// FBAmt carries the cost only when something was charged.
				if (cost > 0) {
					key.setValue("FBAmt");
					cfg.put(key, cost);
				}
				state1.stateMachine.sendRequest(state1.stateMachine.apiHost, name1, name2, name3, 6011, cfg, true, true, true,
						callback);
				// The screen idles in phase 6 until the 6011 response sets phase 7.
				userFlags = 6;
				break;
			}
			default:
				break;
			}
			break;
		case 7: // 等待转念动画结束。
			if (!sprite.Sprite.hasChildren(this)) {
				userFlags = 5;
			}
			break;
		case 8: // 等待收取动画结束。
			if (!sprite.Sprite.hasChildren(this)) {
				userFlags = 1;
			}
			break;
		}
		Scene.handleInput(this);
	}

	@Override
	public final void removeSprite(Sprite area, Actor object) {
		Scene.removeSprite(this, area, object);
	}

	@Override
	public final boolean isBusy() {
		// Busy while any pending child remains; the waiting phases poll this same check.
		return sprite.Sprite.hasChildren(this);
	}

	public final void setupScene() {
		dialog = null;
		// Layout 116 is loaded and then instantiated, and every node index below refers to it.
		sceneLoader.load(116, -1);
		scene = sceneLoader.createView(116);
		scene.refreshSize();
		// 读取各节点和标签模板。
		titleLabel = (ButtonView) scene.nodeAt(3);
		// The templates are read before any refresh overwrites the label text, which keeps the
		// tokens that refreshLabels replaces.
		headerText = titleLabel.text;
		subtitleLabel = (GameLayer) scene.nodeAt(4);
		this.valueText = subtitleLabel.text;
		menuButton = (AnchoredNode) scene.nodeAt(2);
		portrait = (IndexedNode) scene.nodeAt(5);
		infoLabel = (GameLayer) scene.nodeAt(6);
		hintPanel = (AnchoredNode) scene.nodeAt(8);
		hintText = hintPanel.image;
		Text meditationName = new Text("meditation");
		game.serverLogic.getPak(meditationName);
		// 为六个冥想位置创建精灵。
		app.layout.Sprite sprite17 = (app.layout.Sprite) scene.nodeAt(17);
		sprite17.image = game.serverLogic.getPak(meditationName, null);
		app.layout.Sprite sprite18 = (app.layout.Sprite) scene.nodeAt(18);
		sprite18.image = game.serverLogic.getPak(meditationName, null);
		app.layout.Sprite sprite19 = (app.layout.Sprite) scene.nodeAt(19);
		sprite19.image = game.serverLogic.getPak(meditationName, null);
		app.layout.Sprite sprite20 = (app.layout.Sprite) scene.nodeAt(20);
		sprite20.image = game.serverLogic.getPak(meditationName, null);
		app.layout.Sprite sprite21 = (app.layout.Sprite) scene.nodeAt(21);
		sprite21.image = game.serverLogic.getPak(meditationName, null);
		app.layout.Sprite sprite22 = (app.layout.Sprite) scene.nodeAt(22);
		sprite22.image = game.serverLogic.getPak(meditationName, null);
		slotList = new ObjectList();
		slotList.add(sprite17);
		slotList.add(sprite18);
		slotList.add(sprite19);
		slotList.add(sprite20);
		slotList.add(sprite21);
		slotList.add(sprite22);
		// 为六个冥想结果图标创建精灵。
		app.layout.Sprite sprite10 = (app.layout.Sprite) scene.nodeAt(10);
		sprite10.image = game.serverLogic.getPak(meditationName, null);
		sprite10.image.scaleW = 5000;
		sprite10.image.scaleH = 5000;
		app.layout.Sprite sprite11 = (app.layout.Sprite) scene.nodeAt(11);
		sprite11.image = game.serverLogic.getPak(meditationName, null);
		sprite11.image.scaleW = 5000;
		sprite11.image.scaleH = 5000;
		app.layout.Sprite sprite12 = (app.layout.Sprite) scene.nodeAt(12);
		sprite12.image = game.serverLogic.getPak(meditationName, null);
		sprite12.image.scaleW = 5000;
		sprite12.image.scaleH = 5000;
		app.layout.Sprite sprite14 = (app.layout.Sprite) scene.nodeAt(14);
		sprite14.image = game.serverLogic.getPak(meditationName, null);
		sprite14.image.scaleW = 5000;
		sprite14.image.scaleH = 5000;
		app.layout.Sprite sprite15 = (app.layout.Sprite) scene.nodeAt(15);
		sprite15.image = game.serverLogic.getPak(meditationName, null);
		sprite15.image.scaleW = 5000;
		sprite15.image.scaleH = 5000;
		app.layout.Sprite sprite16 = (app.layout.Sprite) scene.nodeAt(16);
		sprite16.image = game.serverLogic.getPak(meditationName, null);
		sprite16.image.scaleW = 5000;
		sprite16.image.scaleH = 5000;
		itemList = new ObjectList();
		itemList.add(sprite10);
		itemList.add(sprite11);
		itemList.add(sprite12);
		itemList.add(sprite14);
		itemList.add(sprite15);
		itemList.add(sprite16);
		stageLabel = (ButtonView) scene.nodeAt(9);
		Rect2 area = scene.boundsFor(5);
		int centerX = area.x + area.width / 2;
		int centerY = area.y + area.height / 2;
		ObjectList positions = buildPositionList();
		// Each slot's centre is placed 150 units from the portrait centre along its computed
		// angle; subtracting half the rect size turns that centre into a top-left corner.
		int span = Conversions.toFixed(180);
		int fullTurn = Conversions.toFixed(360);
		int count = positions.size();
		// 按围绕中心的固定角度重新摆放六个冥想位置。
		for (int i = 0; i < count; i++) {
			app.layout.Sprite slotSprite = (app.layout.Sprite) slotList.get(i);
			Rect2 rect = (Rect2) positions.get(i);
			int angle = Arrays.interpolate(i + 1, 0, span, 7, fullTurn);
			int x = Conversions.toInt(Conversions.cos(angle) * 150) + centerX - rect.width / 2;
			int y = Conversions.toInt(Conversions.sin(angle) * 150) + centerY - rect.height / 2;
			slotSprite.layout(scene.width, scene.height, x, y, rect.width, rect.height);
		}
		// Centred on screen but never less than 28 from the top: a screen height of 400 with a
		// layout of 380 gives 10, which is raised to 28.
		int offsetX = (screenWidth - scene.width) / 2;
		int offsetY = (screenHeight - scene.height) / 2;
		if (offsetY < 28) {
			offsetY = 28;
		}
		scene.offsetX = (short) offsetX;
		scene.offsetY = (short) offsetY;
		MoveAnimation animation = new MoveAnimation();
		MoveAnimation.start(animation, this, false, 6, 0, 255);
		sprite.Sprite.startDrag(this, animation, offsetX, offsetY, scene.width, scene.height);
		// 所有位置状态都小于 0 时进入阶段 1，否则进入阶段 3。
		MeditationConfig config = game.meditation;
		int slotCount = config.slotStates.size();
		int index = 0;
		int allEmpty;
		while (true) {
			if (index >= slotCount) {
				allEmpty = 1;
				break;
			}
			// One slot at 0 or above is enough to pick phase 3, which replays the slot effects; an
			// empty slot list ends the loop at once and counts as all empty.
			if (config.slotStates.get(index) >= 0) {
				allEmpty = 0;
				break;
			}
			index++;
		}
		if (allEmpty != 0) {
			userFlags = 1;
		} else {
			userFlags = 3;
		}
	}
}
