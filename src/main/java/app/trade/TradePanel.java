/*
 * Runs the trading panel as a small state machine driven by updateTree. The pending state is
 * written to userFlags, and -1 means no change. On the next tick it is copied into userData and
 * the matching UI mode is shown: 0 ready to send, 1 caravan under way, 2 caravan returned, 3
 * waiting for the trade state held in game.tradeData. The constructor queues state 3 and asks the
 * server for the current trade, and initScreen must run before drawing because it binds the layout
 * nodes. Sending, collecting and the refresh dialogs all read and write the shared game.tradeData,
 * and update() hands resultCode to the finish handler on teardown.
 */
package app.trade;

import app.GameSession;
import app.GameState;
import app.player.LevelStats;
import app.config.ConfigNode;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.dialog.ScrollableList;
import app.layout.AnchoredNode;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.PageList;
import app.layout.AnimationCursor;
import app.ordered.ListSorter;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.player.PlayerEntry;
import app.quest.ConditionParser;
import app.quest.Mission;
import app.quest.QuestManager;
import game.scene.ActionFactory;
import app.quest2.QuestChain;
import e.ao.task.StartTradeGoal;
import e.ao.task.TradeAcceptedGoal;
import app.tip.TipPopup;
import app.village12.TradeRequest;
import app.vip.HeroUnit;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * Trading panel: sends a caravan to friends, counts down until it returns
 * and collects the coin and reputation reward. Also lets the player pick
 * the caravan level and refresh it for diamonds.
 */
public final class TradePanel extends Scene {
	/**
	 * Icon sprites for the five caravan levels, taken from layout nodes 28 to 32 in initScreen and
	 * kept hidden until draw sees their images loaded.
	 */
	public app.layout.Sprite levelIcon3;
	public app.layout.Sprite levelIcon4;
	/**
	 * Layout rectangles that draw uses each frame to re-centre the selected icon and the five
	 * level icons.
	 */
	public Rect2 selectedIconBounds;
	public Rect2 levelIconBounds0;
	public Rect2 levelIconBounds1;
	public Rect2 levelIconBounds2;
	public Rect2 levelIconBounds3;
	public Rect2 levelIconBounds4;
	/** Result handed to the finish handler when the panel closes. */
	public int resultCode;
	/**
	 * Friend rows built over game.tradeData.equipBonuses; it is created in initScreen, so it is
	 * null until then.
	 */
	public ScrollableList friendList;
	/**
	 * Layout view for layout 100; processInput on it returns the id of the pressed node, which
	 * updateTree switches on.
	 */
	public AnimationCursor view;
	public FinishHandler finishHandler;
	/**
	 * Countdown text, shown only while the caravan is under way.
	 */
	public ButtonView timerLabel;
	public ButtonView coinLabel;
	public ButtonView reputationLabel;
	public ButtonView friendCountLabel;
	public GameLayer idleLayer;
	public GameLayer noFriendsLayer;
	public ButtonView rewardPanelLabel;
	public ButtonView friendPanelLabel;
	public ButtonView coinCaption;
	public ButtonView reputationCaption;
	/**
	 * Layer whose initial text is kept as levelTemplate before selectTrade overwrites it with the
	 * filled-in description.
	 */
	public GameLayer levelInfoLayer;
	/** Level description with $0..$2 placeholders, read from the layout. */
	public Text levelTemplate;
	public ButtonView bonusLabel;
	/**
	 * Bonus template, replaced in showMode with one of two strings depending on whether the
	 * multiplier has reached 20.
	 */
	public Text bonusTemplate;
	/**
	 * Send, collect and recall buttons (layout nodes 4, 2 and 17); showMode makes at most one of
	 * them visible per mode.
	 */
	public AnchoredNode sendButton;
	public AnchoredNode collectButton;
	public AnchoredNode recallButton;
	public app.layout.Sprite selectedIcon;
	public app.layout.Sprite levelIcon0;
	public app.layout.Sprite levelIcon1;
	public app.layout.Sprite levelIcon2;
	public PageList layouts;

	/**
	 * Creates a new TradePanel and requests the player's current trade from the server.
	 */
	public TradePanel() {
		// pushPak here is matched by popPak in update(), so each opened panel pops exactly what it
		// pushed.
		game.serverLogic.pushPak();
		this.layouts = game.buildRenderInfo();
		this.tag = game.tradeForm;
		// Queues state 3, so the first updateTree tick waits for game.tradeData.stage instead of
		// showing a mode straight away.
		this.userFlags = 3;
		TradeRequest tradeRequest = game.stateMachine.tradeHandler;
		GameState gameState = GameState.getInstance();
		Text module = new Text("villagecp");
		Text action = new Text("trade");
		Text method = new Text("getmytrade");
		ConfigNode params = new ConfigNode();
		// Request id 5500 asks for the player's current trade with empty parameters.
		gameState.stateMachine.sendRequest(gameState.stateMachine.apiHost, module, action, method, 5500, params, true, true, true, null);
	}

	/**
	 * Shows a tooltip describing a caravan level.
	 *
	 * @param nodeId the layout node the popup is placed at
	 * @param levelIndex the caravan level index
	 * @param nameId the text id of the level's name
	 */
	private void showLevelTip(int nodeId, int levelIndex, int nameId) {
		// The popup is anchored at the pressed node's rectangle, so nodeId must be one of the tip
		// nodes 39 to 43.
		Rect2 bounds = this.view.boundsFor(nodeId);
		// levelIndex must be below levelTable.size(); unlike selectTrade, there is no size check
		// here.
		LevelStats level = (LevelStats)game.tradeData.levelTable.get(levelIndex);
		new Text();
		Text name = game.npcNameData.getName(nameId);
		// Fills $0 with the level name, $1 with the coin bonus and $2 with the reputation value.
		// With attack 200 and attackRate 150, $1 becomes 200 * 150 / 100 = 300. Integer division
		// truncates, so 7 * 33 / 100 gives 2.
		Text withName = this.levelTemplate.replaceAll(game.tokenDollar0, name);
		Text bonus = Text.fromInt(game.tradeData.attack * level.attackRate / 100);
		Text withBonus = withName.replaceAll(game.tokenDollar1, bonus);
		int baseReputation = game.tradeData.defense;
		Text discount = Text.fromInt(level.defenseRate * baseReputation / 100);
		Text description = withBonus.replaceAll(game.tokenDollar2, discount);
		TipPopup popup = new TipPopup();
		// The popup stays up for 90 timer ticks.
		popup.placePopup(description, bounds.x, bounds.y, bounds.width, bounds.height, 16, this.screenWidth);
		popup.timer = 90;
	}

	/**
	 * Updates UI elements for the given panel mode: 1 ready to send,
	 * 2 caravan returned, 3 caravan on its way; any other value hides everything.
	 *
	 * @param mode the mode selecting which UI elements to enable
	 */
	private void showMode(int mode) {
		// Everything is hidden first, so each mode only has to switch on its own elements, and an
		// unknown mode such as the -1 passed by initScreen leaves the panel blank.
		this.idleLayer.visible = false;
		this.noFriendsLayer.visible = false;
		this.rewardPanelLabel.visible = false;
		this.friendPanelLabel.visible = false;
		this.coinCaption.visible = false;
		this.reputationCaption.visible = false;
		this.bonusLabel.visible = false;
		this.sendButton.visible = false;
		this.collectButton.visible = false;
		this.recallButton.visible = false;
		this.timerLabel.visible = false;
		this.coinLabel.visible = false;
		this.reputationLabel.visible = false;
		this.friendCountLabel.visible = false;
		// The friend list is null until initScreen has built it.
		if(this.friendList != null) {
			this.friendList.active = false;
		}

		// Re-applies the current level so the tabs, refresh buttons and description follow the new
		// userData.
		this.selectTrade(game.tradeData.levelBase);
		switch(mode) {
		case 1:
			this.idleLayer.visible = true;
			this.sendButton.visible = true;
			// Clears last trade's friend bonuses so the list is empty before a new send.
			game.tradeData.equipBonuses.clear();
			break;
		case 2: {
			this.collectButton.visible = true;
			this.coinCaption.visible = true;
			Text coinText = new Text("获得金币收益：");
			this.coinCaption.text = coinText;
			this.reputationCaption.visible = true;
			Text reputationText = new Text("获得声望：");
			this.reputationCaption.text = reputationText;
			this.rewardPanelLabel.visible = true;
			this.friendPanelLabel.visible = true;
			this.friendCountLabel.visible = true;
			// The count and the bonus line come from equipBonuses, the same list the friend rows
			// display.
			int friendCount = game.tradeData.equipBonuses.size();
			this.friendCountLabel.text = Text.fromInt(friendCount);
			if(friendCount <= 0) {
				this.noFriendsLayer.visible = true;
				Text noFriends = new Text("没有好友和你通商");
				this.noFriendsLayer.text = noFriends;
			} else {
				this.friendList.active = true;
				this.bonusLabel.visible = true;
				this.bonusTemplate = new Text("获得$0倍奖励");
				// A multiplier of 20 or more switches to the alternative wording; the number shown
				// is still the multiplier itself.
				if(game.tradeData.multiplier >= 20) {
					this.bonusTemplate = new Text("获得最高$0倍奖励");
				}

				Text bonus = Text.fromInt(game.tradeData.multiplier);
				this.bonusLabel.text = this.bonusTemplate.replaceAll(game.tokenDollar0, bonus);
			}

			// The coin and reputation figures come from getAttack and getDefense; the collect step
			// in updateTree pays out these same two values.
			Text coinProfit = Text.fromInt(game.tradeData.getAttack());
			this.coinLabel.text = coinProfit;
			this.coinLabel.visible = true;
			Text prestigeProfit = Text.fromInt(game.tradeData.getDefense());
			this.reputationLabel.text = prestigeProfit;
			this.reputationLabel.visible = true;
			break;
		}
		// Mode for a caravan on its way. It shows the same figures as mode 2 under projected
		// captions, adds the timer and recall button, and uses a different no-friends message.
		case 3: {
			this.timerLabel.visible = true;
			this.recallButton.visible = true;
			this.coinCaption.visible = true;
			Text coinText = new Text("预计金币收益：");
			this.coinCaption.text = coinText;
			this.reputationCaption.visible = true;
			Text reputationText = new Text("预计获得声望：");
			this.reputationCaption.text = reputationText;
			int firstCount = game.tradeData.equipBonuses.size();
			this.friendCountLabel.text = Text.fromInt(firstCount);
			Text coinProfit = Text.fromInt(game.tradeData.getAttack());
			this.coinLabel.text = coinProfit;
			this.coinLabel.visible = true;
			Text prestigeProfit = Text.fromInt(game.tradeData.getDefense());
			this.reputationLabel.text = prestigeProfit;
			this.reputationLabel.visible = true;
			this.rewardPanelLabel.visible = true;
			this.friendPanelLabel.visible = true;
			this.friendCountLabel.visible = true;
			int friendCount = game.tradeData.equipBonuses.size();
			this.friendCountLabel.text = Text.fromInt(friendCount);
			// With no friends, the break skips the list and the bonus line, so both stay hidden.
			if(friendCount <= 0) {
				this.noFriendsLayer.visible = true;
				Text noFriends = new Text("还没有好友和你通商|快去通知他们做好接待准备吧。");
				this.noFriendsLayer.text = noFriends;
				break;
			}

			this.friendList.active = true;
			this.bonusLabel.visible = true;
			this.bonusTemplate = new Text("获得$0倍奖励");
			if(game.tradeData.multiplier >= 20) {
				this.bonusTemplate = new Text("获得最高$0倍奖励");
			}

			Text bonus = Text.fromInt(game.tradeData.multiplier);
			this.bonusLabel.text = this.bonusTemplate.replaceAll(game.tokenDollar0, bonus);
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Plays the closing animation for this panel.
	 */
	private void close() {
		// Fades alpha from 255 to 0 over 6 steps, then removes the panel through the parent,
		// passing the animation along.
		MoveAnimation animation = new MoveAnimation();
		MoveAnimation.start(animation, this, true, 6, 255, 0);
		this.parent.removeSprite(this, animation);
	}

	/**
	 * Locates a child sprite by its name tag.
	 *
	 * @param name the tag text to search for
	 * @param recursive whether to search recursively
	 * @return the found sprite
	 */
	@Override
	public final Sprite findChild(Text name, boolean recursive) {
		return Scene.findSprite(this, name, recursive);
	}

	/**
	 * Returns the bounds of the layout node with the given id.
	 *
	 * @param nodeId the layout node id
	 * @return the node bounds
	 */
	@Override
	public final Rect2 getImage(int nodeId) {
		return this.view.boundsFor(nodeId);
	}

	/**
	 * Releases resources and reports the result to the finish handler.
	 */
	@Override
	public final void update() {
		// Teardown: drops the loaded layouts and child sprites, pops the resource pack pushed in
		// the constructor, then reports resultCode. It is 0 if nothing happened, 1 after sending
		// and 2 after collecting.
		this.layouts.clear();
		Scene.resetSprites(this);
		game.serverLogic.popPak();
		if(this.finishHandler != null) {
			IntHolder result = new IntHolder();
			result.value = this.resultCode;
			this.finishHandler.detach(result);
		}

	}

	/**
	 * Adds an actor to the pending creation queue.
	 *
	 * @param actor the actor to add
	 */
	@Override
	public final void addChild(Actor actor) {
		Sprite.addPending(this, actor);
	}

	/**
	 * Initializes the trade panel screen with the given handler.
	 * Loads the layout, looks up its nodes, sets up the caravan level icons
	 * and creates the friend list.
	 *
	 * @param handler the finish handler for panel completion events
	 */
	public final void initScreen(FinishHandler handler) {
		// Only the finish handler is stored here; the layout must load before any nodeAt or
		// boundsFor call.
		this.finishHandler = handler;
		this.layouts.load(100, -1);
		this.view = this.layouts.createView(100);
		this.view.refreshSize();
		// Centres the view horizontally and vertically but keeps its top at least 28. With
		// screenHeight 480 and view height 440 the centred top is 20, which is clamped to 28.
		int left = (this.screenWidth - this.view.width) / 2;
		int centeredTop = (this.screenHeight - this.view.height) / 2;
		int top = centeredTop < 28 ? 28 : centeredTop;
		((ButtonView)this.view.nodeAt(16)).text = game.npcNameData.getName(3008);
		this.sendButton = (AnchoredNode)this.view.nodeAt(4);
		this.collectButton = (AnchoredNode)this.view.nodeAt(2);
		this.recallButton = (AnchoredNode)this.view.nodeAt(17);
		this.timerLabel = (ButtonView)this.view.nodeAt(3);
		this.coinLabel = (ButtonView)this.view.nodeAt(5);
		this.reputationLabel = (ButtonView)this.view.nodeAt(19);
		this.friendCountLabel = (ButtonView)this.view.nodeAt(9);
		this.idleLayer = (GameLayer)this.view.nodeAt(10);
		this.noFriendsLayer = (GameLayer)this.view.nodeAt(11);
		this.rewardPanelLabel = (ButtonView)this.view.nodeAt(12);
		this.friendPanelLabel = (ButtonView)this.view.nodeAt(14);
		this.coinCaption = (ButtonView)this.view.nodeAt(15);
		this.reputationCaption = (ButtonView)this.view.nodeAt(18);
		this.levelInfoLayer = (GameLayer)this.view.nodeAt(13);
		// The template is captured once, before selectTrade replaces this layer's text, so later
		// descriptions always start from the unfilled $0..$2 text.
		this.levelTemplate = this.levelInfoLayer.text;
		this.bonusLabel = (ButtonView)this.view.nodeAt(38);
		this.selectedIcon = (app.layout.Sprite)this.view.nodeAt(22);
		this.selectedIconBounds = this.view.boundsFor(22);
		this.levelIconBounds0 = this.view.boundsFor(28);
		this.levelIconBounds1 = this.view.boundsFor(29);
		this.levelIconBounds2 = this.view.boundsFor(30);
		this.levelIconBounds3 = this.view.boundsFor(31);
		this.levelIconBounds4 = this.view.boundsFor(32);

		// The five caravan levels are ids 161 to 165 (levelTable is indexed by id - 161). The ids
		// are used directly, since the level table arrives only with the 5500 reply requested in
		// the constructor.
		for(int levelIndex = 0; levelIndex < 5; ++levelIndex) {
			int levelId = 161 + levelIndex;
			ButtonView nameLabel = (ButtonView)this.view.nodeAt(23);
			switch(levelIndex) {
			case 0:
				this.levelIcon0 = (app.layout.Sprite)this.view.nodeAt(28);
				this.levelIcon0.image = game.serverLogic.getPak(levelId, null);
				// Each icon starts hidden and unloaded; draw reveals it once the fetched image's
				// model reports done.
				this.levelIcon0.loaded = false;
				this.levelIcon0.visible = false;
				break;
			case 1:
				nameLabel = (ButtonView)this.view.nodeAt(24);
				this.levelIcon1 = (app.layout.Sprite)this.view.nodeAt(29);
				this.levelIcon1.image = game.serverLogic.getPak(levelId, null);
				this.levelIcon1.loaded = false;
				this.levelIcon1.visible = false;
				break;
			case 2:
				nameLabel = (ButtonView)this.view.nodeAt(25);
				this.levelIcon2 = (app.layout.Sprite)this.view.nodeAt(30);
				this.levelIcon2.image = game.serverLogic.getPak(levelId, null);
				this.levelIcon2.loaded = false;
				this.levelIcon2.visible = false;
				break;
			case 3:
				nameLabel = (ButtonView)this.view.nodeAt(26);
				this.levelIcon3 = (app.layout.Sprite)this.view.nodeAt(31);
				this.levelIcon3.image = game.serverLogic.getPak(levelId, null);
				this.levelIcon3.loaded = false;
				this.levelIcon3.visible = false;
				break;
			case 4:
				nameLabel = (ButtonView)this.view.nodeAt(27);
				this.levelIcon4 = (app.layout.Sprite)this.view.nodeAt(32);
				this.levelIcon4.image = game.serverLogic.getPak(levelId, null);
				this.levelIcon4.loaded = false;
				this.levelIcon4.visible = false;
				break;
			default:
				break;
			}

			nameLabel.text = game.npcNameData.getName(levelId);
		}

		// A row template that loads its own copy of layout 100 and binds its cursor to that view
		// before the list is set up with it.
		PlayerState item = new PlayerState();
		item.sessionLink = item.game.buildRenderInfo();
		item.sessionLink.load(100, -1);
		item.frame = item.sessionLink.createView(100);
		item.bindCursor(item.frame);
		this.friendList = new ScrollableList();
		// The list is backed directly by game.tradeData.equipBonuses, so clearing that list
		// elsewhere also empties the rows.
		ScrollableList.setup(this.friendList, false, game.tradeData.equipBonuses, item, null);
		this.friendList.itemGap = 2;
		Rect2 listBounds = this.view.boundsFor(6);
		Sprite.setBounds(this.friendList, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
		Scene.addSprite(this, this.friendList, null);
		// Mode -1 hides everything until the waiting state picks a real mode.
		this.showMode(-1);
		MoveAnimation animation = new MoveAnimation();
		// Fades in from alpha 0 to 255 over 6 steps while the panel is placed at the computed left
		// and top with the view's size.
		MoveAnimation.start(animation, this, false, 6, 0, 255);
		Sprite.startDrag(this, animation, left, top, this.view.width, this.view.height);
	}

	/**
	 * Adds a sprite to this panel as a child of the given parent.
	 *
	 * @param sprite the sprite to add
	 * @param parent the parent actor, or null for top-level
	 */
	@Override
	public final void addSprite(Sprite sprite, Actor parent) {
		Scene.addSprite(this, sprite, parent);
	}

	/**
	 * Renders the trade panel, showing each icon once its image is loaded.
	 *
	 * @param painter the graphics painter
	 */
	@Override
	public final void draw(Painter painter) {
		// Any icon whose image finished loading since the last frame is revealed, including the
		// selected icon that selectTrade hides after each switch.
		if(!this.levelIcon0.visible && this.levelIcon0.image.model.isDone()) {
			this.levelIcon0.visible = true;
		}

		if(!this.levelIcon1.visible && this.levelIcon1.image.model.isDone()) {
			this.levelIcon1.visible = true;
		}

		if(!this.levelIcon2.visible && this.levelIcon2.image.model.isDone()) {
			this.levelIcon2.visible = true;
		}

		if(!this.levelIcon3.visible && this.levelIcon3.image.model.isDone()) {
			this.levelIcon3.visible = true;
		}

		if(!this.levelIcon4.visible && this.levelIcon4.image.model.isDone()) {
			this.levelIcon4.visible = true;
		}

		if(!this.selectedIcon.visible && this.selectedIcon.image.model.isDone()) {
			this.selectedIcon.visible = true;
		}

		// Re-centres each icon in its recorded rectangle every frame, with 3 as the alignment
		// argument, so images of a different size stay centred.
		GameState.adjustViewCentered(this.levelIcon0, this.levelIconBounds0, 3);
		GameState.adjustViewCentered(this.levelIcon1, this.levelIconBounds1, 3);
		GameState.adjustViewCentered(this.levelIcon2, this.levelIconBounds2, 3);
		GameState.adjustViewCentered(this.levelIcon3, this.levelIconBounds3, 3);
		GameState.adjustViewCentered(this.levelIcon4, this.levelIconBounds4, 3);
		GameState.adjustViewCentered(this.selectedIcon, this.selectedIconBounds, 3);
		// Combines zOrder and alpha into the scale the view draws with, so the fade animations
		// also fade the layout.
		int scale = Painter.multiplyColor(this.zOrder, this.alpha);
		// The layout is drawn at the panel's global position, then child sprites such as the
		// friend list are drawn over it.
		this.view.offsetX = (short)Sprite.getGlobalX(this);
		this.view.offsetY = (short)Sprite.getGlobalY(this);
		this.view.scale = scale;
		this.view.draw(painter);
		Scene.drawScene(this, painter);
	}

	/**
	 * Periodic update: switches the panel state, handles button presses,
	 * sends the caravan, counts down its return and collects the reward.
	 */
	@Override
	public final void updateTree() {
		Scene.updateScene(this);
		// While tradeData.locked is set, every tick forces the waiting state again; state 3 clears
		// the flag once a stage arrives.
		if(game.tradeData.locked) {
			this.userFlags = 3;
		}

		// A pending state is applied only once: it is copied to userData and the flag is reset to
		// -1. State 3 has no mode of its own, so the current display stays as it is while waiting.
		if(this.userFlags >= 0) {
			this.userData = this.userFlags;
			this.userFlags = -1;
			switch(this.userData) {
			case 0:
				this.showMode(1);
				break;
			case 1:
				this.showMode(3);
				break;
			case 2:
				this.showMode(2);
				break;
			default:
				break;
			}
		}

		switch(this.userData) {
		case 0:
			// In the ready state, node 1 closes, 4 sends, 20 and 21 open the refresh dialogs, and
			// 39 to 43 show level tips.
			switch(this.view.processInput()) {
			case 1:
				game.playerStats.playSound(0);
				this.close();
				break;
			case 4: {
				game.playerStats.playSound(0);
				// Queues the under-way state, though the panel also starts closing at the end of
				// this branch.
				this.userFlags = 1;
				GameSession session = GameSession.getInstance();
				ObjectList friends = new ObjectList();
				friends.addAll(session.resources.friends.items);
				// Friends are sorted with SlotComparator before candidates are taken, so the
				// cut-off below keeps the front of the sorted order.
				ListSorter.sort(friends, new SlotComparator(), true);
				int friendCount = friends.size();
				Text separator = new Text(":");
				ObjectList entries = new ObjectList();

				for(int i = 0; i < friendCount; ++i) {
					PlayerEntry friend = (PlayerEntry)friends.get(i);
					entries.add(Text.fromInt(friend.uid).concatText(separator).concatText(friend.serverId));
					// Collection stops once the index passes tradeData.hp, so hp limits how many
					// candidates go into the draw.
					if(i > game.tradeData.hp) {
						break;
					}
				}

				// pick up to maxFriends entries at random, comma separated
				// Each entry is "uid:serverId".
				Text friendIds = new Text();
				Text comma = new Text(",");
				int remaining = entries.size();
				int picked = 0;

				// Draws entries at random without replacement until none remain or hp have been
				// picked. With three entries and hp 2, the first pick adds a comma, the second
				// reaches hp and stops, giving "a:x,b:y". A comma is added only when another pick
				// follows, and at least one entry is taken whenever any exist.
				while(remaining > 0) {
					++picked;
					int index = game.random.nextInt(0, remaining);
					friendIds = friendIds.concatText((Text)entries.get(index));
					entries.removeAt(index);
					remaining = entries.size();
					if(picked >= game.tradeData.hp) {
						break;
					}

					if(remaining > 0) {
						friendIds = friendIds.concatText(comma);
					}
				}

				TradeRequest tradeRequest = game.stateMachine.tradeHandler;
				GameState gameState = GameState.getInstance();
				Text module = new Text("villagecp");
				Text action = new Text("trade");
				Text method = new Text("sendtrade");
				ConfigNode params = new ConfigNode();
				new Text();
				Text key = new Text("opdate");
				// The send request (id 5501) carries the current time, the chosen friend list and
				// the player's uid under opdate, fuids and sid. The one key object is renamed
				// between puts.
				params.put(key, gameState.mapHolder2.currentTime());
				key.setValue("fuids");
				params.put(key, friendIds);
				key.setValue("sid");
				params.put(key, gameState.player.uid);
				gameState.stateMachine.sendRequest(gameState.stateMachine.apiHost, module, action, method, 5501, params, true, true, true, null);
				// Counts one send toward the daily target, then advances every condition of type
				// 260 in tasks, side quests and chains.
				game.dailyTargetData.addProgress(game.dailyTargetData.sendTradeTask, 1);
				QuestManager quests = game.missionData;

				for(int i = quests.tasks.size() - 1; i >= 0; --i) {
					Mission mission = (Mission)quests.tasks.get(i);
					int conditionCount = mission.conditions.size();

					for(int j = 0; j < conditionCount; ++j) {
						ConditionParser condition = (ConditionParser)mission.conditions.get(j);
						// advance() runs only for type 260 conditions, and a true result marks the
						// task completed.
						if(condition.index == 260 && ((StartTradeGoal)condition).advance()) {
							mission.completed = true;
						}
					}
				}

				for(int i = quests.viewList.size() - 1; i >= 0; --i) {
					ActionFactory sideQuest = (ActionFactory)quests.viewList.get(i);
					int conditionCount = sideQuest.sprites.size();

					for(int j = 0; j < conditionCount; ++j) {
						ConditionParser condition = (ConditionParser)sideQuest.sprites.get(j);
						if(condition.index == 260) {
							((StartTradeGoal)condition).advance();
						}
					}
				}

				for(int i = quests.dialogList.size() - 1; i >= 0; --i) {
					QuestChain chain = (QuestChain)quests.dialogList.get(i);
					int stepCount = chain.steps.size();
					boolean advanced = false;

					for(int j = 0; j < stepCount; ++j) {
						ConditionParser condition = (ConditionParser)chain.steps.get(j);
						// advanced latches true once any step advances, so the chain reports
						// progress at most once per send.
						advanced = condition.index == 260 && ((StartTradeGoal)condition).advance() ? true : advanced;
					}

					if(advanced) {
						chain.reportProgress(true);
					}
				}

				int now = game.mapHolder2.currentTime();
				// waitLevel becomes the return time: now plus the trip length in tradeData.level.
				// States 1 and 3 compare it with the clock.
				game.tradeData.waitLevel = now + game.tradeData.level;
				game.tradeData.stage = 0;
				// Sets resultCode 1 so update() reports a send, and clears the friend bonuses
				// ahead of the trip.
				this.resultCode = 1;
				game.tradeData.equipBonuses.clear();
				this.close();
				break;
			}
			case 20: {
				VillageActionHandler confirm = new VillageActionHandler();
				confirm.configure(this, 2);
				// The giant-caravan refresh costs tradeData.mp diamonds; the confirm handler is
				// configured with mode 2.
				Text cost = Text.fromInt(game.tradeData.mp);
				Text message = (new Text("花费")).concatText(cost)
						.concatText(new Text("钻石，可以直接派遣巨舰商队。"));
				new DialogBox().open(new Text("刷新巨舰"), message, 6, confirm, null);
				break;
			}
			case 21: {
				VillageActionHandler confirm = new VillageActionHandler();
				confirm.configure(this, 1);
				// Refresh cost is crit + exp * dodge; with crit 10, exp 2 and dodge 5 it is 20.
				// The confirm handler gets mode 1.
				Text cost = Text.fromInt(game.tradeData.crit + game.tradeData.exp * game.tradeData.dodge);
				Text message = (new Text("花费")).concatText(cost)
						.concatText(new Text("钻石，有几率派遣更高级的商队。"));
				new DialogBox().open(new Text("刷新"), message, 6, confirm, null);
				break;
			}
			case 39:
				this.showLevelTip(39, 0, 161);
				break;
			case 40:
				this.showLevelTip(40, 1, 162);
				break;
			case 41:
				this.showLevelTip(41, 2, 163);
				break;
			case 42:
				this.showLevelTip(42, 3, 164);
				break;
			case 43:
				this.showLevelTip(43, 4, 165);
				break;
			default:
				break;
			}
			break;
		case 1: {
			// Formats the time left as hh:mm:ss. For 3725 seconds: hours 1, minutes (3725 - 3600)
			// / 60 = 2, seconds 3725 % 60 = 5, giving "01:02:05". At zero or below, it queues the
			// returned state instead.
			int now = game.mapHolder2.currentTime();
			int remaining = game.tradeData.waitLevel - now;
			if(remaining > 0) {
				int hours = remaining / 3600;
				int minutes = (remaining - hours * 3600) / 60;
				int seconds = remaining % 60;
				Text hoursText = Text.fromInt(hours).padLeft(2, '0');
				Text minutesText = Text.fromInt(minutes).padLeft(2, '0');
				Text secondsText = Text.fromInt(seconds).padLeft(2, '0');
				Text colon = Text.fromChar(':');
				Text time = (new Text()).concatText(hoursText).concatText(colon).concatText(minutesText).concatText(colon).concatText(secondsText);
				this.timerLabel.text = time;
			} else {
				this.userFlags = 2;
			}

			switch(this.view.processInput()) {
			case 1:
				game.playerStats.playSound(0);
				this.close();
				break;
			case 17: {
				game.playerStats.playSound(0);
				VillageActionHandler confirm = new VillageActionHandler();
				confirm.configure(this, 0);
				int currentTime = game.mapHolder2.currentTime();
				int timeLeft = game.tradeData.waitLevel - currentTime;
				// The recall price comes from the cost table using the seconds still left at the
				// moment of the press; the confirm handler gets mode 0.
				Text cost = Text.fromInt(game.bookData.costTable.getTradeCost(timeLeft));
				Text message = (new Text("是否花费")).concatText(cost)
						.concatText(new Text("钻石立即召回"));
				new DialogBox().open(new Text("立即召回"), message, 6, confirm, null);
				break;
			}
			case 39:
				this.showLevelTip(39, 0, 161);
				break;
			case 40:
				this.showLevelTip(40, 1, 162);
				break;
			case 41:
				this.showLevelTip(41, 2, 163);
				break;
			case 42:
				this.showLevelTip(42, 3, 164);
				break;
			case 43:
				this.showLevelTip(43, 4, 165);
				break;
			default:
				break;
			}
			break;
		}
		case 2:
			switch(this.view.processInput()) {
			case 1:
				game.playerStats.playSound(0);
				this.close();
				break;
			case 2: {
				game.playerStats.playSound(0);
				QuestManager quests = game.missionData;
				// The multiplier is read before it is reset below and is passed as the progress
				// amount to every type 270 condition.
				int bonusLevel = game.tradeData.multiplier;

				for(int i = quests.tasks.size() - 1; i >= 0; --i) {
					Mission mission = (Mission)quests.tasks.get(i);
					int conditionCount = mission.conditions.size();

					for(int j = 0; j < conditionCount; ++j) {
						ConditionParser condition = (ConditionParser)mission.conditions.get(j);
						if(condition.index == 270 && ((TradeAcceptedGoal)condition).addProgress(bonusLevel)) {
							mission.completed = true;
						}
					}
				}

				for(int i = quests.viewList.size() - 1; i >= 0; --i) {
					ActionFactory sideQuest = (ActionFactory)quests.viewList.get(i);
					int conditionCount = sideQuest.sprites.size();

					for(int j = 0; j < conditionCount; ++j) {
						ConditionParser condition = (ConditionParser)sideQuest.sprites.get(j);
						if(condition.index == 270) {
							((TradeAcceptedGoal)condition).addProgress(bonusLevel);
						}
					}
				}

				for(int i = quests.dialogList.size() - 1; i >= 0; --i) {
					QuestChain chain = (QuestChain)quests.dialogList.get(i);
					int stepCount = chain.steps.size();
					boolean advanced = false;

					for(int j = 0; j < stepCount; ++j) {
						ConditionParser condition = (ConditionParser)chain.steps.get(j);
						advanced = condition.index == 270 && ((TradeAcceptedGoal)condition).addProgress(bonusLevel) ? true : advanced;
					}

					if(advanced) {
						chain.reportProgress(true);
					}
				}

				// Both values are read once and used for the local credit, the 5503 request and
				// the popup, so all three show the same amounts.
				int coins = game.tradeData.getAttack();
				int reputation = game.tradeData.getDefense();
				game.addCoins(coins);
				game.addGold(reputation);
				TradeRequest tradeRequest = game.stateMachine.tradeHandler;
				GameState gameState = GameState.getInstance();
				Text module = new Text("villagecp");
				Text action = new Text("trade");
				Text method = new Text("gettradeaward");
				ConfigNode params = new ConfigNode();
				Text key = new Text();
				key.setValue("Amt");
				params.put(key, coins);
				key.setValue("reputation");
				params.put(key, reputation);
				// opdate is put under a fresh key after the one reused for Amt and reputation.
				params.put(new Text("opdate"), gameState.mapHolder2.currentTime());
				gameState.stateMachine.sendRequest(gameState.stateMachine.apiHost, module, action, method, 5503, params, true, true, true, null);
				new MenuPanel()
						.openAt((new Text("获得")).concatText(Text.fromInt(coins)).concatText(new Text("金币"))
						.concatText(new Text("|获得")).concatText(Text.fromInt(reputation)).concatText(new Text("声望")), 1, null);
				// Returns to the ready state and resets the stage, multiplier and exp for the next
				// trip, then selects the first level (161).
				this.userFlags = 0;
				game.tradeData.equipBonuses.clear();
				game.tradeData.stage = 1;
				game.tradeData.multiplier = 0;
				game.tradeData.exp = 0;
				this.resultCode = 2;
				this.selectTrade(161);
				break;
			}
			case 39:
				this.showLevelTip(39, 0, 161);
				break;
			case 40:
				this.showLevelTip(40, 1, 162);
				break;
			case 41:
				this.showLevelTip(41, 2, 163);
				break;
			case 42:
				this.showLevelTip(42, 3, 164);
				break;
			case 43:
				this.showLevelTip(43, 4, 165);
				break;
			default:
				break;
			}
			break;
		case 3:
			// wait for the server's trade state, then pick the matching panel state
			if(game.tradeData.stage != -1) {
				if(game.tradeData.stage == 0) {
					if(game.tradeData.waitLevel == 0) {
						this.userFlags = 0;
					} else {
						int now = game.mapHolder2.currentTime();
						if(game.tradeData.waitLevel - now < 0) {
							this.userFlags = 2;
						} else {
							this.userFlags = 1;
						}
					}
				} else if(game.tradeData.stage == 1) {
					this.userFlags = 0;
				}

				game.tradeData.locked = false;
			}
			break;
		default:
			break;
		}

		// Input handling for child sprites runs last, after this tick's state and button handling.
		Scene.handleInput(this);
	}

	/**
	 * Selects the caravan level with the given id (161 to 165), highlights its tab,
	 * updates the refresh buttons and the level description.
	 *
	 * @param tradeId the caravan level id
	 */
	public final void selectTrade(int tradeId) {
		// Exactly one of tabs 33 to 37 is in alternate mode, the one matching tradeId; an id
		// outside 161..165 leaves all five normal.
		AnchoredNode tab0 = (AnchoredNode)this.view.nodeAt(33);
		tab0.alternateMode = false;
		if(tradeId == 161) {
			tab0.alternateMode = true;
		}

		AnchoredNode tab1 = (AnchoredNode)this.view.nodeAt(34);
		tab1.alternateMode = false;
		if(tradeId == 162) {
			tab1.alternateMode = true;
		}

		AnchoredNode tab2 = (AnchoredNode)this.view.nodeAt(35);
		tab2.alternateMode = false;
		if(tradeId == 163) {
			tab2.alternateMode = true;
		}

		AnchoredNode tab3 = (AnchoredNode)this.view.nodeAt(36);
		tab3.alternateMode = false;
		if(tradeId == 164) {
			tab3.alternateMode = true;
		}

		AnchoredNode tab4 = (AnchoredNode)this.view.nodeAt(37);
		tab4.alternateMode = false;
		if(tradeId == 165) {
			tab4.alternateMode = true;
		}

		game.tradeData.levelBase = tradeId;
		// Fetches the selected level's image and hides the icon until draw sees it loaded.
		this.selectedIcon.image = game.serverLogic.getPak(game.tradeData.levelBase, null);
		this.selectedIcon.visible = false;
		// Refresh buttons 20 and 21 are hidden at the top level, 165. Otherwise node 20 follows
		// the buyNpcTrade flag of the VIP entry indexed by player resource 12.
		if(game.tradeData.levelBase == 165) {
			((AnchoredNode)this.view.nodeAt(20)).visible = false;
			((AnchoredNode)this.view.nodeAt(21)).visible = false;
		} else {
			AnchoredNode giantRefreshButton = (AnchoredNode)this.view.nodeAt(20);
			int heroId = game.player.resources.getValue(12);
			giantRefreshButton.visible = ((HeroUnit)game.vipConfig.entries.get(heroId)).buyNpcTrade;
			((AnchoredNode)this.view.nodeAt(21)).visible = true;
		}

		// Both refresh buttons appear only in the ready state (userData 0), whatever the level.
		if(this.userData != 0) {
			((AnchoredNode)this.view.nodeAt(20)).visible = false;
			((AnchoredNode)this.view.nodeAt(21)).visible = false;
		}

		// levelIndex maps 161..165 to 0..4 in levelTable; the description is filled the same way
		// as in showLevelTip.
		int levelIndex = tradeId - 161;
		// Until the 5500 reply has filled the level table the description keeps its template.
		if(levelIndex >= game.tradeData.levelTable.size()) {
			return;
		}
		LevelStats level = (LevelStats)game.tradeData.levelTable.get(levelIndex);
		Text name = game.npcNameData.getName(tradeId);
		Text withName = this.levelTemplate.replaceAll(game.tokenDollar0, name);
		Text bonus = Text.fromInt(game.tradeData.attack * level.attackRate / 100);
		Text withBonus = withName.replaceAll(game.tokenDollar1, bonus);
		int baseReputation = game.tradeData.defense;
		Text discount = Text.fromInt(level.defenseRate * baseReputation / 100);
		Text description = withBonus.replaceAll(game.tokenDollar2, discount);
		this.levelInfoLayer.text = description;
	}

	/**
	 * Removes a sprite from this panel.
	 *
	 * @param sprite the sprite to remove
	 * @param parent the parent actor, or null for top-level
	 */
	@Override
	public final void removeSprite(Sprite sprite, Actor parent) {
		Scene.removeSprite(this, sprite, parent);
	}

	/**
	 * Checks whether this panel has child sprites.
	 *
	 * @return {@code true} if the child sprite list is not empty
	 */
	@Override
	public final boolean isBusy() {
		// The panel counts as busy while it has any child sprite.
		return Sprite.hasChildren(this);
	}
}
