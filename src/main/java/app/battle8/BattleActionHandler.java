/*
 * Runs one step of the map mode, chosen by a numeric action code. detach switches on the code, and
 * many branches hand a new handler carrying a follow-up code to an effect, list or battle, so
 * steps chain: 10 then 11, 39 then 7, 44 then 45, and a battle from 6, 13 or 14 then 15, 16 or 17.
 * The branches read and write the current map of the shared GameState singleton, mostly the cell
 * the player stands on and its buff cache. playSkillEffect builds and starts a battle, and getView
 * finds the screen the branches draw on.
 */
package app.battle8;

import app.platform.Rect2;
import app.platform.Text;

import app.battle8.effect.BufferIconEffect;
import app.battle8.effect.FadeEffect;
import app.battle8.effect.MoveEffect;
import app.battle8.effect.ReviveEffect;
import fight.FightResultScene;
import app.base.BaseState;
import app.dialog.MenuPanel;
import app.dialog.ScrollableList;
import app.battle2.BattleUtil;
import app.battle2.PathResult;
import game.stage.DungeonStage;
import game.stage.MapInfo;
import game.stage.Reward;
import app.battle6.RoomLoot;
import app.battle2.path.PathNode;
import app.tip.TipPopup;
import app.GameState;
import app.map3.GameSave;
import app.map.board.RewardValue;
import app.map.board.StageMap;
import app.map.treasure.AreaSkill;
import app.map.treasure.AreaTask;
import app.map.treasure.DialogueTask;
import app.map.treasure.ComboSkill;
import app.map.treasure.QianxiBuffSkill;
import app.map.treasure.Skill;
import lib.store.Storage;
import app.platform.Screen;
import app.platform.AppUtil;
import app.platform.ObjectList;
import app.platform.Position;
import app.village12.ExpendSender;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * A one-shot callback: each instance carries a single action code, which its creator sets before
 * handing the instance on.
 */
public final class BattleActionHandler extends FinishHandler {
    /**
     * Selects the branch in detach. Codes 8 and 18 to 34 do nothing, and codes without a case are
     * logged and ignored.
     */
    public int action;

    @Override
    public final void detach(BaseState arg) {
        BattleActionHandler handler = this;
        BaseState base = arg;
        // The loop body runs once and returns. Only action 7 repeats it, swapping in a handler
        // with action 8 and a null argument, which then falls into the empty branch.
        do {
            GameState main = GameState.getInstance();
            switch (handler.action) {
                // Ends the visit to the player's cell. Any open popup closes, the cell is used if
                // it is ready, and a cooldown is added whether or not it was used.
                case 2: {
                    EditorScreen screen = getView();
                    if (screen.hasPopup()) {
                        screen.closePopup();
                    }
                    if (main.magicSpaceData.currentMap.playerPosition.cell.isReady()) {
                        main.magicSpaceData.currentMap.playerPosition.cell.use();
                    }
                    Skill.addCooldown(main.magicSpaceData.currentMap.playerPosition.cell);
                    break;
                }
                case 3:
                    if (main.magicSpaceData.currentMap.playerPosition.cell.isReady()) {
                        main.magicSpaceData.currentMap.playerPosition.cell.use();
                    }
                    Skill.addCooldown(main.magicSpaceData.currentMap.playerPosition.cell);
                    // Unlike action 2, the argument is passed on. If it is itself a finish
                    // handler, its detach runs with null after this cell's cooldown is set.
                    if (base instanceof FinishHandler) ((FinishHandler) base).detach(null);
                    break;
                // Actions 6, 13 and 14 start battles of kinds 9, 10 and 11, whose results come
                // back as actions 15, 16 and 17.
                case 6:
                    playSkillEffect(9);
                    break;
                case 7:
                    // Run the follow-up action in place
                    handler = new BattleActionHandler();
                    handler.action = 8;
                    base = null;
                    continue;
                case 8:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                    break;
                // Animates the pending reward flying from the player to its slot in the buff bar,
                // then leaves action 11 to store it. The pending reward is the map's rewards
                // field, which must be set.
                case 10: {
                    EditorScreen screen10 = getView();
                    BattleActionHandler next = new BattleActionHandler();
                    next.action = 11;
                    RewardValue pending = main.magicSpaceData.currentMap.rewards;
                    Position position3 = new Position();
                    int buffCount = screen10.mapView.game.magicSpaceData.currentMap.cellCache.items.size();
                    int slot = 0;
                    // slot is the index of the first cached buff with the same type, or the cache
                    // size when none matches, which is the place an appended buff takes.
                    for (int idx = 0; idx < buffCount && ((RewardValue) screen10.mapView.game.magicSpaceData.currentMap.cellCache.get(idx)).rewardType != pending.rewardType; idx++) {
                        slot++;
                    }
                    Rect2 rect3 = screen10.rootView.boundsFor(2);
                    position3.y = rect3.y + rect3.height / 2;
                    // Slots are square, one bar height wide. With bar x 100, height 40 and slot 2,
                    // left is 180 and the icon centre x is 200; the centre y is the bar y plus 20.
                    int left = rect3.x + slot * rect3.height;
                    position3.x = rect3.height / 2 + left;
                    int x = screen10.mapView.toScreenX(main.magicSpaceData.currentMap.playerPosition.x);
                    int y = screen10.mapView.toScreenY(main.magicSpaceData.currentMap.playerPosition.y);
                    BufferIconEffect effect4 = new BufferIconEffect();
                    int buffId = main.magicSpaceData.currentMap.rewards.rewardType;
                    int targetX = position3.x;
                    int targetY = position3.y;
                    effect4.callback = next;
                    effect4.delay = 0;
                    effect4.buffId = buffId;
                    effect4.fromX = x;
                    effect4.fromY = y;
                    effect4.toX = targetX;
                    effect4.toY = targetY;
                    GameState main2 = GameState.getInstance();
                    // The effect keeps the screen found the same way getView finds it.
                    effect4.screen = (EditorScreen) Scene.findSprite(main2.saveBase, main2.subScreenMagicJower, false);
                    Text text6 = new Text("tmeffect_bufficon");
                    effect4.icon = main2.serverLogic.getPak(text6, null);
                    // The effect runs 15 frames from frame 0. Because next is its callback, action
                    // 11 is left to the effect rather than run here.
                    effect4.duration = 15;
                    effect4.frame = 0;
                    effect4.start();
                    Sprite.addPending(screen10, effect4);
                    break;
                }
                case 11: {
                    EditorScreen screen9 = getView();
                    StageMap map = main.magicSpaceData.currentMap;
                    // Searches the cache from its end for a buff of the pending type. A match
                    // takes the pending amount; otherwise the pending value itself is appended
                    // with its type number as key, the key that playSkillEffect looks up for type
                    // 2.
                    int idx = map.cellCache.items.size() - 1;
                    while (true) {
                        if (idx < 0) {
                            Text text4 = Text.fromInt(map.rewards.rewardType);
                            map.cellCache.add(map.rewards, text4);
                            break;
                        }
                        RewardValue entry = (RewardValue) map.cellCache.get(idx);
                        if (entry.rewardType == map.rewards.rewardType) {
                            RewardValue pending = map.rewards;
                            entry.rewardType = pending.rewardType;
                            entry.rewardAmount = pending.rewardAmount;
                            break;
                        }
                        idx--;
                    }
                    // The bar is rebuilt rather than updated: the old list sprite is removed
                    // first, so two lists are not stacked.
                    if (screen9.buffList != null) {
                        Scene.removeSprite(screen9, screen9.buffList, null);
                        screen9.buffList = null;
                    }
                    BattleActionHandler next = new BattleActionHandler();
                    next.action = 41;
                    Rect2 rect2 = screen9.rootView.boundsFor(2);
                    BuffCell cell = new BuffCell();
                    cell.loader = cell.game.buildRenderInfo();
                    cell.loader.load(0x75, -1);
                    cell.setView(cell.loader.createView(0x75));
                    screen9.buffList = new ScrollableList();
                    // Rows come straight from the cache items, using a prototype cell built from
                    // layout 0x75, and next (action 41) runs when a row is picked.
                    ScrollableList.setup(screen9.buffList, true, screen9.mapView.game.magicSpaceData.currentMap.cellCache.items, cell, next);
                    screen9.buffList.itemGap = 0;
                    screen9.buffList.scrollOffset = 0;
                    Sprite.setBounds(screen9.buffList, rect2.x, rect2.y, rect2.width, rect2.height);
                    Scene.addSprite(screen9, screen9.buffList, null);
                    // The pending reward is cleared last, so action 10 cannot run again for it;
                    // both 10 and 11 need it to be non-null.
                    main.magicSpaceData.currentMap.rewards = null;
                    break;
                }
                case 13:
                    playSkillEffect(10);
                    break;
                case 14:
                    playSkillEffect(11);
                    break;
                case 15: {
                    // Actions 15 to 17 receive a battle result. The player still stands on the cell
                    // that started the battle. The type check guards the cast.
                    FightResultScene scene2 = (FightResultScene) base;
                    Skill skill6 = main.magicSpaceData.currentMap.playerPosition.cell;
                    if (skill6.type == 9) {
                        ((ComboSkill) skill6).locked = true;
                    }
                    // The result scene is kept on the map as its listener; actions 16 and 17 do
                    // the same for their cell kinds.
                    main.magicSpaceData.currentMap.listener = scene2;
                    break;
                }
                case 16: {
                    FightResultScene scene4 = (FightResultScene) base;
                    Skill skill11 = main.magicSpaceData.currentMap.playerPosition.cell;
                    if (skill11.type == 10) {
                        ((AreaTask) skill11).enabled = true;
                    }
                    main.magicSpaceData.currentMap.listener = scene4;
                    break;
                }
                case 17: {
                    FightResultScene scene = (FightResultScene) base;
                    Skill skill4 = main.magicSpaceData.currentMap.playerPosition.cell;
                    if (skill4.type == 11) {
                        ((AreaSkill) skill4).locked = true;
                    }
                    main.magicSpaceData.currentMap.listener = scene;
                    break;
                }
                // Saving comes before the scene switch, so the stored data holds the map as it was
                // when this action ran.
                case 35: {
                    GameSave party = main.magicSpaceData;
                    Storage.write(GameState.getInstance().magicSpaceData);
                    main.saveBase.createScene(4, 1, true);
                    break;
                }
                case 36: {
                    EditorScreen screen = getView();
                    // Centres the map on the player. With a half value of 7 and player x 10, the x
                    // offset is -3; y uses half of getTileSize the same way.
                    int offsetX = (Screen.getCellCount() / 2) - main.magicSpaceData.currentMap.playerPosition.x;
                    int offsetY = (Screen.getTileSize() / 2) - main.magicSpaceData.currentMap.playerPosition.y;
                    screen.mapView.setOffset(offsetX, offsetY);
                    break;
                }
                // The cell of kind 9, 10 or 11 is marked as in case 15, 16 or 17. Then a
                // ReviveEffect plays at the screen centre with action 7 as its callback, and one
                // item 0x25b is consumed.
                case 39: {
                    EditorScreen screen7 = getView();
                    Skill fallen = main.magicSpaceData.currentMap.playerPosition.cell;
                    if (fallen.type == 9) {
                        ((ComboSkill) fallen).locked = true;
                    } else if (fallen.type == 10) {
                        ((AreaTask) fallen).enabled = true;
                    } else if (fallen.type == 11) {
                        ((AreaSkill) fallen).locked = true;
                    }
                    BattleActionHandler next = new BattleActionHandler();
                    next.action = 7;
                    ReviveEffect effect3 = new ReviveEffect();
                    int centerX = Screen.getCellCount() / 2;
                    int centerY = Screen.getTileSize() / 2;
                    Text text2 = new Text("tmeffect_fuhuo");
                    effect3.init(next, main.serverLogic.getPak(text2, null), centerX, centerY, 0x38);
                    Sprite.addPending(screen7, effect3);
                    main.magicSpaceData.gridLoader.consumeItem(0x25b);
                    break;
                }
                // The price comes from gridLoader.isReady, and a price equal to the diamond
                // balance is enough.
                case 40: {
                    getView();
                    int price = main.magicSpaceData.gridLoader.isReady();
                    if (price <= main.getDiamonds()) {
                        main.addDiamonds(0 - price);
                        int count = main.magicSpaceData.gridLoader.saveState();
                        // For a count of 4, the expend record text reads buyRevive:603,4.
                        Text message = new Text("buyRevive:").appendInt(603).concat(",").appendInt(count);
                        // The item is added before action 39 runs synchronously below, so action
                        // 39 has one to consume.
                        main.magicSpaceData.gridLoader.addItem(0x25b, 1, true);
                        ExpendSender sender = main.stateMachine.storeHandler;
                        ExpendSender.sendExpend(null, 0, price, message);
                        StageMap map2 = main.magicSpaceData.currentMap;
                        BattleActionHandler next = new BattleActionHandler();
                        next.action = 39;
                        next.detach(null);
                        Text message2 = new Text("所有濒死怪兽复活并恢复体力到全满");
                        new MenuPanel().openAt(message2, 1, null);
                        break;
                    }
                    // With too few diamonds, sound 13 plays and a notice opens; nothing is charged
                    // or added.
                    main.playerStats.playSound(13);
                    Text text = new Text("钻石不足。");
                    new MenuPanel().openAt(text, 1, null);
                    break;
                }
                // Handles a tap on a buff bar row. base is the picked RewardValue, and the tip is
                // placed at the selected cell's global position, offset by its height, for 90
                // timer ticks.
                case 41: {
                    RewardValue buff = (RewardValue) base;
                    EditorScreen screen11 = getView();
                    BuffCell cell2 = (BuffCell) screen11.buffList.sprites.get(screen11.buffList.selectedIndex);
                    Rect2 rect4 = new Rect2();
                    rect4.x = (short) Sprite.getGlobalX(cell2);
                    rect4.y = (short) Sprite.getGlobalY(cell2);
                    rect4.width = (short) cell2.screenWidth;
                    rect4.height = (short) cell2.screenHeight;
                    Text text7 = QianxiBuffSkill.describeBuff(buff.rewardType, buff.rewardAmount);
                    TipPopup popup2 = new TipPopup();
                    popup2.placePopup(text7, rect4.x, rect4.y, 0, rect4.height, 0x20, 200);
                    popup2.timer = 90;
                    break;
                }
                // Moves the player to the grid cell in base. The stage target is reset to -1 and
                // the player's cell is switched before a move and a fade start; action 45 follows
                // the move.
                case 44: {
                    Position position = (Position) base;
                    EditorScreen screen3 = getView();
                    screen3.game.magicSpaceData.currentMap.playerPosition.targetStage = -1;
                    screen3.game.magicSpaceData.currentMap.playerPosition.cell = screen3.game.magicSpaceData.currentMap.getCell(position.x, position.y);
                    BattleActionHandler next = new BattleActionHandler();
                    next.action = 45;
                    Position position2 = screen3.mapView.toPosition(position.x, position.y);
                    MoveEffect effect = new MoveEffect();
                    effect.start(next, screen3.mapView, screen3.mapView.layer, position2.x, position2.y);
                    Sprite.addPending(screen3, effect);
                    FadeEffect effect2 = new FadeEffect();
                    effect2.start(0, 0xff);
                    Sprite.addPending(screen3, effect2);
                    break;
                }
                // Applies the same use-and-cooldown as action 2 to the cell reached by action 44,
                // without closing popups.
                case 45: {
                    EditorScreen screen2 = getView();
                    if (screen2.game.magicSpaceData.currentMap.playerPosition.cell.isReady()) {
                        screen2.game.magicSpaceData.currentMap.playerPosition.cell.use();
                    }
                    Skill.addCooldown(screen2.game.magicSpaceData.currentMap.playerPosition.cell);
                    StageMap map3 = screen2.game.magicSpaceData.currentMap;
                    break;
                }
                // Runs the target of the dialogue task the player stands on; that cell must be a
                // DialogueTask.
                case 47: {
                    EditorScreen screen5 = getView();
                    ((DialogueTask) screen5.mapView.stageMap.playerPosition.cell).getTarget().execute();
                    break;
                }
                default:
                    AppUtil.logDebug(new Text("未识别的回调类型").appendInt(handler.action));
                    break;
            }
            return;
        } while (true);
    }

    /**
     * Starts a battle of kind 9, 10 or 11 against a stage picked from the current map's cell or
     * layout, then marks the screen busy.
     */
    private static void playSkillEffect(int type) {
        GameState state = GameState.getInstance();
        DungeonStage stage = null;
        switch (type) {
            // Kind 9 picks a random normal stage of the dungeon keyed by the layout's extraCount;
            // the index is drawn between 0 and the number of normal stages.
            case 9: {
                Text text = Text.fromInt(state.magicSpaceData.currentMap.layout.extraCount);
                MapInfo map2 = (MapInfo) state.dungeonEnemies.items.getEntry(text);
                ObjectList list = map2.normalStages.keys();
                int groupIndex = map2.normalStages.size();
                int stageIndex = state.random.nextInt(0, groupIndex);
                stage = map2.getStage(((Text) list.get(stageIndex)).toInt());
                break;
            }
            // Kind 10 uses the AreaTask's resId in that same dungeon, while kind 11 uses the
            // AreaSkill's own areaId as the dungeon key.
            case 10: {
                EditorScreen screen = getView();
                AreaTask task = (AreaTask) screen.game.magicSpaceData.currentMap.playerPosition.cell;
                Text text2 = Text.fromInt(state.magicSpaceData.currentMap.layout.extraCount);
                MapInfo map = (MapInfo) state.dungeonEnemies.items.getEntry(text2);
                Text text3 = Text.fromInt(task.resId);
                stage = map.getStage(task.resId);
                break;
            }
            case 11: {
                AreaSkill skill = (AreaSkill) getView().game.magicSpaceData.currentMap.playerPosition.cell;
                Text text4 = Text.fromInt(skill.areaId);
                MapInfo map3 = (MapInfo) state.dungeonEnemies.items.getEntry(text4);
                Text text5 = Text.fromInt(skill.resId);
                stage = map3.getStage(skill.resId);
                break;
            }
            default:
                break;
        }
        PathNode node3 = state.magicSpaceData.currentMap.mapView;
        // The team's buff list is rebuilt for each battle from the map's buff values.
        node3.buffs = new ObjectList();
        node3.buffs.addAll(state.magicSpaceData.currentMap.cellCache.items);
        PathNode node2 = PathNode.fromStage(stage);
        // The path pairs the team node, now carrying the buffs, with the enemy node built from the
        // stage.
        PathResult path = BattleUtil.findPath(node3, node2);
        Reward reward2 = stage.reward;
        // Loot is rolled on the stage's reward before the battle starts.
        new RoomLoot().roll(reward2);
        FightResultScene result = new FightResultScene();
        result.canSkip = true;
        result.battleState = path;
        result.experience = 1000;
        StageMap map5 = state.magicSpaceData.currentMap;
        int originalExp = result.experience;
        Text text6 = Text.fromInt(2);
        // Buff 2 raises the reward by its value in hundredths of a percent
        RewardValue prop = (RewardValue) map5.cellCache.getByKey(text6);
        if (prop != null) {
            // For example, amount 2500 gives 1000 + 250 = 1250. Integer division drops fractions,
            // so amount 15 gives 1001.
            result.experience = originalExp + ((originalExp * prop.rewardAmount) / 10000);
        } else {
            result.experience = originalExp;
        }
        BattleActionHandler handler = new BattleActionHandler();
        // The result handler's action is 15, 16 or 17 for kinds 9, 10 and 11, matching the cases
        // that mark the cell.
        switch (type) {
            case 9:
                handler.action = 15;
                break;
            case 10:
                handler.action = 0x10;
                break;
            case 11:
                handler.action = 0x11;
                break;
            default:
                break;
        }
        boolean needAI = result.battleState.reachable;
        BattleUtil.startBattle(result, handler);
        EditorScreen newScreen = getView();
        // The flags go on the screen looked up after startBattle returns.
        newScreen.keepState = true;
        newScreen.busy = true;
    }

    /**
     * Looks up the screen under saveBase by the subScreenMagicJower id; every branch that draws
     * uses this lookup.
     */
    private static EditorScreen getView() {
        GameState state = GameState.getInstance();
        EditorScreen screen = null;
        screen = (EditorScreen) Scene.findSprite(state.saveBase, state.subScreenMagicJower, false);
        return screen;
    }
}
