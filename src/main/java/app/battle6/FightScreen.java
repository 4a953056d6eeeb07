/*
 * Shows the stage-selection screen for one chapter. On the first updateTree it loads layout 53,
 * the chapter's map image and the player's loot table, then buildBattle fills a normal-stage grid
 * and a hard-stage list whose rows pass clicks to FightResultHandler. Picking a stage calls
 * startBattle, which stores the stage and mode and asks the server for the player's fight data.
 * FightTask then simulates the battle and calls requestFight to show it, and a final
 * FightResultHandler records the outcome. The pushPak during setup is matched by the popPak in
 * update, and draw returns early until setup has run.
 */
package app.battle6;

import app.platform.Rect2;
import app.platform.Text;

import app.battle2.BattleUtil;
import app.battle4.BeastInfoPage;
import game.stage.DungeonStage;
import game.stage.MapInfo;
import game.logic.buff.BuffRules;
import app.dialog.ScrollGridView;
import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageView3;
import app.layout.PageList;
import app.platform.LoadingScreen;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Painter;
import app.sprite.TileMap;
import sprite.Scene;
import sprite.Actor;
import sprite.Sprite;

public final class FightScreen extends Scene {
    /**
     * Render info holding layout 53; update clears it.
     */
    public PageList layer;
    public AnimationCursor scene;
    public SpiritUpgrade playerState;
    public MapInfo stageInfo;
    public DungeonStage stageData;
    /**
     * Per-chapter loot state taken from playerState.extras. When it is absent, neither list is
     * built.
     */
    public LootTable lootTable;
    /**
     * Set by FightTask for the most recent simulated battle and read by requestFight.
     */
    public BeastInfoPage battleRequest;
    public ScrollGridView leftSide;
    public ScrollableList rightSide;
    /**
     * Stage id of the current fight. It later becomes the BeastInfoPage rewardCount and is
     * compared with dungeonData.dungeonId.
     */
    public int stageIndex;
    /**
     * Bounds of layout nodes 6 and 7, applied to the two lists on every draw.
     */
    public Rect2 portraitA;
    public Rect2 portraitB;
    public boolean hardMode;                             // 当前战斗是否为困难难度
    public ObjectMap stageRegistry = null;
    /**
     * Set on the first updateTree; it guards both draw and the one-time setup.
     */
    public boolean initialized;

    @Override
    public final Sprite findChild(Text key, boolean includeInactive) {
        return Scene.findSprite(this, key, includeInactive);
    }

    @Override
    public final Rect2 getImage(int imageId) {
        // Ids below 1000 address nodes of layout 53. From 1000 up they address rows of the normal
        // grid, so 1002 gives the context rectangle of the third row. Rows out of range, or a
        // missing grid, give null.
        if (imageId < 1000)
            return scene.boundsFor(imageId);
        if (leftSide != null) {
            imageId -= 1000;
            if (leftSide.sprites.size() > imageId) {
                BattleScene arenaItem = (BattleScene)leftSide.sprites.get(imageId);
                Rect2 bounds = new Rect2();
                bounds.x = arenaItem.context.offsetX;
                bounds.y = arenaItem.context.offsetY;
                bounds.width = arenaItem.context.width;
                bounds.height = arenaItem.context.height;
                return bounds;
            }
        }
        return null;
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor after) {
        Scene.addSprite(this, sprite, after);
    }

    @Override
    public final void draw(Painter painter) {
        if (!initialized) return;
        int drawMode = Painter.multiplyColor(zOrder, alpha);
        // The layout follows the sprite's global position, so moving the screen moves everything
        // the scene draws.
        scene.offsetX = (short)Sprite.getGlobalX(this);
        scene.offsetY = (short)Sprite.getGlobalY(this);
        scene.scale = drawMode;
        scene.draw(painter);
        // List bounds are reset every frame, which keeps the lists pinned to the portrait frames.
        if (leftSide != null)
            Sprite.setBounds(leftSide,
                portraitA.x, portraitA.y, portraitA.width, portraitA.height
            );
        if (rightSide != null)
            Sprite.setBounds(rightSide,
                portraitB.x, portraitB.y, portraitB.width, portraitB.height
            );
        Scene.drawScene(this, painter);
    }

    @Override
    public final void update() {
        // Teardown: clears the layout, resets child sprites and pops the package pushed during
        // setup.
        layer.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
    }

    @Override
    public final void updateTree() {
        if (!initialized) {
            // One-time setup runs inside the first update, behind a loading screen that is set to
            // 100 when setup ends.
            LoadingScreen.start();
            // 初始化
            initialized = true;
            game.serverLogic.pushPak();
            tag = game.subscreenFuBenArea;
            layer = game.buildRenderInfo();
            layer.load(53, -1);
            scene = layer.createView(53);
            scene.setBounds(0, 0, screenWidth, screenHeight);
            playerState = game.dungeonData;
            // Looks up the level's enemy registry, then this chapter's map info and loot table,
            // both keyed by the chapter number as text.
            stageRegistry = game.dungeonEnemies.getLevel(playerState.level);
            Text tierKey = Text.fromInt(playerState.chapter);
            stageInfo = (MapInfo)stageRegistry.getEntry(tierKey);
            lootTable = (LootTable)playerState.extras.getEntry(
                Text.fromInt(playerState.chapter)
            );
            portraitA = scene.boundsFor(6);
            portraitB = scene.boundsFor(7);
            // 载入地图
            Text pakName = stageInfo.areaId.concat(".pak");
            TileMap tileMap = new TileMap();
            tileMap.loadByName(pakName);
            app.sprite.Sprite sprite = app.sprite.Sprite.create(tileMap);
            app.layout.Sprite spriteFrame = (app.layout.Sprite)scene.nodeAt(8);
            spriteFrame.image = sprite;
            spriteFrame.image.loopCount = 0x66FFFFFF;
            Rect2 mapBounds = scene.boundsFor(8);
            // 按地图框的高度缩放
            if (spriteFrame.image.model.isDone()) {
                if (spriteFrame.image.scaleW == 10000) {
                    int scale = mapBounds.height * 10000 / spriteFrame.image.bounds.height;
                    spriteFrame.image.scaleW = scale;
                    spriteFrame.image.scaleH = scale;
                }
            }
            // 构建两类挑战列表
            buildBattle();
            ButtonView txt = (ButtonView)scene.nodeAt(3);
            int npcId = stageInfo.areaId.toInt();
            // The title label shows the name looked up by the area id.
            txt.text = game.npcNameData.getName(npcId);
            updateStaminaLabel();
            game.playerStats.play(6);
            LoadingScreen.setProgress(100);
        }
        Scene.updateScene(this);
        // An input result of 1 plays sound 0 and leaves the screen through resetBattle.
        switch (scene.processInput()) {
        case 1:
            game.playerStats.playSound(0);
            resetBattle();
            break;
        }
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor after) {
        Scene.removeSprite(this, sprite, after);
    }

    // 构建两类挑战列表
    public final void buildBattle() {
        // Rebuilding first removes both old lists. They are always created together, so one null
        // check covers both.
        if (leftSide != null) {
            Scene.removeSprite(this, leftSide, null);
            leftSide = null;
            Scene.removeSprite(this, rightSide, null);
            rightSide = null;
        }
        ObjectList leftEntries = new ObjectList();
        // With no loot table for the chapter, the screen shows no lists at all.
        if (lootTable != null) {
            ObjectList normalKeys = lootTable.normalRewards.keys();
            BuffRules.sortKeys(normalKeys, true);
            for (int i = 0, n2 = normalKeys.size(); i < n2; i++) {
                Text key = (Text)normalKeys.get(i);
                PointPair point = (PointPair)lootTable.normalRewards.getEntry(key);
                ScanTarget item = new ScanTarget();
                item.score = point;
                item.dungeon = (DungeonStage)stageInfo.stagesById.getEntry(key);
                // Normal keys with no stage in stagesById are left out of the left list.
                if (item.dungeon == null) continue;
                // Marks the row whose stage matches the player's current dungeon run.
                if (item.dungeon.dunId.toInt() == playerState.dungeonId) {
                    item.selected = true;
                } else {
                    item.selected = false;
                }
                leftEntries.add(item);
            }
            FightResultHandler leftHandler = new FightResultHandler();
            // Action 0 makes clicks start normal-mode fights; the hard list below uses action 2,
            // which passes hardMode true.
            leftHandler.setAction(0, this);
            BattleScene leftBattle = new BattleScene();
            leftBattle.initScene();
            leftSide = new ScrollGridView();
            ScrollGridView.setUp(
                leftSide, false, leftEntries, leftBattle, leftHandler
            );
            leftSide.spacingV = 0;
            leftSide.scrollOffset = 0;
            Scene.addSprite(this, leftSide, null);
            ObjectList rightEntries = new ObjectList();
            // Node 13 is hidden when the chapter has no hard stages, but the empty list is still
            // added.
            if (lootTable.rareRewards.size() == 0) {
                ((ImageView3)scene.nodeAt(13)).visible = false;
            }
            ObjectList rareKeys = lootTable.rareRewards.keys();
            BuffRules.sortKeys(rareKeys, true);
            for (int i = 0, n2 = rareKeys.size(); i < n2; i++) {
                Text key = (Text)rareKeys.get(i);
                PointPair point = (PointPair)lootTable.rareRewards.getEntry(key);
                ScanTarget item = new ScanTarget();
                item.score = point;
                item.dungeon = (DungeonStage)stageInfo.stagesById.getEntry(key);
                if (item.dungeon != null) {
                    if (item.dungeon.dunId.toInt() == playerState.dungeonId) {
                        item.selected = true;
                    } else {
                        item.selected = false;
                    }
                    rightEntries.add(item);
                }
            }
            FightResultHandler rightHandler = new FightResultHandler();
            rightHandler.setAction(2, this);
            BattleScene rightBattle = new BattleScene();
            rightBattle.initScene();
            rightSide = new ScrollableList();
            ScrollableList.setup(
                rightSide, true, rightEntries, rightBattle, rightHandler
            );
            rightSide.itemGap = 4;
            rightSide.scrollOffset = 0;
            Scene.addSprite(this, rightSide, null);
        }
    }

    public final void updateStaminaLabel() {
        ButtonView label = (ButtonView)scene.nodeAt(12);
        label.text = new Text("\u4f53\u529b\uff1a"); // "体力："
        // Stamina is resource 4. FightTask calls this method again after a win deducts stamina.
        int amount = game.player.resources.getValue(4);
        label.text = label.text.appendInt(amount);
    }

    public final void resetBattle() {
        // Clears the remaining-run count before restoring the previous scene.
        playerState.remaining = -1;
        game.saveBase.restoreScene();
    }

    public final void requestFight() {
        app.layout.Sprite spriteFrame = (app.layout.Sprite)scene.nodeAt(8);
        // The battle view reuses the map model from node 8 as its background.
        battleRequest.background = app.sprite.Sprite.create(spriteFrame.image.model);
        FightResultHandler handler = new FightResultHandler();
        // Action 3 makes the handler record mission progress when the battle view finishes.
        handler.setAction(3, this);
        BattleUtil.startBattle(battleRequest, handler);
    }

    public final void startBattle(int dunId, DungeonStage dungeonStage, boolean hardMode) {
        stageIndex = dunId;
        stageData = dungeonStage;
        this.hardMode = hardMode;
        FightTask task = new FightTask();
        // Step 1 sends the reply into FightTask's simulation branch.
        task.stepType = 1;
        task.owner = this;
        game.stateMachine.roomHandler.sendGetUserFight(task, -1, null);
    }
}
