/*
 * Shows escort processions crossing a zoomable, pannable village map, and lets the player clear
 * cooldowns, open the escort menu or open an attack popup on a tapped procession. updateTree first
 * runs a one-time setup: it loads layout 98, fetches the background sprite, keeps the label
 * templates, and sets escortList to null before sending a server request. It then runs a small
 * state machine, in which userFlags holds a requested state that is copied into userData. State 0
 * waits for the background model and then for escortList. State 1 builds the sprites once through
 * loadEscortTargets, then refreshes the labels and handles input on every frame. setZoom, drag
 * handling, draw and EscortSprite all share zoomLevel, cameraX and cameraY, and update undoes what
 * the setup pushed.
 */
package game.escort;

import app.config.ConfigNode;
import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.GameState;
import app.escort.EscortRecord;
import app.escort.NpcReward;
import app.dialog.DialogBox;
import app.platform.Arrays;
import app.platform.Conversions;
import app.platform.LoadingScreen;
import app.platform.Painter;
import app.sprite.Panel;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.ImageView2;
import app.layout.PageList;
import app.sprite.Sprite;
import app.escort.action.EscortMenu;
import game.arena.ArenaAttack;
import sprite.Scene;
import app.ordered.ListSorter;
import sprite.Actor;
import app.village12.EscortHandler;
import app.village12.ManorApi;

public final class EscortScene extends Scene {
	/**
	 * Guards the one-time setup at the top of updateTree; nothing in this class resets it.
	 */
	public boolean initialized;
	public PageList layer;
	public AnimationCursor escortWindow;
	public Sprite escortSprite;
	/**
	 * Set once the background sprite's model is done; until then draw skips the background, and
	 * state 0 only then starts waiting for escortList.
	 */
	public boolean started;
	public Panel infoPanel;
	public AnchoredNode stopButton;

	public ButtonView escortCountText;
	public ButtonView escortCooldownText;
	public ButtonView robCountText;
	public ButtonView robCooldownText;

	/**
	 * The labels' original texts, each with a $0 placeholder. Every frame the filled-in result
	 * replaces the label text, so the template has to be kept apart to be reused.
	 */
	public Text escortCountFormat;
	public Text escortCooldownFormat;
	public Text robCountFormat;
	public Text robCooldownFormat;
	/**
	 * Zoom in ten-thousandths: 10000 is the base, and setZoom keeps the value within 10000..20000.
	 */
	public int zoomLevel;
	public Rect2 villageRect;
	public Rect2 mapRect;
	/**
	 * Camera centre in hundredths of a villageRect pixel. At zoom z the map spans
	 * villageRect.width * z / 100 of these units, so width * 50 is the centre at base zoom.
	 */
	public int cameraX;
	public int cameraY;

	public EscortScene() {
		escortSprite = null;
		infoPanel = null;
	}

	// Zoom is kept between 10000 and 20000; the camera keeps its focus and stays inside the map.
	private void setZoom(int level) {
		if (level < 10000) {
			level = 10000;
		} else if (level > 20000) {
			level = 20000;
		}
		// The camera's offset from the map centre (width * 50) is scaled by the zoom ratio, so the
		// point in view stays put. With width 400, cameraX 25000 and zoom going from 10000 to
		// 20000, cameraX becomes 20000 + 5000 * 2 = 30000.
		if (level != zoomLevel) {
			cameraX = villageRect.width * 50 + (cameraX - villageRect.width * 50) * level / zoomLevel;
			cameraY = villageRect.height * 50 + (cameraY - villageRect.height * 50) * level / zoomLevel;
			zoomLevel = level;
			// The left edge, cameraX minus half the span (width * zoom / 200), is clamped between
			// width * 100 minus the span and 0, and then the half span is added back. At zoom
			// 20000 and width 400 the half span is 40000 and the bounds are -40000 and 0, so 30000
			// gives -10000, which is kept, and cameraX stays 30000.
			cameraX = Arrays.clamp(cameraX - villageRect.width * zoomLevel / 200, villageRect.width * 100 - villageRect.width * zoomLevel / 100, 0) + villageRect.width * zoomLevel / 200;
			cameraY = Arrays.clamp(cameraY - villageRect.height * zoomLevel / 200, villageRect.height * 100 - villageRect.height * zoomLevel / 100, 0) + villageRect.height * zoomLevel / 200;
		}
	}

	public final sprite.Sprite findChild(Text name, boolean recursive) {
		return Scene.findSprite(this, name, recursive);
	}

	public final Rect2 getImage(int id) {
		return null;
	}

	/**
	 * Undoes the setup in updateTree: popPak pairs with the pushPak done there, and the layout and
	 * the escort list are cleared.
	 */
	public final void update() {
		Scene.resetSprites(this);
		game.serverLogic.popPak();
		layer.clear();
		if (game.escortData.escortList != null) {
			game.escortData.escortList.clear();
		}
	}

	public final void addChild(Actor child) {
		sprite.Sprite.addPending(this, child);
	}

	public final void addSprite(sprite.Sprite sprite, Actor source) {
		Scene.addSprite(this, sprite, source);
	}

	public final void draw(Painter g) {
		// This combined value drives both the background's loopCount and the window's scale below.
		int i = Painter.multiplyColor(zOrder, alpha);
		if (started) {
			escortSprite.loopCount = i;
			if (villageRect != null) {
				// The background scale maps zoom 10000..20000 onto a range from fitting the map's
				// height to the screen up to 1.5 times that. For example, screen height 480 and
				// map height 960 give 5000 and 7500.
				int k = screenHeight * 10000 / mapRect.height;
				int l = screenHeight * 15000 / mapRect.height;
				escortSprite.scaleW = Arrays.interpolate(zoomLevel, 10000, k, 20000, l);
				escortSprite.scaleH = escortSprite.scaleW;
				// The background moves by half the camera's offset from the map centre, worked in
				// hundredths and then turned into pixels. It therefore pans more slowly than the
				// processions, which follow cameraX in full.
				int i1 = Arrays.round(screenWidth * 50 + (cameraX - villageRect.width * 50) / 2) / 100;
				int j1 = Arrays.round(screenHeight * 50 + (cameraY - villageRect.height * 50) / 2) / 100;
				escortSprite.setFixedXY(i1, j1);
			} else {
				escortSprite.scaleW = screenHeight * 10000 / mapRect.height;
				escortSprite.scaleH = escortSprite.scaleW;
				int j = screenWidth / 2;
				int k1 = screenHeight / 2;
				escortSprite.setCellPosition(j, k1);
			}
			escortSprite.draw(g, 0, 0);
		}
		Scene.drawScene(this, g);
		escortWindow.scale = i;
		escortWindow.draw(g);
	}

	// Seconds left before the next robbery is allowed, never negative.
	public final int remainingRobCooldown(int currentTime) {
		int cooldown = game.escortData.robDateline + game.escortData.npcRefreshConfig.cd - currentTime;
		// With robDateline 1000, cd 300 and time 1200 this returns 100; at time 1400 the result of
		// -100 is raised to 0.
		if (cooldown < 0) {
			cooldown = 0;
		}
		return cooldown;
	}

	public final void updateTree() {
		// Runs once: loads layout 98 as the escort window sized to the screen, takes villageRect
		// from its bounds for index 11, and centres the camera on it.
		if (!initialized) {
			LoadingScreen.start();
			initialized = true;
			game.serverLogic.pushPak();
			layer = game.buildRenderInfo();
			layer.load(98, -1);
			escortWindow = layer.createView(98);
			escortWindow.width = (short)screenWidth;
			escortWindow.height = (short)screenHeight;
			villageRect = escortWindow.boundsFor(11);
			cameraX = villageRect.width * 50;
			cameraY = villageRect.height * 50;
			stopButton = (AnchoredNode)escortWindow.nodeAt(7);
			Text str = new Text("escortBack");
			escortSprite = game.serverLogic.getPak(str, null);
			EscortHandler heroConfig = game.stateMachine.sceneHandler;
			GameState currentState = GameState.getInstance();
			// escortList is set to null before the getProcession request so that state 0 waits
			// until a new list is present.
			currentState.escortData.escortList = null;
			Text url = new Text("villagecp");
			Text service = new Text("escort");
			Text cmd = new Text("getProcession");
			ConfigNode require = new ConfigNode();
			currentState.stateMachine.sendRequest(currentState.stateMachine.apiHost, url, service, cmd, 6603, require, false, true, true, null);
			escortCountText = (ButtonView)escortWindow.nodeAt(2);
			escortCooldownText = (ButtonView)escortWindow.nodeAt(9);
			robCountText = (ButtonView)escortWindow.nodeAt(1);
			robCooldownText = (ButtonView)escortWindow.nodeAt(8);
			escortCountFormat = escortCountText.text;
			escortCooldownFormat = escortCooldownText.text;
			robCountFormat = robCountText.text;
			robCooldownFormat = robCooldownText.text;
			// Base zoom; userFlags 0 requests state 0 on the pass just below.
			zoomLevel = 10000;
			userFlags = 0;
			LoadingScreen.setProgress(100);
		}
		Scene.updateScene(this);
		// A non-negative userFlags is a pending state: it becomes userData and is reset to -1, so
		// the entry action for state 1, loadEscortTargets, runs only on the transition.
		if (userFlags >= 0) {
			userData = userFlags;
			userFlags = -1;
			switch (userData) {
			case 1:
				loadEscortTargets();
				break;
			default:
				break;
			}
		}
		switch (userData) {
		case 0:
			// Once the background is ready, state 0 only waits for escortList to become non-null
			// and then asks for state 1.
			if (started) {
				boolean flag = game.escortData.escortList != null;
				if (flag) {
					userFlags = 1;
				}
				break;
			}
			// The map bounds are unknown until the model is done; mapRect is stored here because
			// draw divides by its height.
			if (escortSprite.model.isDone()) {
				mapRect = escortSprite.bounds;
				started = true;
			}
			break;
		case 1: {
			Text str;
			int i = game.mapHolder2.currentTime();
			// While the escort end time is still ahead, the time left fills escortCountText and
			// node 4 is shown. Otherwise escortCooldownText shows the escorts left: a limit of 3
			// with 1 used gives 2.
			boolean flag1 = game.escortData.escortRecord.escortDateline > i;
			if (flag1) {
				str = Text.formatTime(game.escortData.escortRecord.remainingTime(i));
				escortCountText.text = escortCountFormat.replaceAll(game.tokenDollar0, str);
				((AnchoredNode)escortWindow.nodeAt(4)).visible = true;
				escortCountText.visible = true;
				escortCooldownText.visible = false;
			} else {
				str = Text.fromInt(game.escortData.npcRefreshConfig.escortTimes - game.escortData.escortTimes);
				escortCooldownText.text = escortCooldownFormat.replaceAll(game.tokenDollar0, str);
				((AnchoredNode)escortWindow.nodeAt(4)).visible = false;
				escortCountText.visible = false;
				escortCooldownText.visible = true;
			}
			// k is the number of robs left and l the rob cooldown. The countdown shows only when
			// both are positive; otherwise k is shown, even when it is 0.
			int k = game.escortData.npcRefreshConfig.times - game.escortData.robTimes;
			int l = game.escortData.remainingCd(i);
			flag1 = k > 0 && l > 0;
			if (flag1) {
				str = Text.formatTime(l);
				robCountText.text = robCountFormat.replaceAll(game.tokenDollar0, str);
				((AnchoredNode)escortWindow.nodeAt(3)).visible = true;
				robCountText.visible = true;
				robCooldownText.visible = false;
			} else {
				str = Text.fromInt(k);
				robCooldownText.text = robCooldownFormat.replaceAll(game.tokenDollar0, str);
				((AnchoredNode)escortWindow.nodeAt(3)).visible = false;
				robCountText.visible = false;
				robCooldownText.visible = true;
			}
			// The start button is reconsidered only while game.mapState has no sprites, and
			// otherwise keeps its state. It is hidden while an escort is running or when all
			// escorts are used up.
			flag1 = game.mapState.sprites.size() <= 0;
			if (flag1) {
				stopButton.visible = true;
				int i1 = game.mapHolder2.currentTime();
				boolean flag2 = game.escortData.escortRecord.escortDateline > i1;
				if (flag2) {
					stopButton.visible = false;
				}
				flag2 = game.escortData.escortTimes >= game.escortData.npcRefreshConfig.escortTimes;
				if (flag2) {
					stopButton.visible = false;
				}
			}
			// Input 16 zooms out by a tenth and input 64 zooms in by a ninth. From 10000, zooming
			// out gives 9000, which is raised back to 10000; from 15000, zooming in gives 16666.
			flag1 = app.platform.GameState.isReleasedNow(16);
			if (flag1) {
				setZoom(zoomLevel * 9 / 10);
			}
			flag1 = app.platform.GameState.isReleasedNow(64);
			if (flag1) {
				setZoom(zoomLevel * 10 / 9);
			}
			// During a pinch, getMode is used as a factor in ten-thousandths. The break skips
			// button and drag handling for that frame, but handleInput still runs.
			flag1 = app.platform.GameState.isPinching();
			if (flag1) {
				setZoom(app.platform.GameState.getMode() * zoomLevel / 10000);
				break;
			}
			// The value from processInput picks the action; any value without a case goes on to
			// panning and tapping.
			int j = escortWindow.processInput();
			switch (j) {
			// Rob cooldown: the prompt shows the cost for the seconds left now and binds type 1,
			// whose detach recomputes the cost from the time at that point.
			case 3: {
				// hasActiveFlag blocks each of these actions the same way: sound 13 and a manor
				// refresh take the place of the action.
				flag1 = game.hasActiveFlag();
				if (flag1) {
					game.playerStats.playSound(13);
					ManorApi manor2 = game.stateMachine.buildingHandler;
					ManorApi.refreshManorByDay();
					break;
				}
				game.playerStats.playSound(0);
				EscortActionHandler action = new EscortActionHandler();
				action.bind(this, 1);
				int seconds = remainingRobCooldown(game.mapHolder2.currentTime());
				int diamonds2 = game.bookData.costTable.getRobCost(seconds);
				// The prompt text has a $0 placeholder that receives the cost.
				Text prompt2 = new Text("\u662f\u5426\u82b1\u8d39$0\u94bb\u77f3\u6e05\u9664\u51b7\u5374\u65f6\u95f4");
				str = Text.fromInt(diamonds2);
				Text msg2 = prompt2.replaceAll(game.tokenDollar0, str);
				DialogBox dlg2 = new DialogBox();
				dlg2.open(new Text("\u6e05\u9664\u51b7\u5374\u65f6\u95f4"), msg2, 6, action, null);
				break;
			}
			// Escort cooldown: the same prompt as above, with the escort cost and type 0.
			case 4: {
				flag1 = game.hasActiveFlag();
				if (flag1) {
					game.playerStats.playSound(13);
					ManorApi manor1 = game.stateMachine.buildingHandler;
					ManorApi.refreshManorByDay();
					break;
				}
				game.playerStats.playSound(0);
				EscortActionHandler action = new EscortActionHandler();
				action.bind(this, 0);
				i = game.mapHolder2.currentTime();
				int count = game.escortData.escortRecord.remainingTime(i);
				int diamonds = game.bookData.costTable.getEscortCost(count);
				Text prompt = new Text("\u662f\u5426\u82b1\u8d39$0\u94bb\u77f3\u6e05\u9664\u51b7\u5374\u65f6\u95f4");
				str = Text.fromInt(diamonds);
				Text msg = prompt.replaceAll(game.tokenDollar0, str);
				DialogBox dlg = new DialogBox();
				dlg.open(new Text("\u6e05\u9664\u51b7\u5374\u65f6\u95f4"), msg, 6, action, null);
				break;
			}
			// Builds the escort menu from layout 104 by hand and binds it to type 3, so its action
			// reloads the targets; the start button is hidden at once.
			case 7: {
				flag1 = game.hasActiveFlag();
				if (flag1) {
					game.playerStats.playSound(13);
					ManorApi manor = game.stateMachine.buildingHandler;
					ManorApi.refreshManorByDay();
					break;
				}
				game.playerStats.playSound(0);
				stopButton.visible = false;
				EscortActionHandler action = new EscortActionHandler();
				action.bind(this, 3);
				EscortMenu menu = new EscortMenu();
				menu.listener = action;
				menu.ui.load(104, -1);
				menu.panel = menu.ui.createView(104);
				menu.panel.refreshSize();
				menu.panel.offsetX = (short)(menu.screenWidth - menu.panel.width >> 1);
				menu.panel.offsetY = (short)(menu.screenHeight - menu.panel.height >> 1);
				menu.timeLabel = (ButtonView)menu.panel.nodeAt(12);
				menu.rewardLabel = (ButtonView)menu.panel.nodeAt(13);
				menu.timeTemplate = menu.timeLabel.text;
				menu.amountTemplate = menu.rewardLabel.text;
				int k1 = menu.client.escortData.npcRewards.size();
				// Each npcRewards entry puts its image in node 6 + index and its description in
				// node 16 + index, so the layout must have that many slots.
				for (int l1 = 0; l1 < k1; l1++) {
					app.layout.Sprite spriteNode = (app.layout.Sprite)menu.panel.nodeAt(l1 + 6);
					NpcReward reward = (NpcReward)menu.client.escortData.npcRewards.get(l1);
					int i2 = reward.getDisplayId();
					spriteNode.image = menu.client.serverLogic.getPak(i2, null);
					// A scale of 2500 in ten-thousandths draws each reward icon at a quarter of
					// its size.
					spriteNode.image.scaleW = 2500;
					spriteNode.image.scaleH = 2500;
					((ButtonView)menu.panel.nodeAt(l1 + 16)).text = reward.getDescription();
				}
				menu.refresh();
				MoveAnimation anim = new MoveAnimation();
				MoveAnimation.start(anim, menu, false, 6, 0, 255);
				int j2 = (menu.screenWidth - menu.panel.width) / 2;
				int k2 = (menu.screenHeight - menu.panel.height) / 2;
				// The drag area's top is kept at least 28 pixels down, even when the centred panel
				// would sit higher.
				if (k2 < 28) {
					k2 = 28;
				}
				sprite.Sprite.startDrag(menu, anim, j2, k2, menu.panel.width, menu.panel.height);
				break;
			}
			case 20:
				game.playerStats.playSound(0);
				game.saveBase.createScene(4, 1, true);
				break;
			default:
				// Dragging pans the camera: pixel deltas are multiplied by 100 and the same edge
				// clamp as in setZoom is applied. A frame with a drag skips tap handling.
				int g = app.platform.GameState.isMoved() ? 1 : 0;
				if (g != 0) {
					int k3 = app.platform.GameState.getDeltaX();
					int l3 = app.platform.GameState.getDeltaY();
					if (k3 != 0) {
						cameraX = Arrays.clamp(k3 * 100 + (cameraX - villageRect.width * zoomLevel / 200), villageRect.width * 100 - villageRect.width * zoomLevel / 100, 0) + villageRect.width * zoomLevel / 200;
					}
					if (l3 != 0) {
						cameraY = Arrays.clamp(cameraY - villageRect.height * zoomLevel / 200 + l3 * 100, villageRect.height * 100 - villageRect.height * zoomLevel / 100, 0) + villageRect.height * zoomLevel / 200;
					}
					break;
				}
				boolean flag2 = app.platform.GameState.isFlicked();
				if (flag2) {
					// Taps are tested from the end of the sprite list, and the first hit wins.
					for (int i1 = sprites.size() - 1; i1 >= 0; i1--) {
						EscortSprite escortSprite = (EscortSprite)sprites.get(i1);
						Sprite sprite1 = escortSprite.sprite;
						Rect2 rect = new Rect2();
						// The hit box is the sprite's bounds scaled by scaleW and scaleH in
						// ten-thousandths, then moved by cellX and cellZ.
						rect.x = sprite1.bounds.x * sprite1.scaleW / 10000;
						rect.y = sprite1.bounds.y * sprite1.scaleH / 10000;
						rect.width = sprite1.bounds.width * sprite1.scaleW / 10000;
						rect.height = sprite1.bounds.height * sprite1.scaleH / 10000;
						rect.x += escortSprite.sprite.cellX;
						rect.y += escortSprite.sprite.cellZ;
						flag2 = app.platform.GameState.isPointerHit(rect.x, rect.y, rect.width, rect.height);
						if (flag2) {
							// Builds the attack popup from layout 101. Its title placeholders $0
							// to $6 receive the level, the npc description, the times robbed, the
							// configured robbedTimes, an action label, the reputation and the
							// money.
							ArenaAttack arena = new ArenaAttack();
							EscortRecord info = escortSprite.escortRoute;
							arena.target = info;
							arena.ui.load(101, -1);
							arena.scene = arena.ui.createView(101);
							arena.scene.refreshSize();
							arena.battle = (ImageView2)arena.scene.nodeAt(15);
							ButtonView btn = (ButtonView)arena.scene.nodeAt(3);
							btn.text = btn.text.replaceAll(arena.game.tokenDollar0, info.name);
							GameLayer title = (GameLayer)arena.scene.nodeAt(1);
							Text lvl = Text.fromInt(info.level);
							title.text = title.text.replaceAll(arena.game.tokenDollar0, lvl);
							Text level1 = info.npc.getDescription();
							title.text = title.text.replaceAll(arena.game.tokenDollar1, level1);
							Text robCount1 = Text.fromInt(info.robbedTimes);
							title.text = title.text.replaceAll(arena.game.tokenDollar2, robCount1);
							Text remaining1 = Text.fromInt(arena.game.escortData.npcRefreshConfig.robbedTimes);
							title.text = title.text.replaceAll(arena.game.tokenDollar3, remaining1);
							ButtonView btn1 = (ButtonView)arena.scene.nodeAt(2);
							// For the player's own escort, the figures come from the player's own
							// escortRecord and nodes 2 and 6 are hidden. For anyone else's escort
							// they come from the tapped record and both nodes are shown.
							if (info.uid == arena.game.player.uid) {
								Text type1 = new Text("\u62a4\u9001");
								title.text = title.text.replaceAll(arena.game.tokenDollar4, type1);
								Text count1 = Text.fromInt(arena.game.escortData.escortRecord.calcReputation());
								title.text = title.text.replaceAll(arena.game.tokenDollar5, count1);
								Text max1 = Text.fromInt(arena.game.escortData.escortRecord.calcMoney());
								title.text = title.text.replaceAll(arena.game.tokenDollar6, max1);
								btn1.visible = false;
							} else {
								// As in the branch above, $5 gets calcReputation and $6 gets
								// calcMoney, whatever the local names say.
								int l3 = info.calcMoney();
								int money = info.calcReputation();
								Text type2 = new Text("\u62e6\u622a");
								title.text = title.text.replaceAll(arena.game.tokenDollar4, type2);
								Text count1 = Text.fromInt(money);
								title.text = title.text.replaceAll(arena.game.tokenDollar5, count1);
								Text max1 = Text.fromInt(l3);
								title.text = title.text.replaceAll(arena.game.tokenDollar6, max1);
								btn1.visible = true;
							}
							AnchoredNode node = (AnchoredNode)arena.scene.nodeAt(6);
							boolean flag3 = arena.game.player.uid == info.uid;
							if (flag3) {
								node.visible = false;
							} else {
								node.visible = true;
							}
							// Centre the popup on the tapped sprite, kept inside the screen.
							int l4 = arena.scene.width >> 1;
							int i5 = arena.scene.height >> 1;
							int j5 = rect.x - l4;
							int k5 = rect.y - i5;
							int l5 = arena.scene.width + j5;
							int i6 = arena.scene.height + k5;
							// The popup is centred on the hit box's top-left corner, not its
							// middle. With a screen width of 480 and a popup width of 200, rect.x
							// 420 gives 320, whose right edge at 520 overflows, so the offset
							// becomes 280.
							if (j5 < 0) {
								j5 = 0;
							} else if (l5 > arena.screenWidth) {
								j5 = arena.screenWidth - arena.scene.width;
							}
							if (k5 < 0) {
								k5 = 0;
							} else if (i6 > arena.screenHeight) {
								k5 = arena.screenHeight - arena.scene.height;
							}
							arena.scene.offsetX = (short)j5;
							arena.scene.offsetY = (short)k5;
							MoveAnimation anim1 = new MoveAnimation();
							MoveAnimation.start(anim1, arena, false, 6, 0, 255);
							// The drag area handed to startDrag is the rectangle centred on the
							// screen, not the clamped offsets above.
							int i4 = (arena.screenWidth - arena.scene.width) / 2;
							int j4 = (arena.screenHeight - arena.scene.height) / 2;
							sprite.Sprite.startDrag(arena, anim1, i4, j4, arena.scene.width, arena.scene.height);
							// Only the first sprite hit opens a popup.
							break;
						}
					}
				}
				break;
			}
			break;
		}
		default:
			break;
		}
		Scene.handleInput(this);
	}

	public final void removeSprite(sprite.Sprite sprite, Actor src) {
		Scene.removeSprite(this, sprite, src);
	}

	public final boolean isBusy() {
		return sprite.Sprite.hasChildren(this);
	}

	// Sorts the escort records and rebuilds one sprite per record.
	public final void loadEscortTargets() {
		int j = 0;
		SortByKeyComparator cmp = new SortByKeyComparator();
		// Records are sorted by roll through SortByKeyComparator. escortList must be non-null
		// here, which state 0 ensures before state 1 calls this.
		ListSorter.sort(game.escortData.escortList, cmp, false);
		int n = sprites.size();
		for (int k = 0; k < n; k++) {
			Scene.removeSprite(this, (sprite.Sprite)sprites.get(k), null);
		}
		// Recentres the camera on the same centre used at setup.
		cameraX = villageRect.width * 100 / 2;
		cameraY = villageRect.height * 100 / 2;
		int i = game.escortData.escortList.size();
		for (; j < i; j++) {
			EscortRecord escortRoute = (EscortRecord)game.escortData.escortList.get(j);
			// Each record gets a marker whose image comes from getPak for its npc's display id;
			// EscortSprite positions and removes the marker itself.
			EscortSprite escortSprite = new EscortSprite();
			escortSprite.gameInstance = GameState.getInstance();
			escortSprite.escortRoute = escortRoute;
			int npcId = escortRoute.npc.getDisplayId();
			escortSprite.sprite = escortSprite.gameInstance.serverLogic.getPak(npcId, null);
			Scene.addSprite(this, escortSprite, null);
		}
	}
}
