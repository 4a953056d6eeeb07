/*
 * Drives a trader sprite that walks across the village until it is tapped or passes the right
 * edge, then fades out. A tap accepts the trade offered in offer. Accepting removes the matching
 * pending bonuses, credits coins, reports the trade to the server and advances trade goals in the
 * quest data. Each frame, canAct advances a small state machine kept in the sprite's pivot fields.
 * paint then draws the sprite and a trade panel holding the offering friend's avatar and name
 * above it.
 */
package app.state.village;

import app.config.ConfigNode;

import app.GameSession;
import app.GameState;
import avatar.cache.AvatarImageEntry;
import app.base.BaseState;
import app.city.ManorScene;
import app.city.VillageRenderer;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageView2;
import app.platform.Arrays;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.player.AttrBonus;
import app.player.LevelStats;
import app.player.PlayerStats;
import app.quest.ConditionParser;
import app.quest.Mission;
import app.quest.QuestManager;
import e.ao.task.TradeRequestGoal;
import app.quest2.QuestChain;
import app.player.PlayerEntry;
import app.sprite.Box;
import app.sprite.Sprite;
import app.village12.ManorApi;
import app.village12.TradeRequest;
import game.scene.ActionFactory;

public final class AcceptTradeBehavior extends Behavior {
    // Runs the visiting trader's animation and accepts its trade with the server.
    public GameState game = (GameState) BaseState.current;

    public ManorScene scene = (ManorScene) BaseState.current;

    /**
     * Stays null until the owner assigns it; canAct, paint and hitTest all dereference it.
     */
    public Sprite sprite = null;

    /**
     * offer.attr identifies the trading friend; it is used for the avatar lookup, for removing
     * pending bonuses and as the fuid request field. offer.min selects the level-table row.
     */
    public AttrBonus offer;

    /**
     * These three views make up the panel that paint places above the sprite.
     */
    public ImageView2 tradeOverlay;

    public ButtonView tradeMeter;

    public AnimationCursor tradeUi;

    /**
     * Does nothing until the sprite model reports done. pivotY holds a requested state (-1 for
     * none), pivotX the current state, and tag counts frames since the last state change. States
     * are 0 walking, 1 accepted and 2 fading.
     */
    @Override
    public final void canAct() {
        if (sprite.model.isDone()) {
            sprite.setDirection(2);
            sprite.advanceLooped();

            // A pending request is applied at the start of the frame, and tag restarts at 0, so
            // the timers in the next switch measure from entry.
            if (sprite.pivotY >= 0) {
                sprite.pivotX = sprite.pivotY;
                sprite.pivotY = -1;
                sprite.tag = 0;
                // Only entering state 1 has an entry action, the trade acceptance, so it runs
                // exactly once for each tap.
                switch (sprite.pivotX) {
                    case 1:
                        PlayerStats tradeData = game.tradeData;

                        ObjectList list = tradeData.attrBonuses;

                        GameState game2 = GameState.getInstance();

                        AttrBonus bonus = offer;
                        int bonusId = bonus.attr;

                        int value = -1;
                        // With the flag set, no coins, server request or quest progress happen;
                        // value stays -1, so the reward effects below are skipped as well.
                        boolean redirectMode = game2.hasActiveFlag();

                        if (!redirectMode) {
                            // Drop every pending bonus with the offered id.
                            int count = list.size();
                            int index = 0;
                            // The index only advances when nothing was removed, because removeAt
                            // shifts the next element into the current slot.
                            while (index < count) {
                                AttrBonus other = (AttrBonus) list.get(index);
                                if (other.attr == bonusId) {
                                    list.removeAt(index);
                                    count = list.size();
                                } else
                                    index++;
                            }

                            int farmPoints = game2.getFarmPoints();
                            // The multiplier is the farm points modulo 2, times 4, plus 2000; for
                            // example, a modulo result of 1 gives 2004 and a result of 0 gives
                            // 2000.
                            tradeData.multiplier = Arrays.modulo(farmPoints, 2);
                            tradeData.multiplier *= 4;
                            tradeData.multiplier += 2000;

                            // The table is indexed from 161, so an offer with min 165 reads row 4.
                            int level = bonus.min;
                            level = level - 161;
                            LevelStats s = (LevelStats) tradeData.levelTable.get(level);
                            // Integer math truncates: with multiplier 2004 and attackRate 35, the
                            // coins are 2004*35/100 = 701.
                            int coins = tradeData.multiplier * s.attackRate / 100;
                            game2.addCoins(coins);

                            TradeRequest tradeRequest = game2.stateMachine.tradeHandler;
                            int fuid = bonus.attr;
                            GameState gameState = GameState.getInstance();
                            Text t0 = new Text("villagecp");
                            Text t1 = new Text("trade");
                            Text t2 = new Text("accepttrade");
                            // The request carries the friend id, the coin amount just credited and
                            // the current map time.
                            ConfigNode cfg = new ConfigNode();
                            Text t3 = new Text();
                            t3.setValue("fuid");
                            cfg.put(t3, fuid);
                            t3.setValue("Amt");
                            cfg.put(t3, coins);
                            t3 = new Text("opdate");
                            cfg.put(t3, gameState.mapHolder2.currentTime());

                            // No callback is passed, so nothing here waits on or handles the
                            // reply; the coins were already added locally.
                            gameState.stateMachine.sendRequest(gameState.stateMachine.apiHost, t0, t1, t2, 5502, cfg,
                                    true, true, false, null);

                            // Advance the trade goals of missions, action lists and quest chains.
                            QuestManager quests = game2.missionData;
                            int last = quests.tasks.size() - 1;
                            for (int i = last; i >= 0; i--) {
                                Mission mission = (Mission) quests.tasks.get(i);

                                int conditionCount = mission.conditions.size();
                                for (int k = 0; k < conditionCount; k++) {
                                    ConditionParser cond = (ConditionParser) mission.conditions.get(k);
                                    // The && means advance is only called on conditions whose
                                    // index is 0, and only those are treated as trade goals.
                                    if (cond.index == 0 && ((TradeRequestGoal) cond).advance()) {
                                        mission.completed = true;
                                    }
                                }
                            }
                            last = quests.viewList.size() - 1;
                            for (int i = last; i >= 0; i--) {
                                ActionFactory factory = (ActionFactory) quests.viewList.get(i);

                                int spriteCount = factory.sprites.size();
                                for (int k = 0; k < spriteCount; k++) {
                                    ConditionParser cond = (ConditionParser) factory.sprites.get(k);
                                    // Action-list goals are advanced, but their return value is
                                    // ignored here.
                                    if (cond.index == 0) {
                                        ((TradeRequestGoal) cond).advance();
                                    }
                                }
                            }

                            last = quests.dialogList.size() - 1;
                            for (int i = last; i >= 0; i--) {
                                QuestChain chain = (QuestChain) quests.dialogList.get(i);

                                boolean anyDone = false;
                                int stepCount = chain.steps.size();
                                for (int k = 0; k < stepCount; k++) {
                                    ConditionParser cond = (ConditionParser) chain.steps.get(k);
                                    if (cond.index == 0 && ((TradeRequestGoal) cond).advance()) {
                                        anyDone = true;
                                    }
                                }
                                // A chain reports progress once per frame, however many of its
                                // steps advanced.
                                if (anyDone) {
                                    chain.reportProgress(true);
                                }
                            }

                            // value becomes the multiplier, which is at least 2000, so the reward
                            // branch below always runs after a normal acceptance.
                            value = tradeData.multiplier;
                        } else {
                            ManorApi manorApi = game2.stateMachine.buildingHandler;
                            ManorApi.refreshManorByDay();
                        }

                        // The reward runs only on the normal path. It adds one unit of daily
                        // progress, spawns workers carrying value from frame 0's box offset, and
                        // plays sound 5.
                        if (value >= 0) {
                            game.dailyTargetData.addProgress(game.dailyTargetData.acceptTradeTask, 1);
                            Box box = (Box) sprite.frames.get(0);
                            int spawnX = sprite.cellX + box.x;
                            int spawnY = sprite.cellZ + box.y;
                            scene.spawnWorkers(0, value, spawnX, spawnY, sprite.cellDepth, 
                                this.scene, 20);
                            game.playerStats.playSound(5);
                        }
                        break;
                }
            }

            // A state requested inside this switch only takes effect next frame, when the block
            // above applies it.
            switch (sprite.pivotX) {
            case 0:
                sprite.stepWithJump();
                if (app.platform.GameState.isFlicked()) {
                    Rect2 r = scene.camera.getBounds(sprite);
                    // A tap inside the sprite's camera bounds requests the accept state and
                    // disables further pointer input, so the same tap is not handled again.
                    if (app.platform.GameState.isPointerHit(r.x, r.y, r.width, r.height)) {
                        sprite.pivotY = 1;
                        app.platform.GameState.disable(); 
                    }
                }

                // This check runs after the tap check, so when both are true in one frame the fade
                // request wins.
                if (sprite.cellX > 2160) {
                    sprite.pivotY = 2;
                }
                break;
            case 1:
                // tag restarts at 0 on entry, so the accepted pose holds for about 61 frames
                // before the fade.
                if (sprite.tag > 60) {
                    sprite.pivotY = 2;
                }
                break;
            case 2: // fade out
                // Alpha drops by 20 each frame and is clamped at 0; from 255 it reaches 0 on the
                // 13th frame, and then finished is set.
                int a = Painter.getAlpha(sprite.loopCount);
                a = Arrays.max(0, a - 20);
                sprite.loopCount = Painter.withAlpha(sprite.loopCount, a);
                if (a <= 0) {
                    finished = true;
                }
                break;
            }

            sprite.tag++;
        }
    }

    /**
     * The sprite's color is swapped for a tinted copy only for the draw, then restored. This keeps
     * the fade alpha that canAct stores in loopCount from being compounded each frame.
     */
    @Override
    public final void paint(Painter painter, int alpha) {
        if (sprite.model.isDone()) {
            int tinted = Painter.multiplyColor(sprite.loopCount, alpha);

            int color = sprite.loopCount;
            sprite.loopCount = tinted;

            int a = scene.camera.worldX - scene.camera.offsetX;
            int b = scene.camera.worldY - scene.camera.offsetY;

            sprite.drawWithOffset(painter, scene.camera.originX2, scene.camera.originY2, 
                a, b, scene.camera.zoomNum, scene.camera.zoomDen);
            sprite.loopCount = color;

            // The avatar and name are fetched again every frame; the current image is passed into
            // loadEntry along with the URL.
            if (offer != null) {
                PlayerEntry r = GameSession.getInstance().resources.findFriend(offer.attr);

                AvatarImageEntry avatar = game.avatarCache.loadEntry(r.avatarUrl, tradeOverlay.image);

                tradeOverlay.image = avatar.getImage();
                tradeMeter.text = r.name;
            }

            // Frame 1's box is the anchor. The panel is centered horizontally on it and sits its
            // full height above it, with cellDepth lifting the anchor.
            Box box = (Box) sprite.frames.get(1);

            a = box.x + sprite.cellX;
            a = scene.camera.toScreenX(a);
            a -= tradeUi.width / 2;

            b = box.y + sprite.cellZ - sprite.cellDepth;
            b = scene.camera.toScreenY(b);
            b -= tradeUi.height;

            int rectW = tradeUi.width;
            int rectH = tradeUi.height;
            int zOrder = tinted;

            // The panel receives the same tinted value that was used for the sprite draw.
            tradeUi.scale = zOrder;
            tradeUi.setBounds(a, b, rectW, rectH);
            tradeUi.draw(painter);
        }
    }

    /**
     * The result comes directly from VillageRenderer.isOffscreen for this sprite and rectangle.
     */
    @Override
    public final boolean hitTest(Rect2 r) {
        boolean e = VillageRenderer.isOffscreen(sprite, r);
        return e;
    }
}
