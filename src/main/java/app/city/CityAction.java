/*
 * Turns menu choices, dialog confirmations and screen callbacks on the manor map into actions on
 * buildings: building, placing, moving, upgrading, dismantling, speeding up and harvesting, plus
 * opening feature screens. Each CityAction carries an owner scene and a kind code, and detach
 * switches on kind and casts the incoming event to the type that kind expects. Most branches work
 * on the scene's selector.selected or on the object under touchX/touchY. They change local state
 * and send a manorcp/layout request whose payload is built key by key. Several branches create
 * further CityAction instances with other kinds and hand them to dialogs or screens, so one choice
 * chains into another: the dismantle prompt pairs kinds 1 and 2, the speed-up prompt leads to kind
 * 15, the crop panel reports through kind 5 and the trade panel through kind 16.
 */
package app.city;

import app.config.ConfigNode;

import app.GameState;
import app.platform.Text;

import game.animation.MoveAnimation;
import game.animation.ResizeAnimation;
import app.state.village.IdleBehavior;
import app.state.walk.ScriptedAction;
import app.state.walk.UnitAction;
import app.base.BaseState;
import app.object.MapObject;
import app.object.ObjectConfig;
import app.object.ObjectManager;
import app.object.TileConfig;
import app.farm.CropItem;
import app.farm.PetItem;
import app.pet.Pet;
import app.map2.TreasureManager;
import app.upgrade.UpgradeLevel;
import app.village.VillageState;
import app.dialog.DialogBox;
import app.dialog.ListDialog;
import app.dialog.MenuPanel;
import app.dialog.PlainList;
import app.dialog.ScrollGridView;
import app.platform.Arrays;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Position;
import app.platform.Rect2;
import app.platform.Screen;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.fight.ArenaScreen;
import app.battle3.BattleScreen;
import app.gem.ui.GemScreen;
import app.battle.BattleScene;
import app.breed.BreedIsland;
import app.crop.CropListener;
import app.crop.CropScene;
import app.fight2.FightScene;
import app.forge.ForgeScene;
import app.pet.formation.PetFusionScreen;
import app.village3.HuntScene;
import game.inherit.PetInheritScene;
import screens.lifeskill.LifeSkillPage;
import screens.lifeskill.LifeSkillView;
import app.scene2.MagicScene;
import game.meditation.MeditationScreen;
import pet.manor.PetActionHandler;
import pet.manor.PetManorScreen;
import pet.manor.PetScreen;
import pet.manor.PetSlot;
import app.trade.TradePanel;
import app.village6.VillageScreen;
import app.worship.TimedEffect;
import app.worship.VillageWorshipScene;
import app.worship.WorshipScreen;
import app.village12.ManorApi;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;
import app.action.VillageScene;

/**
 * Extends FinishHandler so an instance can be passed wherever a completion callback is expected;
 * detach is the entry point that runs the chosen action.
 */
final public class CityAction extends FinishHandler {

	// kind selects which callback this handler performs for its owner scene
	public int kind;
	/**
	 * Starts as the scene held in CityAction.current; configure replaces it, and every handler
	 * built inside detach calls configure right after construction.
	 */
	public ManorScene owner = (ManorScene) CityAction.current;

	/**
	 * Builds the given template on the tile under the touch point. Two balance checks run in
	 * order: resource slot 3 against template.maxCount, then slot 0 against template.bonus. The
	 * first one that fails plays sound 13 and shows a shortage message, and nothing is spent. If
	 * no selectable sits at the touch point, the method does nothing and shows nothing.
	 */
	private void buildStructure(VillageState template) {
		if (owner.game.player.resources.getValue(3) >= template.maxCount) {
			if (owner.game.player.resources.getValue(0) >= template.bonus) {
				ScriptedAction land = (ScriptedAction)owner.getSelectableAt(owner.touchX, owner.touchY);
				if (land != null) {
					GameState state = GameState.getInstance();
					CropItem plot = (CropItem)land.data;
					plot.harvested = false;
					// The building entry is looked up by template.minLevel, and the charges and
					// timers below read this entry, not the template passed in.
					plot.crop = state.farmBuildings.findById(template.minLevel);
					// Remembers the template id in coinCount; menu choice 12 reads it back to
					// repeat the same build.
					state.coinCount = template.minLevel;
					// The result is held until after the server call, where it decides whether
					// onNewBuildType runs.
					boolean firstOfType = state.registerBuildType(plot.crop.minLevel);
					// Both charges are passed as negatives, so the balances drop by the entry's
					// maxCount and bonus.
					state.addCoins(0 - plot.crop.maxCount);
					state.addFarmPoints(0 - plot.crop.bonus);
					owner.spawnWorkers(2, plot.crop.minLevel, land.originX, land.originY, 0, owner, 6);
					// Ripe time is absolute: with currentTime 1000 and a count of 60, the plot
					// ripens at 1060.
					plot.ripeTime = owner.game.mapHolder2.currentTime() + plot.crop.count;
					UnitAction.setTaskActive(land, 0, true);
					land.decideNext();
					state.playerStats.playSound(6);
					ManorApi api = state.stateMachine.buildingHandler;
					// Tells the server about the build with op 3, the plot's objectId and the
					// template id.
					ManorApi.sendManorOp(3, plot.objectId, template.minLevel);
					if (firstOfType) {
						owner.game.onNewBuildType();
					}
					owner.userFlags = 1;
				}
			} else {
				owner.game.playerStats.playSound(13);
				new MenuPanel().openAt(new Text("钻石不足。"), 1, null);
			}
		} else {
			owner.game.playerStats.playSound(13);
			new MenuPanel().openAt(new Text("金币不足。"), 1, null);
		}
	}

	// Gold price is checked first; otherwise the diamond price must be set and covered
	private boolean canAfford(ObjectConfig config) {
		boolean affordable = true;
		if (config.sellPrice > 0) {
			// Example: a sellPrice of 500 with 450 in slot 3 fails here and shows coinShortage.
			if (owner.game.player.resources.getValue(3) < config.sellPrice) {
				owner.game.playerStats.playSound(13);
				Text msg = owner.game.textTable.texts.coinShortage;
				new MenuPanel().openAt(msg, 1, null);
				affordable = false;
			}
		} else {
			if (config.harvestYield > 0) {
				if (owner.game.player.resources.getValue(0) >= config.harvestYield) {
					return affordable;
				}
				Text msg = owner.game.textTable.texts.gemShortage;
				new MenuPanel().openAt(msg, 1, null);
			}
			// Reached on a gem shortage and also when neither price is above zero, so such a
			// config returns false.
			affordable = false;
		}
		return affordable;
	}

	/**
	 * Runs the action selected by kind. The event's type depends on kind: 5 receives a
	 * VillageState, 6 an ObjectConfig, 9 and 16 an IntHolder carrying a menu index, 11 a
	 * UnitAction; the other kinds ignore it. Kinds absent from the switch, such as 7, 10 and 12,
	 * do nothing.
	 */
	@Override
	public final void detach(BaseState event) {
		switch (kind) {
			// Kind 1 confirms dismantling the selected building: it is put back through
			// moveBuilding, disabled, and its order reset to its current state before the server
			// is told.
			case 1: {
				UnitAction action = owner.selector.selected;
				action = owner.moveBuilding(action);
				action.data.enabled = false;
				action.order = action.state;

				InfluenceCalc calc = owner.grid;
				MapObject obj = action.data;
				ConfigNode savedInfluence = null;
				// Only kind-4 objects affect neighbours. Each building gathered around the
				// object's position has its influence recounted and stored with setState, and the
				// value is also saved under its objectId for the request.
				if (obj.config.kind == 4) {
					ObjectList targets = calc.collectBuildings(obj, obj.x, obj.y).values();
					int count = targets.size();
					// With no affected buildings savedInfluence stays null and the influmybuilding
					// key is left out of the payload.
					if (count > 0) {
						savedInfluence = new ConfigNode();
						for (int i = 0; i < count; i++) {
							PetItem childBuilding = (PetItem)((UnitAction)targets.get(i)).data;
							int inf = calc.countInfluence(childBuilding, childBuilding.x, childBuilding.y);
							childBuilding.setState(inf);
							InfluenceCalc.saveInfluence(savedInfluence, childBuilding.objectId, inf);
						}
					}
				}

				ManorApi api = owner.game.stateMachine.buildingHandler;
				GameState state = GameState.getInstance();
				Text method = new Text("manorcp");
				Text layer = new Text("layout");
				Text op = new Text("dismantle");
				// Payload keys are id, opdate from the map clock, optionally influmybuilding, and
				// bType, which is the config kind plus one, so kind 4 is sent as 5.
				ConfigNode influence = new ConfigNode();
				Text left = new Text();
				left.setValue("id");
				influence.put(left, obj.objectId);
				left.setValue("opdate");
				influence.put(left, state.mapHolder2.currentTime());
				if (savedInfluence != null) {
					left.setValue("influmybuilding");
					influence.put(left, savedInfluence);
				}
				left.setValue("bType");
				influence.put(left, obj.config.kind + 1);
				// Request code 1078 marks the dismantle call; the boolean flags and trailing null
				// match the other requests in this class.
				state.stateMachine.sendRequest(state.stateMachine.apiHost, method, layer, op, 1078, influence, true, true, false, null);

				// The building is told to leave only after the request is queued, then the menu
				// closes.
				action.requestRetreat();
				owner.hideMenu();
				break;
			}
			case 2: {
				// Kind 2 is the cancel button of the dismantle prompt: userData becomes 12, then
				// the building returns to its spot and the menu closes.
				owner.userData = 12;
				UnitAction action = owner.selector.selected;
				owner.moveBuilding(action);
				owner.hideMenu();
				break;
			}
			case 3: {
				// Kind 3 sets nextState 2 on the object under the touch point, the same result
				// menu choice 6 reaches after its level and coin checks.
				UnitAction selectable = owner.getSelectableAt(owner.touchX, owner.touchY);
				selectable.nextState = 2;
				break;
			}
			case 4: {
				owner.userData = 1;
				break;
			}
			case 5: {
				// Kind 5 is the crop panel's result callback; the chosen VillageState is built at
				// the touch point.
				VillageState village = (VillageState)event;
				buildStructure(village);
				break;
			}
			case 6: {
				// Kind 6 starts placing a new object picked from a build list, once canAfford
				// passes.
				ObjectConfig config = (ObjectConfig)event;
				if (canAfford(config)) {
					ObjectManager mgr = GameState.getInstance().farmNpcs;
					GameState state = GameState.getInstance();
					UpgradeLevel entry = state.bookData.upgradeTable.getUpgradeInfo(config.kind);
					int failCode;
					// An upgrade entry caps counts: cost limits objects with the same config index
					// and total limits objects of the same kind, and a cap of zero or less means
					// no limit. With cost 3 and three objects of that index present, failCode
					// becomes 1; the index cap is checked before the kind cap.
					if (entry != null) {
						if (entry.cost <= 0 || mgr.countById(config.index) < entry.cost) {
							if (entry.total <= 0 || mgr.countByType(config.kind) < entry.total) {
								failCode = 0;
							} else {
								failCode = 2;
							}
						} else {
							failCode = 1;
						}
					} else {
						// Kinds with no upgrade entry are never capped.
						failCode = 0;
					}
					if (failCode == 1) {
						owner.game.playerStats.playSound(13);
						Text msg = owner.game.textTable.errors.unknownText;
						MenuPanel menu = new MenuPanel();
						int flags = 1;
						menu.openAt(msg, flags, null);
					} else if (failCode == 2) {
						owner.game.playerStats.playSound(13);
						Text msg = owner.game.textTable.errors.occupiedText;
						MenuPanel menu = new MenuPanel();
						int flags = 1;
						menu.openAt(msg, flags, null);
					} else {
						// The new object becomes the selection and userFlags 6 puts the scene into
						// placement; the view scrolls to the tile derived by Arrays.half from
						// Screen.getCellCount and Screen.getTileSize before the sprite is set at
						// the touch point.
						MapObject obj = MapObject.create(config);
						UnitAction action = UnitAction.create(owner, obj);
						owner.selector.selected = action;
						owner.userFlags = 6;
						int centerX = Screen.getCellCount();
						int centerY = Screen.getTileSize();
						int cellX = Arrays.half(centerX);
						int cellY = Arrays.half(centerY);
						Position pos = owner.tileToWorld(cellX, cellY);
						owner.setScroll(pos.x, pos.y);
						ManorScene scene = owner;
						ManorScene.placeAt(owner.selector.selected.sprite, owner.touchX, owner.touchY);
					}
				}
				break;
			}
			case 8: {
				// Kind 8 only sets userFlags 23; it is the secondary button of the pet manor
				// screen opened by menu choice 13.
				owner.userFlags = 23;
				break;
			}
			case 9: {
				// Kind 9 dispatches a building menu choice carried in the IntHolder.
				IntHolder menuResult = (IntHolder)event;
				GameState state = GameState.getInstance();
				switch (menuResult.value) {
					case 0: {
						// Choice 0 commits a move. If the drop spot equals the building's stored x
						// and y, the building is simply put back; if confirmMove refuses the new
						// spot, nothing changes and the menu stays open.
						UnitAction selected = owner.selector.selected;
						if (selected != null) {
							int origX = selected.data.x;
							int origY = selected.data.y;
							if (origX != owner.touchX || origY != owner.touchY) {
								UnitAction confirmed = owner.confirmMove(owner.touchX, owner.touchY);
								if (confirmed != null) {
									owner.game.playerStats.playSound(2);
									MapObject rallyObj = confirmed.data;
									confirmed.data.enabled = true;
									InfluenceCalc rallyGrid = owner.grid;
									// The village selection still holds the pre-move coordinates
									// in param and extra, so they serve as the old position.
									UnitAction origSelector = rallyGrid.village.selector.selected;
									int prevPhase = origSelector.param;
									int prevFrames = origSelector.extra;
									ConfigNode rallySaved = null;
									// For a kind-4 building, neighbours are collected at both the
									// old and new spots and merged by objectId, so a building near
									// both is recounted once. Example: the old spot affects ids 7
									// and 9, the new spot 9 and 12; ids 7, 9 and 12 are each
									// updated once.
									if (rallyObj.config.kind == 4) {
										ObjectMap targets = rallyGrid.collectBuildings(rallyObj, prevPhase, prevFrames);
										ObjectMap dstTargets = rallyGrid.collectBuildings(rallyObj, rallyGrid.village.touchX, rallyGrid.village.touchY);
										ObjectMap combined = new ObjectMap();
										ObjectList list = targets.values();
										int cnt = list.size();
										for (int i = 0; i < cnt; i++) {
											UnitAction item = (UnitAction)list.get(i);
											Text key = Text.fromInt(item.data.objectId);
											if (!combined.hasKey(key)) {
												combined.putEntry(key, item);
											}
										}
										list = dstTargets.values();
										cnt = list.size();
										for (int i = 0; i < cnt; i++) {
											UnitAction item = (UnitAction)list.get(i);
											Text key = Text.fromInt(item.data.objectId);
											if (!combined.hasKey(key)) {
												combined.putEntry(key, item);
											}
										}
										list = combined.values();
										cnt = list.size();
										if (cnt > 0) {
											rallySaved = new ConfigNode();
											for (int i = 0; i < cnt; i++) {
												PetItem childBuilding = (PetItem)((UnitAction)list.get(i)).data;
												int inf = rallyGrid.countInfluence(childBuilding, childBuilding.x, childBuilding.y);
												childBuilding.setState(inf);
												InfluenceCalc.saveInfluence(rallySaved, childBuilding.objectId, inf);
											}
										}
									} else if (rallyObj.config.kind == 1) {
										PetItem tower = (PetItem)rallyObj;
										int influence = rallyGrid.countInfluence(rallyObj, rallyGrid.village.touchX, rallyGrid.village.touchY);
										tower.setState(influence);
									}
									// totalInfluRatio comes from getProgress on the moved object
									// after the influence updates above.
									int ratio = MapObject.getProgress(confirmed.data);
									ManorApi rallyApi = owner.game.stateMachine.buildingHandler;
									int rallyX = owner.touchX;
									int rallyY = owner.touchY;
									GameState rallyState = GameState.getInstance();
									Text rallyMethod = new Text("manorcp");
									Text rallyLayer = new Text("layout");
									Text rallyOpName = new Text("move");
									ConfigNode rallyPayload = new ConfigNode();
									Text rallyKey2 = new Text();
									rallyKey2.setValue("id");
									rallyPayload.put(rallyKey2, rallyObj.objectId);
									rallyKey2.setValue("coordinate");
									Text comma = new Text();
									comma.setValue(",");
									// Coordinates travel as one text, x then y joined by a comma:
									// a drop at 12, 7 sends "12,7".
									Text coord = Text.fromInt(rallyX).concatText(comma).concatText(Text.fromInt(rallyY));
									rallyPayload.put(rallyKey2, coord);
									rallyKey2.setValue("opdate");
									rallyPayload.put(rallyKey2, rallyState.mapHolder2.currentTime());
									rallyKey2.setValue("landid");
									// Both the move and the upgrade request send landid 11.
									rallyPayload.put(rallyKey2, 11);
									rallyKey2.setValue("totalInfluRatio");
									rallyPayload.put(rallyKey2, ratio);
									if (rallySaved != null) {
										rallyKey2.setValue("influmybuilding");
										rallyPayload.put(rallyKey2, rallySaved);
									}
									rallyKey2.setValue("bType");
									rallyPayload.put(rallyKey2, rallyObj.config.kind + 1);
									// Request code 1079 marks the move call; bType follows the
									// same kind-plus-one rule as dismantle.
									rallyState.stateMachine.sendRequest(rallyState.stateMachine.apiHost, rallyMethod, rallyLayer, rallyOpName, 1079, rallyPayload, true, true, false, null);

									confirmed.decideNext();
									owner.clearSelection();
									owner.userFlags = 1;
									owner.hideMenu();
									// phase and frames receive the committed coordinates. This
									// happens after decideNext and the selection is cleared.
									confirmed.param = rallyX;
									confirmed.extra = rallyY;
									confirmed.sprite.setPosition(confirmed.sprite.cellX, confirmed.sprite.cellZ, 0);
								}
								// This break leaves the inner switch, skipping the put-back below
								// but not the reset after the switch.
								break;
							}
							// dropped on its own spot: put it back
							owner.moveBuilding(selected);
							owner.hideMenu();
						}
						break;
					}
					case 1: {
						// Choice 1 confirms buying the object being placed; if canAfford fails the
						// placement menu simply closes.
						UnitAction selected = owner.selector.selected;
						ObjectConfig cfg = selected.data.config;
						if (canAfford(cfg)) {
							// If createBuilding returns null nothing else happens and the menu
							// stays open.
							if (owner.createBuilding() != null) {
								int kind = cfg.kind;
								switch (kind) {
									case 0:
									case 4: {
										// The checks are exclusive: index 5027 triggers
										// updateEventFlagB, 5019 or 5020 triggers
										// updateEventFlagA, and any other kind-0 or kind-4 object
										// just has its sprite shown while the menu stays up.
										boolean matchA = cfg.index == 5027;
										boolean matchB;
										if (matchA) {
											matchB = false;
										} else {
											matchB = cfg.index == 5019;
											if (!matchB) {
												matchB = cfg.index == 5020;
											}
										}
										if (matchA) {
											owner.userFlags = 1;
											owner.hideMenu();
											VillageScene village = (VillageScene)Scene.findSprite(state.saveBase, state.menuView, true);
											village.updateEventFlagB();
										} else if (matchB) {
											owner.userFlags = 1;
											owner.hideMenu();
											VillageScene village = (VillageScene)Scene.findSprite(state.saveBase, state.menuView, true);
											village.updateEventFlagA();
										} else {
											selected.sprite.visible = true;
										}
										break;
									}
									default: {
										// For index 3022 the worship state's current item becomes
										// the first entry of its list before the menu closes.
										if (cfg.index == 3022) {
											owner.game.worship.currentItem = (TimedEffect)owner.game.worship.items.get(0);
										}
										owner.userFlags = 1;
										owner.hideMenu();
										break;
									}
								}
							}
						} else {
							owner.userFlags = 1;
							owner.hideMenu();
						}
						break;
					}
					case 2: {
						// Choice 2 upgrades the selected building once confirmMove accepts the
						// touch point.
						UnitAction selected = owner.selector.selected;
						if (selected != null) {
							UnitAction valid = owner.confirmMove(owner.touchX, owner.touchY);
							if (valid != null) {
								owner.game.playerStats.playSound(2);
								PetItem pet = (PetItem)valid.data;
								int inf = owner.grid.countInfluence(pet, owner.touchX, owner.touchY);
								pet.setState(inf);
								int now = owner.game.mapHolder2.currentTime();
								pet.changed = false;
								// The stage is read before any change, and the new ripe time uses
								// the timer of the next stage: stage 2 at time 1000 with
								// getStageFor(3) of 300 ripens at 1300.
								int warehouseLevel = pet.getStage();
								pet.ripeTime = now + pet.getStageFor(warehouseLevel + 1);
								owner.userFlags = 1;
								valid.param = pet.x;
								valid.extra = pet.y;
								valid.sprite.setPosition(valid.sprite.cellX, valid.sprite.cellZ, 0);
								valid.decideNext();
								valid.data.enabled = true;
								// The cost of the current stage is negated before addCoins, so the
								// coin balance drops by that amount.
								int cost = pet.getCropCost(warehouseLevel);
								int refund = 0 - cost;
								owner.game.addCoins(refund);
								ManorApi removeApi = owner.game.stateMachine.buildingHandler;
								int removeX = owner.touchX;
								int removeY = owner.touchY;
								GameState removeState = GameState.getInstance();
								Text removeMethod = new Text("manorcp");
								Text removeLayer = new Text("layout");
								Text removeOp = new Text("uplevel");
								ConfigNode removePayload = new ConfigNode();
								Text removeKey2 = new Text();
								removeKey2.setValue("id");
								removePayload.put(removeKey2, pet.objectId);
								removeKey2.setValue("opdate");
								removePayload.put(removeKey2, removeState.mapHolder2.currentTime());
								Text removeComma = new Text();
								removeComma.setValue(",");
								removeKey2.setValue("coordinate");
								Text removeCoord = Text.fromInt(removeX).concatText(removeComma).concatText(Text.fromInt(removeY));
								removePayload.put(removeKey2, removeCoord);
								removeKey2.setValue("landid");
								removePayload.put(removeKey2, 11);
								removeKey2.setValue("totalInfluRatio");
								removePayload.put(removeKey2, inf);
								// Request code 1087 marks the upgrade call; totalInfluRatio here
								// is the recounted influence, not getProgress as in a move.
								removeState.stateMachine.sendRequest(removeState.stateMachine.apiHost, removeMethod, removeLayer, removeOp, 1087, removePayload, true, true, false, null);
								// After the request, entries are dropped and the pending nextState
								// becomes the current state before the selection is cleared.
								valid.entries = null;
								valid.state = valid.nextState;
								owner.clearSelection();
								owner.hideMenu();
							}
						}
						break;
					}
					case 3: {
						UnitAction selected = owner.selector.selected;
						// Choice 3 returns the selection to its spot and closes the menu.
						selected = owner.moveBuilding(selected);
						owner.hideMenu();
						break;
					}
					case 4: {
						// Choice 4 closes the menu without moving anything back.
						owner.userFlags = 1;
						owner.clearSelection();
						owner.hideMenu();
						break;
					}
					case 5: {
						// Choice 5 clears the pet item's shifted flag, marks it changed, then
						// returns it to its spot.
						owner.game.playerStats.playSound(2);
						UnitAction selected = owner.selector.selected;
						PetItem pet = (PetItem)selected.data;
						pet.shifted = false;
						pet.changed = true;
						selected = owner.moveBuilding(selected);
						owner.hideMenu();
						break;
					}
					case 6: {
						UnitAction selected = owner.getSelectableAt(owner.touchX, owner.touchY);
						MapObject obj = selected.data;
						// Choice 6 checks getFarmPoints against the required level, then slot 3
						// against sellPrice; only the coin shortage plays sound 13.
						if (state.getFarmPoints() < obj.config.requiredLevel) {
							Text msg = new Text("主角等级不足。");
							MenuPanel menu = new MenuPanel();
							int flags = 1;
							menu.openAt(msg, flags, null);
						} else if (owner.game.player.resources.getValue(3) < obj.config.sellPrice) {
							owner.game.playerStats.playSound(13);
							Text msg = new Text("金币不足。");
							MenuPanel menu = new MenuPanel();
							int flags = 1;
							menu.openAt(msg, flags, null);
						} else {
							selected.nextState = 2;
						}
						break;
					}
					case 7: {
						UnitAction selected = owner.selector.selected;
						if (selected != null) {
							// Choice 7 asks to dismantle. A null from getTarget opens a confirm
							// dialog whose buttons run kind 1 (dismantle) and kind 2 (put back);
							// any other text is shown as the reason and the building returns to
							// its spot.
							Text cond = selected.getTarget();
							if (cond == null) {
								Text title = state.textTable.texts.title;
								Text body = state.textTable.texts.body;

								CityAction confirm = new CityAction();
								confirm.configure(owner, 1);
								CityAction cancel = new CityAction();
								cancel.configure(owner, 2);
								DialogBox box = new DialogBox();
								box.open(title, body, 0, confirm, cancel);
							} else {
								MenuPanel menu = new MenuPanel();
								menu.openAt(cond, 1, null);
								selected = owner.moveBuilding(selected);
								owner.hideMenu();
							}
						}
						break;
					}
					case 8: {
						// Choice 8 only sets userFlags 12.
						owner.userFlags = 12;
						break;
					}
					case 9: {
						UnitAction selected = owner.getSelectableAt(owner.touchX, owner.touchY);
						// Choice 9 hands the object under the touch point to harvestBuilding.
						owner.harvestBuilding(selected);
						break;
					}
					case 10: {
						UnitAction selected = owner.getSelectableAt(owner.touchX, owner.touchY);
						MapObject obj = selected.data;
						int now = owner.game.mapHolder2.currentTime();
						// Choice 10 offers a speed-up only while the ripe time lies ahead; the
						// shown price is getBuildCost of the remaining time, put in place of the $
						// in the message. Kind 15 recomputes both when confirmed, so the charge
						// matches the time left at that moment.
						int remaining = obj.ripeTime - now;
						if (remaining > 0) {
							CityAction speedUp = new CityAction();
							speedUp.configure(owner, 15);
							Text title = new Text("加速");
							Text body = new Text("立即完成需要消耗`c0000ff$`C颗钻石。");
							int price = state.bookData.costTable.getBuildCost(remaining);
							Text priceText = Text.fromInt(price);
							Text result = body.replaceAll(new Text("$"), priceText);
							DialogBox box = new DialogBox();
							box.open(title, result, 0, speedUp, null);
						}
						break;
					}
					case 11: {
						// Choice 11 opens the crop panel only in mode 0; its result returns
						// through a kind-5 handler.
						if (owner.mode == 0) {
							ManorScene scene = owner;
							CityAction onResult = new CityAction();
							onResult.configure(scene, 5);
							VillageScene village = (VillageScene)scene.parent.parent.parent.findChild(scene.game.menuView, false);
							Rect2 rect = new Rect2();
							rect.x = 1;
							// The target rectangle starts just below the village anchor and runs
							// from x 1 to one pixel before the anchor's x.
							rect.y = village.anchorRect.y + village.anchorRect.height;
							rect.width = village.anchorRect.x - 2;
							rect.height = 0;
							CropScene crop = new CropScene();
							int x = rect.x;
							int y = rect.y;
							int w = rect.width;
							crop.timer = null;
							crop.observer = onResult;
							crop.game.farmNpcs.refreshUnlocks();
							crop.context.load(23, -1);
							crop.village = crop.context.createView(23);
							crop.village.frameIndex = 0;
							crop.village.refreshSize();
							crop.screenHeight = crop.village.height;
							// The panel's bottom sits on that line: with rect.y 300 and a height
							// of 120, posY is 180.
							crop.posY = y - crop.screenHeight;
							crop.viewport = crop.village.boundsFor(9);
							Rect2 slot = crop.village.boundsFor(20);
							CropListener listener = new CropListener();
							listener.setup(crop, 0);
							ObjectList names = new ObjectList();
							names.add(new Text("种子"));
							ListDialog dialog = new ListDialog();
							dialog.load();
							crop.cropMenu = new PlainList();
							PlainList.setup(crop.cropMenu, true, names, dialog, listener);
							crop.cropMenu.itemGap = 1;
							crop.cropMenu.scrollbarWidth = 0;
							crop.cropMenu.posX = slot.x;
							crop.cropMenu.posY = slot.y;
							crop.cropMenu.screenHeight = slot.height;
							crop.cropMenu.offset = 0;
							crop.cropMenu.selectedIndex = 0;
							Scene.addSprite(crop, crop.cropMenu, null);
							crop.game.farmNpcs.refreshUnlocks();
							crop.selectedCrop = null;
							if (crop.pendingCrop != null) {
								Scene.removeSprite(crop, crop.pendingCrop, null);
								crop.pendingCrop.update();
								crop.pendingCrop = null;
							}
							crop.selectCrop();
							// The selected index is kept across syncItems and resizeToContent and
							// restored afterwards.
							int prevSelected = crop.cropMenu.selectedIndex;
							crop.cropMenu.syncItems();
							crop.cropMenu.resizeToContent();
							crop.maxTime = crop.cropMenu.screenWidth;
							crop.cropMenu.setSelectedIndex(prevSelected);
							ResizeAnimation resizeAnim = new ResizeAnimation();
							// The resize animation moves the panel from y equal to
							// Screen.getTileSize to posY with width and height unchanged.
							ResizeAnimation.start(resizeAnim, crop, false, 6, x, Screen.getTileSize(), w, crop.screenHeight, x, crop.posY, w, crop.screenHeight);
							crop.dragging = true;
							Scene.addSprite(crop.game.mapState, crop, resizeAnim);
						}
						break;
					}
					case 12: {
						// Choice 12 repeats the last build by looking up the id buildStructure
						// stored in coinCount.
						buildStructure(state.farmBuildings.findById(state.coinCount));
						break;
					}
					case 13: {
						// Choice 13 opens the pet manor screen for the building under the touch
						// point; its primary button runs kind 11 and its secondary kind 8.
						UnitAction selected = owner.getSelectableAt(owner.touchX, owner.touchY);
						CityAction btn1 = new CityAction();
						btn1.configure(owner, 11);
						CityAction btn2 = new CityAction();
						btn2.configure(owner, 8);
						PetManorScreen screen = new PetManorScreen();
						screen.uiController = selected;
						screen.settlement = (PetItem)selected.data;
						screen.primaryAction = btn1;
						screen.secondaryAction = btn2;
						screen.session.load(41, -1);
						screen.mapLayer = screen.session.createView(41);
						screen.mapLayer.refreshSize();
						screen.infoPanel = (GameLayer)screen.mapLayer.nodeAt(10);
						screen.levelText = screen.infoPanel.text;
						screen.currentLevel = screen.game.pets.bag.calcBonus(screen.settlement, screen.settlement.livePets);
						screen.updateLevelDisplay(screen.currentLevel);
						int xPos = (screen.screenWidth - screen.mapLayer.width) / 2;
						int yPos = (screen.screenHeight - screen.mapLayer.height) / 2;
						// The panel is centred but kept at least 28 from the top: a 280-high layer
						// on a 320-high screen gives 20, raised to 28.
						int topPos = yPos < 28 ? 28 : yPos;
						screen.petSprite = (app.layout.Sprite)screen.mapLayer.nodeAt(2);
						screen.petSprite.image = app.sprite.Sprite.create(selected.sprite.model);
						screen.petSprite.visible = false;
						screen.view = screen.mapLayer.boundsFor(2);
						ObjectList slotItems = new ObjectList();
						slotItems.setSize(4);
						// Four slots are built. A slot below getCropYield of the current stage is
						// unlocked and holds the live pet at that index if the bag still has it;
						// slots at or past that count are locked. Example: a yield of 2 with one
						// live pet gives pet, empty, locked, locked.
						for (int slotIndex = 0; slotIndex < 4; slotIndex++) {
							int stage = screen.settlement.getStage();
							if (slotIndex < screen.settlement.getCropYield(stage)) {
								if (slotIndex < screen.settlement.livePets.size()) {
									int petId = screen.settlement.livePets.get(slotIndex);
									Pet pet = screen.game.pets.bag.getPet(petId);
									if (pet != null) {
										PetSlot slot = new PetSlot();
										slot.pet = pet;
										slot.pet.clearCooldown();
										slot.locked = false;
										slotItems.setAt(slotIndex, slot);
									} else {
										PetSlot slot = new PetSlot();
										slot.pet = null;
										slot.locked = false;
										slotItems.setAt(slotIndex, slot);
									}
								} else {
									PetSlot slot = new PetSlot();
									slot.pet = null;
									slot.locked = false;
									slotItems.setAt(slotIndex, slot);
								}
							} else {
								// slot not unlocked at this stage
								PetSlot slot = new PetSlot();
								slot.pet = null;
								slot.locked = true;
								slotItems.setAt(slotIndex, slot);
							}
						}
						PetActionHandler handler1 = new PetActionHandler();
						handler1.init(screen, 1);
						PetActionHandler handler2 = new PetActionHandler();
						handler2.init(screen, 7);
						PetScreen petScreen = new PetScreen();
						petScreen.session = petScreen.game.buildRenderInfo();
						petScreen.session.load(41, -1);
						petScreen.init(petScreen.session.createView(41), handler2);
						screen.petPanel = new ScrollGridView();
						ScrollGridView.setUp(screen.petPanel, false, slotItems, petScreen, handler1);
						screen.petPanel.spacingH = 22;
						screen.petPanel.spacingV = 6;
						screen.petPanel.scrollOffset = 0;
						Rect2 panelRect = screen.mapLayer.boundsFor(6);
						Sprite.setBounds(screen.petPanel, panelRect.x, panelRect.y, panelRect.width, panelRect.height);
						Scene.addSprite(screen, screen.petPanel, null);
						((ButtonView)screen.mapLayer.nodeAt(3)).text = screen.game.npcNameData.getName(screen.settlement.config.index);
						((ButtonView)screen.mapLayer.nodeAt(13)).text = screen.game.npcNameData.getName(screen.settlement.config.cost);
						// A non-negative cost picks tier icon column cost minus 101, so 103 shows
						// column 2.
						if (screen.settlement.config.cost >= 0) {
							app.layout.Sprite tierIcon = (app.layout.Sprite)screen.mapLayer.nodeAt(8);
							int costTier = screen.settlement.config.cost - 101;
							tierIcon.image.setColumn(costTier);
						}
						int status = screen.settlement.checkStatus();
						Text baseText;
						// State 11 shows the working text, a checkStatus of -1 the idle text,
						// anything else the rest text; node 4 is hidden in the first two cases.
						if (selected.state == 11) {
							baseText = screen.game.textTable.buildStates.workingText;
							screen.mapLayer.nodeAt(4).visible = false;
						} else if (status == -1) {
							baseText = screen.game.textTable.buildStates.idleText;
							screen.mapLayer.nodeAt(4).visible = false;
						} else {
							baseText = screen.game.textTable.buildStates.restText;
						}
						ButtonView levelView = (ButtonView)screen.mapLayer.nodeAt(7);
						int stage = screen.settlement.getStage();
						Text stageText = Text.fromInt(stage);
						levelView.text = levelView.text.replaceAll(screen.game.tokenDollar0, stageText);
						// Detail placeholders: $0 is the crop yield, $1 the grow time, $2 the id
						// of the stage config at stage minus one clamped to 0 (0 when none
						// exists), and $3 the crop cost, all for the current stage.
						GameLayer detailView = (GameLayer)screen.mapLayer.nodeAt(5);
						Text replacement = Text.fromInt(screen.settlement.getCropYield(stage));
						Text detail = baseText.replaceAll(screen.game.tokenDollar0, replacement);
						replacement = Text.fromInt(screen.settlement.getGrowTime(stage));
						detail = detail.replaceAll(screen.game.tokenDollar1, replacement);
						PetItem obj = screen.settlement;
						int stageIdx = Arrays.max(0, stage - 1);
						TileConfig stageConfig = obj.config.getStageAt(stageIdx);
						replacement = Text.fromInt(stageConfig == null ? 0 : stageConfig.id);
						detail = detail.replaceAll(screen.game.tokenDollar2, replacement);
						replacement = Text.fromInt(screen.settlement.getCropCost(stage));
						detailView.text = detail.replaceAll(screen.game.tokenDollar3, replacement);
						MoveAnimation animation = new MoveAnimation();
						MoveAnimation.start(animation, screen, false, 6, 0, 255);
						// startDrag receives the animation together with the clamped centre
						// position and the layer size.
						Sprite.startDrag(screen, animation, xPos, topPos, screen.mapLayer.width, screen.mapLayer.height);
						break;
					}
					case 14: {
						// Choices 14 to 34 open feature screens; 15, 23, 25 and 33 go through
						// saveBase.createScene with their own scene ids.
						PetFusionScreen fusion = new PetFusionScreen();
						fusion.open((Pet)null, (app.sprite.Sprite)null);
						break;
					}
					case 15: {
						GameState.getInstance().saveBase.createScene(5, 1, false);
						break;
					}
					case 16: {
						BattleScreen battle = new BattleScreen();
						battle.enter();
						break;
					}
					case 17: {
						ArenaScreen athletics = new ArenaScreen();
						athletics.init();
						break;
					}
					case 18: {
						GemScreen gemSys = new GemScreen();
						gemSys.enterHero((Pet) null);
						break;
					}
					case 19: {
						MeditationScreen meditation = new MeditationScreen();
						meditation.setupScene();
						break;
					}
					case 20: {
						HuntScene hunt = new HuntScene();
						hunt.initScene();
						break;
					}
					case 21: {
						CityAction onResult = new CityAction();
						onResult.configure(owner, 16);
						TradePanel trade = new TradePanel();
						trade.initScreen(onResult);
						break;
					}
					case 22: {
						VillageScreen duel = new VillageScreen();
						duel.setupScreen();
						break;
					}
					case 23: {
						state.saveBase.createScene(6, 1, false);
						break;
					}
					case 24: {
						if (owner.mode == 0) {
							VillageWorshipScene worship = new VillageWorshipScene();
							worship.initialize();
						} else {
							WorshipScreen worship = new WorshipScreen();
							worship.setUpWorshipPage();
						}
						break;
					}
					case 25: {
						state.saveBase.createScene(8, 1, false);
						break;
					}
					case 26: {
						FightScene fight = new FightScene();
						fight.startFight();
						break;
					}
					case 27: {
						PetInheritScene doves = new PetInheritScene();
						doves.listener = null;
						doves.ui.load(93, -1);
						doves.layout = doves.ui.createView(93);
						doves.layout.refreshSize();
						doves.costText = ((ButtonView)doves.layout.nodeAt(46)).text;
						doves.hpLabel = ((GameLayer)doves.layout.nodeAt(39)).text;
						doves.atkLabel = ((GameLayer)doves.layout.nodeAt(40)).text;
						doves.defLabel = ((GameLayer)doves.layout.nodeAt(41)).text;
						// Centred like the pet manor screen with the top clamped to 28; the
						// offsets are stored as short.
						int dx = (doves.screenWidth - doves.layout.width) / 2;
						int dy = (doves.screenHeight - doves.layout.height) / 2;
						if (dy < 28) {
							dy = 28;
						}
						doves.layout.offsetX = (short)dx;
						doves.layout.offsetY = (short)dy;
						MoveAnimation moveAnim = new MoveAnimation();
						MoveAnimation.start(moveAnim, doves, false, 6, 0, 255);
						Sprite.startDrag(doves, moveAnim, dx, dy, doves.layout.width, doves.layout.height);
						break;
					}
					case 28: {
						MagicScene bidding = new MagicScene();
						bidding.initLayout();
						break;
					}
					case 29: {
						ForgeScene smithing = new ForgeScene();
						smithing.open();
						break;
					}
					case 30: {
						LifeSkillPage crafting = new LifeSkillPage();
						crafting.window = null;
						crafting.session.load(118, -1);
						crafting.view = crafting.session.createView(118);
						crafting.view.refreshSize();
						crafting.label = (ButtonView)crafting.view.nodeAt(9);
						crafting.text = crafting.label.text;
						Rect2 gridRect = crafting.view.boundsFor(3);
						// The recipe grid shows the whole skill index list and is set up without
						// an action handler.
						ObjectList recipes = crafting.game.lifeSkills.skillIndex.items;
						LifeSkillView renderer2 = new LifeSkillView();
						renderer2.session = renderer2.game.buildRenderInfo();
						renderer2.session.load(118, -1);
						renderer2.bindCursor(renderer2.session.createView(118));
						ScrollGridView grid = new ScrollGridView();
						ScrollGridView.setUp(grid, false, recipes, renderer2, null);
						grid.spacingH = 12;
						grid.spacingV = 4;
						Sprite.setBounds(grid, gridRect.x, gridRect.y, gridRect.width, gridRect.height);
						Scene.addSprite(crafting, grid, null);
						// Same centring and 28 top clamp as the other panels.
						int cx = (crafting.screenWidth - crafting.view.width) / 2;
						int cy = (crafting.screenHeight - crafting.view.height) / 2;
						if (cy < 28) {
							cy = 28;
						}
						crafting.view.offsetX = (short)cx;
						crafting.view.offsetY = (short)cy;
						MoveAnimation craftAnim = new MoveAnimation();
						MoveAnimation.start(craftAnim, crafting, false, 6, 0, 255);
						Sprite.startDrag(crafting, craftAnim, cx, cy, crafting.view.width, crafting.view.height);
						break;
					}
					case 31: {
						BreedIsland share = new BreedIsland();
						share.openBreedIsland();
						break;
					}
					case 32: {
						// Choice 32 leaves the treasure menu to the scene's showTreasureMenu.
						owner.showTreasureMenu();
						break;
					}
					case 33: {
						state.saveBase.createScene(12, 1, false);
						break;
					}
					case 34: {
						BattleScene world = new BattleScene();
						world.setupBattle();
						break;
					}
				}
				// Runs after every menu choice, because no branch of the inner switch returns
				// early.
				app.platform.GameState.reset();
				break;
			}
			case 11: {
				// Kind 11, the pet manor screen's primary button, advances the UnitAction passed
				// as the event.
				UnitAction action = (UnitAction)event;
				action.decideNext();
				break;
			}
			case 13: {
				// Kind 13 marks the scene ready and drops any build menu reference.
				owner.ready = true;
				if (owner.buildMenu != null) {
					owner.buildMenu = null;
				}
				break;
			}
			case 14: {
				// Kind 14 cancels a pending action. Unless userData is 6 the selected building
				// returns to its spot, a crop first having its shifted flag cleared; selection,
				// menu and userFlags are reset in every case.
				UnitAction selected = owner.selector.selected;
				if (selected != null) {
					switch (owner.userData) {
						case 6:
							break;
						default:
							if (MapObject.isCrop(selected.data)) {
								((PetItem)selected.data).shifted = false;
							}
							owner.moveBuilding(selected);
					}
				}
				owner.clearSelection();
				owner.hideMenu();
				owner.userFlags = 1;
				break;
			}
			case 15: {
				UnitAction selected = owner.getSelectableAt(owner.touchX, owner.touchY);
				// Kind 15 is the speed-up confirmation. The remaining time and its price are
				// recomputed, and if the ripe time has passed meanwhile nothing is charged.
				int now = owner.game.mapHolder2.currentTime();
				int remaining = selected.data.ripeTime - now;
				if (remaining > 0) {
					int cost = owner.game.bookData.costTable.getBuildCost(remaining);
					if (owner.game.player.resources.getValue(0) >= cost) {
						// Completion sets ripeTime to now, and the price is taken from farm
						// points, the balance the check above reads from resource slot 0.
						selected.data.ripeTime = now;
						owner.game.addFarmPoints(0 - cost);
						ManorApi api = owner.game.stateMachine.buildingHandler;
						MapObject obj = selected.data;
						GameState state = GameState.getInstance();
						Text method = new Text("manorcp");
						Text layer = new Text("layout");
						Text op = new Text("acceleration");
						ConfigNode influence = new ConfigNode();
						Text left = new Text();
						left.setValue("remainingtime");
						influence.put(left, remaining);
						left.setValue("id");
						influence.put(left, obj.objectId);
						left.setValue("bType");
						influence.put(left, obj.config.kind + 1);
						// Request code 1089 carries the skipped remaining time, the id and bType.
						state.stateMachine.sendRequest(state.stateMachine.apiHost, method, layer, op, 1089, influence, true, true, false, null);
					} else {
						owner.game.playerStats.playSound(13);
						Text msg = owner.game.textTable.texts.gemShortage;
						MenuPanel menu = new MenuPanel();
						int flags = 1;
						menu.openAt(msg, flags, null);
					}
				}
				break;
			}
			case 16: {
				// Kind 16 handles the trade panel's result; both values act on the building with
				// id 3008 and return straight away.
				IntHolder dispatch = (IntHolder)event;
				switch (dispatch.value) {
					case 1: {
						UnitAction selected = owner.getBuildingById(3008);
						// Value 1 switches task 8 off, loads a sprite for the trade level base at
						// the building's origin and adds an IdleBehavior overlay holding it.
						UnitAction.setTaskActive(selected, 8, false);
						int sceneId = owner.game.tradeData.levelBase;
						app.sprite.Sprite spawnSprite = owner.game.serverLogic.getPak(sceneId, null);
						spawnSprite.setPosition(selected.originX, selected.originY, 20);
						IdleBehavior idle = new IdleBehavior();
						ManorScene idleScene = owner;
						idle.type = 0;
						idle.game = GameState.getInstance();
						idle.scene = idleScene;
						idle.sprite = spawnSprite;
						owner.overlays.add(idle);
						selected.decideNext();
						return;
					}
					case 2: {
						UnitAction selected = owner.getBuildingById(3008);
						// Value 2 switches task 8 back on without adding an overlay.
						UnitAction.setTaskActive(selected, 8, true);
						selected.decideNext();
						return;
					}
				}
				break;
			}
			case 17: {
				TreasureManager treasureData = owner.game.treasureData;
				// Kind 17 clears the saved treasure code through the static TreasureManager call.
				TreasureManager.clearSavedCode();
				break;
			}
		}
	}

	/**
	 * Configure this handler with a target scene and action code.
	 */
	public final void configure(ManorScene scene, int actionCode) {
		// Every handler created inside detach calls this right after construction, so owner and
		// kind are set before any dialog or screen can invoke it.
		this.owner = scene;
		this.kind = actionCode;
	}

}
