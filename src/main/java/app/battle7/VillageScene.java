/*
 * Drives the village slot machine. openFruitMachine builds the layout, shuffles the configured
 * rewards onto 20 reel cells, starts a fade-in and requests the board data. updateTree runs a
 * phase machine in which userFlags holds a requested phase and userData the current one, and each
 * phase's entry step runs once when the request is copied across. Phase 1 handles buttons and
 * sends a luckyDraw request that sets phase 2. Phase 3 pays out all but the last result in
 * fruitBoard.slots, phase 4 steps the highlight to eight cells before the last result's cell, and
 * phase 5 decelerates the reel and pays it out.
 */
package app.battle7;

import app.config.ConfigNode;

import app.GameState;
import app.pet.Pet;
import app.pet.exchange.PetExchangeWindow;
import app.melledor.PetExchangeRecord;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import app.fruit.FruitReward;
import app.fruit.FruitSlot;
import app.dialog.DialogBox;
import app.dialog.ListDialog;
import app.dialog.MenuPanel;
import app.dialog.PlainList;
import app.tip.TipPopup;
import app.village12.FruitHandler;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.LayoutNode;
import app.layout.TextNode;
import app.layout.PageList;
import battle.PakAnimation;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * 村庄页水果机：选择投注倍数后抽奖，卷轴滚动减速停在中奖项并发放奖励。
 * <p>
 * 阶段（phase / nextPhase）：
 * <ul>
 * <li>1 — 浏览，处理按钮</li>
 * <li>2 — 已发送抽奖请求</li>
 * <li>3 — 等待抽奖结果</li>
 * <li>4 — 卷轴逐格滚动到中奖项前 8 格</li>
 * <li>5 — 卷轴减速，停下后发放奖励</li>
 * </ul>
 */
public final class VillageScene extends Scene {

	//------------------------------------------------
	// 成员变量 — 界面
	//------------------------------------------------

	/**
	 * 界面布局数据。
	 */
	public PageList display;

	/**
	 * 水果机界面。
	 */
	public AnimationCursor machineSprite;

	/**
	 * 关闭界面时通知的回调。
	 */
	public FinishHandler popup;

	//------------------------------------------------
	// 各交互按钮
	//------------------------------------------------

	/**
	 * 投注 20 倍的按钮。
	 */
	public AnchoredNode bet20Button;

	/**
	 * 投注 1 倍的按钮。
	 */
	public AnchoredNode bet1Button;

	/**
	 * 投注 100 倍的按钮。
	 */
	public AnchoredNode bet100Button;

	/**
	 * 显示投注花费的文本。
	 */
	public ButtonView betLabel;

	/**
	 * 显示奖池统计的文本。
	 */
	public ButtonView infoLabel;

	/**
	 * 显示剩余时间的文本。
	 */
	public GameLayer reelLabel;

	/**
	 * 显示声望的文本。
	 */
	public ButtonView prizeLabel;

	/**
	 * 显示可兑换宠物名称及碎片数量的文本。
	 */
	public ButtonView fruitNameLabel;

	/**
	 * 显示奖池点数的数字标签。
	 */
	public TextNode poolLabel;

	/**
	 * infoLabel 的模板文本。
	 */
	public Text infoText;

	/**
	 * reelLabel 的模板文本。
	 */
	public Text reelText;

	/**
	 * prizeLabel 的模板文本。
	 */
	public Text prizeText;

	/**
	 * fruitNameLabel 的模板文本。
	 */
	public Text fruitNameText;

	/**
	 * betLabel 的模板文本。
	 */
	public Text betText;

	/**
	 * 卷轴上 20 个奖励格子节点（id 7～26）。
	 */
	public ObjectList reelSprites = null;

	/**
	 * 大奖记录滚动列表。
	 */
	public PlainList subScene = (PlainList) VillageScene.current;

	/**
	 * 随机排列后的奖励列表，与卷轴格子一一对应。
	 */
	public ObjectList prizeList = null;

	/**
	 * 结果列表。
	 */
	public ObjectList resultList = null;

	/**
	 * 当前高亮的格子索引。
	 */
	public int currentIndex;

	/**
	 * 上一帧高亮的格子索引，变化时播放切换音效。
	 */
	public int lastIndex;

	/**
	 * 可兑换宠物的 ID。
	 */
	public int fruitId;

	/**
	 * 水果机动画精灵。
	 */
	public app.sprite.Sprite spinSprite = null;

	//------------------------------------------------
	// 状态变量
	//------------------------------------------------

	/**
	 * 等待抽奖结果的帧计数。
	 */
	public int stepCount;

	/**
	 * 卷轴位置（以千分之一格为单位）。
	 */
	public int spinOffset;

	/**
	 * 卷轴减速滚动的速度。
	 */
	public int spinSpeed;

	/**
	 * 当前投注倍数（1 / 20 / 100）。
	 */
	public int betAmount;

	//------------------------------------------------
	// 生命周期方法
	//------------------------------------------------

	/**
	 * 发放第一个抽奖结果。
	 * <p>
	 * 彩虹蛋加入宠物并播放开蛋动画，其他奖励弹出提示。
	 */
	private void awardPrize(int winIndex) {
		// Consumes the head of drawResults. Its fruitId must exist in welbeDor, since info is
		// used without a check.
		FruitSlot slot = (FruitSlot) this.game.fruitBoard.slots.get(0);
		// Removing the head first means each call pays a different result; phase 3 entry relies on
		// this to count down to the one left for the reel.
		this.game.fruitBoard.slots.removeAt(0);

		// Rewards are looked up by Text.fromInt of the slot's fruitId.
		Text key = Text.fromInt(slot.fruitId);
		FruitReward info = (FruitReward) this.game.fruitBoard.rewards.getByKey(key);

		GameState gameState = GameState.getInstance();
		// Types 7 and 10 both go through addLevelPoints. Type 9 treats amount as a pet id and adds
		// one fragment to that slot. Type 8 adds nothing here and is handled below as an egg.
		switch (info.rewardType) {
		case 0:
			gameState.addCoins(info.amount);
			break;
		case 1:
			gameState.addWood(info.amount);
			break;
		case 2:
			gameState.addFarmPoints(info.amount);
			break;
		case 3:
			gameState.addGold(info.amount);
			break;
		case 4:
			gameState.addMana(info.amount);
			break;
		case 5:
			gameState.addReputation(info.amount);
			break;
		case 6:
			gameState.addStone(info.amount);
			break;
		case 7:
			gameState.addLevelPoints(info.amount);
			break;
		case 9:
			gameState.petFragmentData.setSlotValue(info.amount, gameState.petFragmentData.getSlotValue(info.amount) + (1));
			break;
		case 10:
			gameState.addLevelPoints(info.amount);
			break;
		}

		// Moving the highlight to the reward's cell and refreshing the fragment label keeps both
		// in step with what was just granted, including a type 9 fragment.
		this.currentIndex = this.prizeList.indexOf(info);
		this.updateFruitName();

		// A type 8 prize builds a Pet from the slot's newPets data, puts it in the bag and
		// refreshes the listed mission types. It then queues two effects centred at half of
		// Screen.getCellCount and Screen.getTileSize: the showegg animation and an
		// EggRevealEffect.
		if (info.rewardType == 8) {
			Pet pet = new Pet();
			pet.load(slot.newPets);

			this.game.pets.bag.addPet(pet, false);

			this.game.missionData.refreshByType188();

			this.game.missionData.refreshByType180();
			this.game.missionData.refreshByType170();
			this.game.missionData.unlockFeature();

			int centerX = Screen.getCellCount() / 2;
			int centerY = Screen.getTileSize() / 2;
			PakAnimation eggAnimation = new PakAnimation();
			eggAnimation.setSource(new Text("showegg"), centerX, centerY);
			Sprite.addPending(this, eggAnimation);

			EggRevealEffect effect = new EggRevealEffect();
			effect.reward = pet;
			effect.originX = Screen.getCellCount();
			effect.originX /= 2;
			effect.originY = Screen.getTileSize();
			effect.originY /= 2;
			effect.targetX = effect.originX;
			// targetY is 40 below originY, so the effect's draw moves the pet down by up to 40
			// while it grows; targetX matches originX.
			effect.targetY = effect.originY + 40;
			effect.sprite = gameState.serverLogic.getPak(pet.template.id, null);
			// This starting loopCount is replaced by EggRevealEffect.update on each frame while
			// the effect is not done.
			effect.sprite.loopCount = 16777215;
			effect.finishHandler = null;
			Sprite.addPending(this, effect);
		} else {
			// Every other type shows its describeReward text. winIndex goes to openAt's second
			// argument: 0 from phase 3 entry and 1 from phase 5.
			Text message = info.describeReward();
			MenuPanel menu = new MenuPanel();
			menu.openAt(message, winIndex, null);
		}
	}

	//------------------------------------------------
	// 渲染与输入
	//------------------------------------------------

	/**
	 * 查找子精灵。
	 */
	@Override
	public final Sprite findChild(Text name, boolean recursive) {
		return Scene.findSprite(this, name, recursive);
	}

	@Override
	public final Rect2 getImage(int node) {
		return null;
	}

	/**
	 * 刷新投注花费文本。
	 */
	private void updateBetLabel() {
		// The shown cost is betAmount times fbPrice; for example, a bet of 20 at price 10 shows
		// 200. Phase 1 checks diamonds against the same product.
		Text mul = Text.fromInt(this.betAmount * this.game.fruitBoard.fbPrice);
		this.betLabel.text = this.betText.replaceAll(this.game.tokenDollar0, mul);
	}

	/**
	 * 关闭时释放资源并通知回调。
	 */
	@Override
	public final void update() {
		// Teardown clears the layout data, resets sprites and calls popPak to pair with the
		// pushPak done in openFruitMachine.
		this.display.clear();
		Scene.resetSprites(this);

		this.game.serverLogic.popPak();

		// openFruitMachine sets popup to null, so this notifies only if a caller assigns a handler
		// afterwards.
		if (this.popup != null) {
			this.popup.detach(null);
		}
	}

	@Override
	public final void addChild(Actor actor) {
		Sprite.addPending(this, actor);
	}

	@Override
	public final void addSprite(Sprite sprite, Actor actor) {
		Scene.addSprite(this, sprite, actor);
	}

	/**
	 * 绘制场景。
	 * <p>
	 * 更新剩余时间与声望文本，绘制界面、卷轴上的奖励数量与高亮框，
	 * 最后绘制子精灵。
	 */
	@Override
	public final void draw(Painter painter) {
		// The layout is drawn at the scene's global position each frame, so the open and close
		// animations move it. scale takes the combined zOrder and alpha and later tints the
		// highlight frame.
		this.machineSprite.offsetX = (short) Sprite.getGlobalX(this);
		this.machineSprite.offsetY = (short) Sprite.getGlobalY(this);
		this.machineSprite.scale = Painter.multiplyColor(this.zOrder, this.alpha);

		// 剩余时间显示
		int now = this.game.mapHolder2.currentTime();
		// Remaining time in the current period is clamped at zero so an ended period shows no
		// negative time.
		int remaining = this.game.timeWindows.period.end - now;
		if (remaining < 0) {
			remaining = 0;
		}
		Text timeStr = Text.formatTime(remaining);
		this.reelLabel.text = this.reelText.replaceAll(this.game.tokenDollar1, timeStr);

		// 声望数量
		Text repStr = Text.fromInt(this.game.getReputation());
		this.prizeLabel.text = this.prizeText.replaceAll(this.game.tokenDollar0, repStr);

		this.machineSprite.draw(painter);

		// 在卷轴上显示非特殊奖励的数量（非1）
		Painter.setTextSize(9);
		// prizeList index i maps to reelSprites index i, which is cell id 7 + i. Egg, fragment and
		// crown types, and amounts of 1 or less, show no number.
		int total = this.prizeList.size();
		for (int i = 0; i < total; i++) {
			FruitReward reward = (FruitReward) this.prizeList.get(i);
			if (reward.rewardType == 8 || reward.rewardType == 9 || reward.rewardType == 10 || reward.amount <= 1) {
				continue;
			}

			LayoutNode node = (LayoutNode) this.reelSprites.get(i);
			Rect2 vis = node.computeBounds(this.machineSprite.offsetX, this.machineSprite.offsetY, this.machineSprite.width,
					this.machineSprite.height);

			Text numStr = Text.fromInt(reward.amount);
			painter.drawTextAligned(numStr, -1, -16777216, vis.x, vis.y,
					vis.width, vis.height, 495, 33);
		}

		// 选中项高亮框
		Rect2 cellVis = this.machineSprite.boundsFor(((LayoutNode) this.reelSprites.get(this.currentIndex)).getId());
		painter.drawFrame(cellVis.x, cellVis.y, cellVis.width, cellVis.height, 2, Painter.multiplyColor(0xFFFFD700, this.machineSprite.scale));

		Scene.drawScene(this, painter);
	}

	/**
	 * 每帧更新：切换阶段、处理按钮与卷轴滚动。
	 */
	@Override
	public final void updateTree() {
		Scene.updateScene(this);

		// 进入新阶段
		if (userFlags >= 0) {
			// A non-negative userFlags is a phase request. Copying it to userData and resetting it
			// to -1 runs the entry step below exactly once, and stepCount restarts for the new
			// phase.
			userData = userFlags;
			userFlags = -1;
			stepCount = 0;

			switch (userData) {
			case 1:
				// 更新统计
				updateInfo();

				// 更新可兑换宠物信息
				updateFruitName();
				break;

			case 3:
				// 奖励弹窗
				if (this.game.fruitBoard.slots.size() > 1) {
					// Entry to phase 3 pays one result only while more than one remains, so the
					// last is kept as the reel's target.
					awardPrize(0);
				}
				break;

			case 5:
				// spinOffset is in thousandths of a cell, so starting at currentIndex * 1000 keeps
				// the highlight where phase 4 left it; cell 15, for example, gives 15000.
				spinSpeed = 1000;
				spinOffset = currentIndex * 1000;
				break;
			}
		}

		// 执行当前阶段
		switch (userData) {
		case 1: {
			// Buttons are read only while Sprite.hasChildren reports no children for the scene.
			if (!Sprite.hasChildren(this)) {
				int id;
				id = this.machineSprite.processInput();

				switch (id) {
				case 1: {
					this.game.playerStats.playSound(0);

					// 关闭
					MoveAnimation animation = new MoveAnimation();
					// Closing uses the reverse of the 0-to-255 pair used on opening, and the
					// animation is handed to the parent's removeSprite.
					MoveAnimation.start(animation, this, true, 6, 255, 0);

					this.parent.removeSprite(this, animation);
					break;
				}

				case 44:
					// The exchange window gets a mode 0 VillageCommand tied to this scene, whose
					// detach re-runs updateFruitName.
					VillageCommand command = new VillageCommand();
					command.scene = this;
					command.mode = 0;

					PetExchangeWindow exchangeWindow = new PetExchangeWindow();
					exchangeWindow.setupExchange(fruitId, command);
					break;

				// The cost check uses the same betAmount * fbPrice product shown on betLabel. Too
				// few diamonds plays sound 13 and shows a message instead.
				case 2: {
					// 判断余额
					if (betAmount * this.game.fruitBoard.fbPrice <= this.game.getDiamonds()) {
						this.game.playerStats.playSound(0);

						// Phase 2 is requested before sending, so the next frame leaves phase 1
						// and the buttons stop responding while the draw is pending.
						userFlags = 2;

						// 向服务器请求抽奖结果
						CommandHandler handler = new CommandHandler();
						handler.game = this;

						FruitHandler fruitHandler = this.game.stateMachine.fruitHandler;
						int times = betAmount;

						GameState gameState = GameState.getInstance();

						Text ns = new Text("villagecp");
						Text cmd = new Text("fruit");
						Text type = new Text("luckyDraw");

						// The luckyDraw parameters carry the player name, current time, periodNo,
						// prizesPool and times, where times is the chosen bet of 1, 20 or 100.
						ConfigNode params = new ConfigNode();

						Text key = new Text("uname");
						params.put(key, gameState.player.name);

						key.setValue("opdate");
						params.put(key, gameState.mapHolder2.currentTime());

						key.setValue("periodNo");
						params.put(key, gameState.fruitBoard.periodNo);

						key.setValue("prizesPool");
						params.put(key, gameState.fruitBoard.prizesPool);

						key.setValue("times");
						params.put(key, times);

						gameState.stateMachine.sendRequest(gameState.stateMachine.apiHost, ns, cmd, type, 8001, params,
								true, true, true, handler);
					} else {
						this.game.playerStats.playSound(13);

						Text result = new Text("钻石不足。");
						MenuPanel menu = new MenuPanel();
						menu.openAt(result, 1, null);
					}
					break;
				}

				case 29:
					// Each bet button sets betAmount and leaves secondaryMode true on itself only,
					// marking the selected bet, then refreshes the cost label.
					this.betAmount = 1;

					this.bet1Button.secondaryMode = true;
					this.bet20Button.secondaryMode = false;
					this.bet100Button.secondaryMode = false;
					updateBetLabel();
					break;

				case 30:
					this.betAmount = 20;

					this.bet1Button.secondaryMode = false;
					this.bet20Button.secondaryMode = true;
					this.bet100Button.secondaryMode = false;
					updateBetLabel();
					break;

				case 31:
					this.betAmount = 100;

					this.bet1Button.secondaryMode = false;
					this.bet20Button.secondaryMode = false;
					this.bet100Button.secondaryMode = true;
					updateBetLabel();
					break;

				case 34: {
					this.game.playerStats.playSound(0);

					Text title = new Text("详情说明");

					DialogBox dialog = new DialogBox();
					// Shows fruitBoard.desc in a dialog under the rules heading.
					dialog.open(title, this.game.fruitBoard.desc, 6, null);
					break;
				}

				case 33: {
					// 查看历史记录
					this.game.playerStats.playSound(0);

					// Builds the history window from layout 123 at frame 16. Node 48 gives its
					// anchor, and node 49 gives the rect for a two-tab PlainList fed by a
					// BattleTicker.
					BattleScreen px = new BattleScreen();
					px.finishHandler = null;
					px.layout.load(123, -1);
					px.cursor = px.layout.createView(123);
					px.cursor.frameIndex = 16;
					px.cursor.refreshSize();

					px.anchor = px.cursor.boundsFor(48);
					Rect2 listRect = px.cursor.boundsFor(49);

					// 列表
					BattleTicker list = new BattleTicker();
					list.owner = px;
					list.state = 0;

					ObjectList labels = new ObjectList();
					labels.add(new Text("大奖历史"));
					labels.add(new Text("我的记录"));

					ListDialog itemState = new ListDialog();
					itemState.load();

					px.state = new PlainList();
					PlainList.setup(px.state, true, labels, itemState, list);
					px.state.scrollbarWidth = 0;
					px.state.itemGap = 1;
					px.state.posX = listRect.x;
					px.state.posY = listRect.y;
					px.state.resizeToContent();
					// threshold records the list width after resizeToContent; the height is then
					// forced to node 49's height.
					px.threshold = px.state.screenWidth;
					px.state.screenHeight = listRect.height;
					px.state.offset = 0;
					px.state.selectedIndex = 0;

					Scene.addSprite(px, px.state, null);

					px.onStateChanged();

					// 动画
					int x = (px.screenWidth - px.cursor.width) / 2;
					// The window is centred with y never below 28, matching openFruitMachine; for
					// example, a 300-high window on a 320 screen gives y 10, which is raised to
					// 28.
					int y = (px.screenHeight - px.cursor.height) / 2;

					if (y < 28) {
						y = 28;
					}

					MoveAnimation animation2 = new MoveAnimation();
					MoveAnimation.start(animation2, px, false, 6, 0, 255);
					Sprite.startDrag(px, animation2, x, y, px.cursor.width, px.cursor.height);
					break;
				}

				default:
					// A flick on a reel cell (ids 7–26) shows a tip for the prize on that cell; id
					// 12 maps to prizeList index 5.
					if (app.platform.GameState.isFlicked() && id >= 7 && id <= 26) {
						int index = id - 7;

						// 获取卷轴格子对应的奖励
						FruitReward slot = (FruitReward) this.prizeList.get(index);

						Rect2 vis = this.machineSprite.boundsFor(id);

						// 生成奖励提示
						GameState gameState = GameState.getInstance();
						Text content = new Text();

						switch (slot.rewardType) {
						case 0: {
							Text countStr = Text.fromInt(slot.amount);
							content.setValue("$0金币");
							content = content.replaceAll(gameState.tokenDollar0, countStr);
							break;
						}

						case 1: {
							Text countStr = Text.fromInt(slot.amount);
							content.setValue("$0食物");
							content = content.replaceAll(gameState.tokenDollar0, countStr);
							break;
						}

						case 2: {
							Text countStr = Text.fromInt(slot.amount);
							content.setValue("$0钻石");
							content = content.replaceAll(gameState.tokenDollar0, countStr);
							break;
						}

						case 3: {
							Text countStr = Text.fromInt(slot.amount);
							content.setValue("$0声望");
							content = content.replaceAll(gameState.tokenDollar0, countStr);
							break;
						}

						case 4: {
							Text countStr = Text.fromInt(slot.amount);
							content.setValue("$0精灵球");
							content = content.replaceAll(gameState.tokenDollar0, countStr);
							break;
						}

						case 5: {
							Text countStr = Text.fromInt(slot.amount);
							content.setValue("$0魔晶");
							content = content.replaceAll(gameState.tokenDollar0, countStr);
							break;
						}

						case 6: {
							Text countStr = Text.fromInt(slot.amount);
							content.setValue("$0灵识");
							content = content.replaceAll(gameState.tokenDollar0, countStr);
							break;
						}

						case 7: {
							Text countStr = Text.fromInt(slot.amount);
							content.setValue("$0黄钻");
							content = content.replaceAll(gameState.tokenDollar0, countStr);
							break;
						}

						case 8: {
							Text countStr = Text.fromInt(slot.amount);
							content.setValue("彩虹蛋$0枚");
							content = content.replaceAll(gameState.tokenDollar0, countStr);
							break;
						}

						case 9:
							// Type 9 stores a pet id in amount, so the tip is that pet's name.
							content = gameState.npcNameData.getName(slot.amount);
							break;

						case 10:
							content.setValue("皇冠大奖：赢得奖池全部点数");
							break;
						}

						TipPopup tip = new TipPopup();
						tip.placePopup(content, vis.x, vis.y, vis.width, vis.height, 16, this.screenWidth);
						tip.timer = 90;
					}
				}

			}
			break;
		}

		case 3:
			// With exactly one result left, phase 4 is requested. Otherwise stepCount counts two
			// more frames and phase 3 is re-entered, so with 3 results the extras are paid three
			// frames apart, and the second payout frame also requests phase 4.
			if (this.game.fruitBoard.slots.size() == 1) {
				userFlags = 4;
			} else {
				if (stepCount >= 2 ) {
					userFlags = 3;
				} else {
					stepCount++;
				}
			}
			break;

		case 4: {
			int totalSteps = this.prizeList.size();
			Text fruitId = Text.fromInt(((FruitSlot) this.game.fruitBoard.slots.get(0)).fruitId);
			FruitReward info = (FruitReward) this.game.fruitBoard.rewards.getByKey(fruitId);
			// The target is the cell eight before the remaining result's cell, wrapped into range;
			// with 20 cells and the prize on cell 3, 3 - 8 = -5 becomes 15.
			int targetStep = this.prizeList.indexOf(info) - 8;
			if (targetStep < 0) {
				targetStep += totalSteps;
			}

			// The highlight moves one cell per frame, wrapping at the end. Phase 5 is requested as
			// soon as it reaches the target, including when it already starts there.
			if (targetStep != currentIndex) {
				currentIndex++;
				if (currentIndex >= totalSteps) {
					currentIndex -= totalSteps;
				}

				if (targetStep == currentIndex) {
					userFlags = 5;
				}
			} else {
				userFlags = 5;
			}
			break;
		}

		case 5: {
			int totalSteps = this.prizeList.size();
			// Speed keeps 97% per frame with integer division, for example 1000, 970, 940. When it
			// falls to 80 or less, the last result is paid and phase 1 requested; otherwise the
			// offset advances and wraps after one full loop of the reel.
			spinSpeed = spinSpeed * 97 / 100;
			if (spinSpeed <= 80) {
				awardPrize(1);
				userFlags = 1;
			} else {
				spinOffset += spinSpeed;

				int resume = 1000 * totalSteps;
				if (spinOffset >= resume) {
					spinOffset -= resume;
				}
			}
			// The highlighted cell is the whole-cell part of spinOffset; for example, 15970 gives
			// 15.
			currentIndex = spinOffset / 1000;
			break;
		}
		}

		// Sound 15 plays on each change of highlighted cell, so every step of phases 4 and 5
		// clicks.
		if (lastIndex != currentIndex) {
			lastIndex = currentIndex;
			this.game.playerStats.playSound(15);
		}

		Scene.handleInput(this);
	}

	/**
	 * 移除子精灵。
	 */
	@Override
	public final void removeSprite(Sprite sprite, Actor actor) {
		Scene.removeSprite(this, sprite, actor);
	}

	/**
	 * 是否还有子节点。
	 */
	@Override
	public final boolean isBusy() {
		return Sprite.hasChildren(this);
	}

	//------------------------------------------------
	// 公共方法
	//------------------------------------------------

	/**
	 * 打开水果机界面并向服务器请求数据；没有奖励配置时提示功能未开启。
	 */
	public final void openFruitMachine() {
		// 检测是否开放
		if (this.game.fruitBoard.rewards.items.size() <= 0) {
			// An empty reward config returns here, before pushPak runs.
			Text result = new Text("此功能暂未开启。");
			MenuPanel menu = new MenuPanel();
			menu.openAt(result, 3, null);
			return;
		}

		// 资源准备
		this.game.serverLogic.pushPak();

		this.display = this.game.buildRenderInfo();
		// Requests phase 1, whose entry step on the first updateTree fills the pool, statistics
		// and exchange labels.
		userFlags = 1;

		// 查找可兑换的宠物
		int count = this.game.petFragmentData.exchangeRecords.items.size();
		// fruitId takes the psId of the first exchange record with takeType 4; if there is none,
		// it keeps its prior value.
		for (int i = 0; i < count; i++) {
			PetExchangeRecord rec = (PetExchangeRecord) this.game.petFragmentData.exchangeRecords.get(i);
			if (rec.takeType == 4) {
				fruitId = rec.psId;
				break;
			}
		}

		this.popup = null;

		// 模板
		this.display.load(123, -1);
		this.machineSprite = this.display.createView(123);
		this.machineSprite.refreshSize();

		// 按钮
		this.bet1Button = (AnchoredNode) this.machineSprite.nodeAt(29);
		this.bet20Button = (AnchoredNode) this.machineSprite.nodeAt(30);
		this.bet100Button = (AnchoredNode) this.machineSprite.nodeAt(31);
		this.betLabel = (ButtonView) this.machineSprite.nodeAt(32);
		// Each label's original text is kept as a template, so later refreshes replace
		// placeholders in the template rather than in already filled text.
		this.betText = this.betLabel.text;

		this.poolLabel = (TextNode) this.machineSprite.nodeAt(4);
		this.infoLabel = (ButtonView) this.machineSprite.nodeAt(28);
		this.infoText = this.infoLabel.text;

		this.reelLabel = (GameLayer) this.machineSprite.nodeAt(46);
		this.reelText = this.reelLabel.text;

		this.prizeLabel = (ButtonView) this.machineSprite.nodeAt(45);
		this.prizeText = this.prizeLabel.text;

		this.fruitNameLabel = (ButtonView) this.machineSprite.nodeAt(43);
		this.fruitNameText = this.fruitNameLabel.text;

		// 随机卷轴列表
		ObjectList temp = new ObjectList();
		temp.addAll(this.game.fruitBoard.rewards.items);
		this.prizeList = new ObjectList();
		// Picks random entries without replacement, giving a shuffled copy of welbeDor.entries.
		while (true) {
			int n = temp.size();
			if (n <= 0)
				break;

			// Each pass moves one random item from temp to prizeList, so 20 rewards take 20
			// passes.
			int index = this.game.random.nextInt(0, n);
			FruitReward rec = (FruitReward) temp.get(index);

			this.prizeList.add(rec);
			temp.removeAt(index);
		}

		// 卷轴图标
		Text imgId2 = new Text("fruitmachine"); // 图片
		this.game.serverLogic.getPak(imgId2);

		// spinSprite and each cell image come from separate getPak calls on the same pak, all at
		// scale 5000 in both axes.
		this.spinSprite = this.game.serverLogic.getPak(imgId2, null);
		this.spinSprite.setColumn(1);
		this.spinSprite.scaleW = 5000;
		this.spinSprite.scaleH = 5000;

		this.reelSprites = new ObjectList();
		// Cells 7–26 take prizeList[0..19], so welbeDor needs at least 20 entries. Each icon
		// row is picked by reward type.
		for (int i = 7; i <= 26; i++) {
			app.layout.Sprite node = (app.layout.Sprite) this.machineSprite.nodeAt(i);

			node.image = this.game.serverLogic.getPak(imgId2, null);
			node.image.scaleW = 5000;
			node.image.scaleH = 5000;
			node.animated = false;

			this.reelSprites.add(node);

			FruitReward info = (FruitReward) this.prizeList.get(i - 7);
			node.image.setRow(info.rewardType);
		}

		// 卷轴
		this.currentIndex = this.game.random.nextInt(0, 9);
		// lastIndex starts equal to currentIndex so no cell-change sound plays on the first frame.
		this.lastIndex = this.currentIndex;

		this.resultList = new ObjectList();

		// 默认投注 1 倍
		this.betAmount = 1;
		updateBetLabel();

		// 大奖记录列表
		Rect2 tickerRect = this.machineSprite.boundsFor(5);
		// Ticker rows are ColoredLabel items built from the same layout 123. The list starts
		// empty, and updateInfo fills it from fruitBoard.history.
		ColoredLabel tickerItem = new ColoredLabel();
		tickerItem.layout = tickerItem.game.buildRenderInfo();
		tickerItem.layout.load(123, -1);
		tickerItem.setView(tickerItem.layout.createView(123));

		this.subScene = new PlainList();
		ObjectList tickerItems = new ObjectList();
		PlainList.setup(this.subScene, false, tickerItems, tickerItem, null);
		this.subScene.offset = 0;
		this.subScene.itemGap = 2;
		Sprite.setBounds(this.subScene, tickerRect.x, tickerRect.y, tickerRect.width, tickerRect.height);

		Scene.addSprite(this, this.subScene, null);

		// 动画
		int x = (this.screenWidth - this.machineSprite.width) / 2;
		int y = (this.screenHeight - this.machineSprite.height) / 2;

		// This is the same centring rule as the history window: y is never below 28.
		if (y < 28) {
			y = 28;
		}

		// Offsets are set now so the layout has a position before the first draw, which then
		// overwrites them from the scene's global position.
		this.machineSprite.offsetX = (short) x;
		this.machineSprite.offsetY = (short) y;

		MoveAnimation animation = new MoveAnimation();
		// The fade-in uses 0 then 255, the reverse of the close animation in phase 1.
		MoveAnimation.start(animation, this, false, 6, 0, 255);
		Sprite.startDrag(this, animation, x, y, this.machineSprite.width, this.machineSprite.height);

		// 请求水果机数据
		CommandHandler netHandler = new CommandHandler();
		netHandler.game = this;

		FruitHandler fruitHandler = this.game.stateMachine.fruitHandler;
		GameState gameState = GameState.getInstance();
		Text ns = new Text("villagecp");
		Text cmd = new Text("fruit");
		Text type = new Text("getFruit");
		ConfigNode params = new ConfigNode();

		// getFruit is sent with empty params and request id 8000, while luckyDraw uses 8001. Both
		// pass a CommandHandler whose game field is this scene.
		gameState.stateMachine.sendRequest(gameState.stateMachine.apiHost, ns, cmd, type, 8000,
				params, false, true, true, netHandler);
	}

	/**
	 * 刷新奖池点数、奖池统计与大奖记录。
	 */
	public final void updateInfo() {
		// 奖池点数
		Text prizeText = Text.fromInt(this.game.fruitBoard.prizesPool);
		// Pool points are padded with '0' into the digit label.
		this.poolLabel.setPaddedText(prizeText, '0');

		// 奖池统计
		Text leftText = Text.fromInt(this.game.fruitBoard.setNo);
		// tokenDollar0 gets setNo and tokenDollar1 gets gameNo.
		Text infoPartial = this.infoText.replaceAll(this.game.tokenDollar0, leftText);

		Text winText = Text.fromInt(this.game.fruitBoard.gameNo);
		this.infoLabel.text = infoPartial.replaceAll(this.game.tokenDollar1, winText);

		// 更新大奖记录
		this.subScene.adapter.clear();
		// Clearing and then re-adding makes each refresh show only the current fruitBoard.history.
		this.subScene.syncItems();
		this.subScene.adapter.addAll(this.game.fruitBoard.history);
	}

	/**
	 * 刷新可兑换宠物的名称及碎片数量。
	 */
	public final void updateFruitName() {
		// 宠物统计

		Text.fromInt(fruitId);
		// Fills tokenDollar0 with the pet's name, tokenDollar1 with owned fragments and
		// tokenDollar2 with the count needed, for example 3 owned of 50 required.
		Text nameText = this.game.npcNameData.getName(fruitId);
		Text withName = this.fruitNameText.replaceAll(this.game.tokenDollar0, nameText);

		Text ownedText = Text.fromInt(this.game.petFragmentData.getSlotValue(fruitId));
		Text withOwned = withName.replaceAll(this.game.tokenDollar1, ownedText);

		Text requiredText = Text.fromInt(this.game.petFragmentData.getExchangeNum(fruitId));
		this.fruitNameLabel.text = withOwned.replaceAll(this.game.tokenDollar2, requiredText);
	}

}
