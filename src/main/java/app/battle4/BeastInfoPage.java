/*
 * Builds the result panel for a pet battle. onBattleStep creates a BattleSummaryPage on resource
 * 57 and picks frame 2 or 3 from battleState.reachable. When reachable, it shows the loot totals
 * from stats, lights the first unlockedCount of three marks and fills a scrolling reward list.
 * Otherwise it shows one random tip drawn from the features the player has unlocked. In both cases
 * the panel is centered and faded in.
 */
package app.battle4;

import app.GameState;
import app.dialog.ScrollableList;
import app.feature.FeatureFlags;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.TransformedNode;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.Rect2;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * 宠物列表
 */
public final class BeastInfoPage extends BattleScreenBase {
    public app.fight.FightResult petInfo;
    public int levelCount;
    public int rewardCount;
    public int unlockedCount;
    /**
     * Loot totals read by onBattleStep; its items map holds each kind as text and its amount as
     * text.
     */
    public app.battle6.RoomLoot stats;

    public ObjectList tipBox = null;

    public BeastInfoPage() {
        layer = 1;
        stats = new app.battle6.RoomLoot();
    }

    @Override
    public final void onBattleStep(FinishHandler nextCallback,
                                   FinishHandler retryCallback) {
        BattleSummaryPage end = new BattleSummaryPage();
        end.nextCallback = nextCallback;
        end.retryCallback = retryCallback;
        end.battle = this;

        end.loader.load(57, -1);
        end.view = end.loader.createView(57);
        if (battleState.reachable) {
            end.view.frameIndex = 2;
        } else {
            end.view.frameIndex = 3;
        }
        end.view.refreshSize();
        // 填充内容
        if (battleState.reachable) {
            // 统计项
            GameLayer text = (GameLayer) end.view.nodeAt(4);
            app.battle6.RoomLoot stat = this.stats;
            Text num = new Text();
            num = num.concat("`c008e22").concat("经验 +").appendInt(stat.exp).concat(" ");
            num = num.concat(" 金币 +").appendInt(stat.gold);
            if (stat.diamonds > 0) {
                num = num.concat("`cf76f09   ").concat("钻石 +").appendInt(stat.diamonds);
            }
            if (stat.expBonus > 0) {
                num = num.concat("|`cff2450").concat("兽神祝福：经验+").appendInt(stat.expBonus).concat("%");
            }
            text.text = num;
            // Nodes 1 to 3 turn white when their index is below unlockedCount and grey otherwise,
            // e.g. unlockedCount 2 lights nodes 1 and 2.
            for (int i = 0; i < 3; i++) {
                TransformedNode item = (TransformedNode) end.view
                        .nodeAt(i + 1);
                item.visible = true;
                if (unlockedCount > i) {
                    item.color = 0xffffffff;
                } else {
                    item.color = 0xff777777;
                }
            }

            // 战利品列表
            ObjectList items = new ObjectList();
            // 魔晶
            if (stats.crystals > 0) {
                RewardEntry soul = new RewardEntry();
                // Kind 800 marks crystals; PetEffectPage checks the same value to show the crystal
                // name.
                soul.kind = 800;
                soul.amount = stats.crystals;
                items.add(soul);
            }
            int c = stats.items.size();
            ObjectList ks = stats.items.keys();
            // Exactly three item cells follow the optional crystal cell: missing items become
            // hidden entries and items past the third are left out, e.g. one item gives that item
            // plus two hidden cells.
            for (int i = 0; i < 3; i++) {
                RewardEntry more = new RewardEntry();
                if (i < c) {
                    Text keys = (Text) ks.get(i);
                    Text value = (Text) stats.items.getEntry(keys);
                    // Both key and value are stored as text and parsed to ints here.
                    more.kind = keys.toInt();
                    more.amount = value.toInt();
                } else {
                    more.hidden = true;
                }
                items.add(more);
            }
            // 动画加载器
            PetEffectPage ep = new PetEffectPage();
            // 定义加载器
            ep.loader = ep.game.buildRenderInfo();
            // 加载动画容器
            ep.loader.load(57, -1);
            // 生成动画游标
            AnimationCursor view = ep.loader.createView(57);
            // ep, with its own loader and view, is handed to the list below as the cell template
            // for the reward entries.
            ep.setActivity(view);
            // 创建列表
            end.summaryPanel = new ScrollableList();
            ScrollableList.setup(end.summaryPanel, true, items, ep, null);
            end.summaryPanel.scrollOffset = 0;
            end.summaryPanel.itemGap = 12;
            Scene.addSprite(end, end.summaryPanel, null);
            // The list takes node 5's bounds in the panel view.
            Rect2 area = end.view.boundsFor(5);
            Sprite.setBounds(end.summaryPanel, area.x, area.y, area.width, area.height);
        } else {
            // 更新信息界面提示
            GameLayer content = (GameLayer) end.view
                    .nodeAt(6);

            GameState ins = GameState.getInstance();
            FeatureFlags gd = ins.features;
            IntList flags = new IntList();
            // Unlock flags are synced before the feature fields are read.
            ins.syncUnlockFlags();
            // 宝石
            if (gd.feature32) {
                flags.add(0x0);
            }
            // 天赋
            if (gd.feature3) {
                flags.add(0x1);
            }
            // 培养
            if (gd.feature1) {
                flags.add(0x2);
            }
            // 秘法
            if (gd.feature15) {
                flags.add(0x3);
            }
            // 阵型
            if (ins.getFarmPoints() >= 9) {
                flags.add(0x4);
            } else if (flags.size() == 0) {
                // Tip 4 is added once farm points reach 9, or as the fallback when no feature tip
                // applies, so the list is never empty and the -1 index is never used.
                flags.add(0x4);
            }
            Text tip;
            int tipid = flags.size();
            int randomIndex = tipid > 0 ? ins.random.nextInt(0, tipid) : -1;
            // Any value not matched above, which is 4, shows the formation tip.
            switch (flags.get(randomIndex)) {
                case 0x0:
                    tip = new Text("给怪兽佩戴更高级的宝石，可以大大增强战斗力。");
                    break;
                case 0x1:
                    tip = new Text("升级怪兽的天赋，可以增强战斗力。");
                    break;
                case 0x2:
                    tip = new Text("不断培养怪兽可以增强战斗力。");
                    break;
                case 0x3:
                    tip = new Text("升级驯兽秘法，可以增强整体实力。");
                    break;
                default:
                    tip = new Text("换阵型试试，合理的阵型能够增强战斗力。");
                    break;
            }
            content.text = new Text("小提示：|`cc84606").concatText(tip);
        }

        // Centers the panel, e.g. a 480-high screen and a 300-high view give y = 90, then fades it
        // in from 0 to 255.
        int sx = (end.screenWidth - end.view.width) / 2;
        int sy = (end.screenHeight - end.view.height) / 2;
        MoveAnimation mps = new MoveAnimation();
        MoveAnimation.start(mps, end, false, 6, 0, 255);
        Sprite.startDrag(end, mps, sx, sy, end.view.width,
                end.view.height);
    }
}
