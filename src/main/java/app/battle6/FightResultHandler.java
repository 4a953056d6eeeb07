/*
 * Handles the result when a stage row is clicked or a battle view ends, choosing what to do from
 * the action code given to setAction. Codes 0 and 2 come from the normal and hard stage lists. A
 * row whose score.y is 3 opens a ScanBattle detail window; other rows start a fight through
 * FightScreen.startBattle once stamina (resource 4) and bag space pass. Code 3 comes from
 * FightScreen.requestFight when a battle view finishes, and records mission progress and
 * dungeon-run state. Every path reads GameState and changes the owning FightScreen or shared game
 * data.
 */
package app.battle6;

import app.platform.Text;

import game.animation.MoveAnimation;
import app.battle4.BeastInfoPage;
import game.role.EnemyStats;
import game.role.UnitStats;
import game.stage.DropItem;
import game.logic.buff.BuffRules;
import app.base.BaseState;
import app.GameState;
import app.dialog.MenuPanel;
import app.dialog.PlainList;
import app.layout.AnchoredNode;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.platform.IntList;
import app.platform.ObjectList;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class FightResultHandler extends FinishHandler {
    /**
     * Action code: 0 is the normal list, 2 the hard list, and 3 a finished battle. Code 1 is
     * reached only internally, through the score check below.
     */
    public int action;
    public FightScreen owner;

    public FightResultHandler() {
        // Defaults the owner to the current scene. Every construction in buildBattle and
        // requestFight then calls setAction, which replaces it.
        owner = (FightScreen)current;
    }

    public final void setAction(int action, FightScreen owner) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void detach(BaseState target) {
        GameState game = GameState.getInstance();
        Text txt1 = new Text("\u4f53\u529b\u4e0d\u8db3\u3002"); // 体力不足。
        Text txt2 = new Text("\u80cc\u5305\u5df2\u6ee1\u3002"); // 背包已满。
        // Code 1 is never set from outside. It is worked out here so that one switch handles both
        // a direct fight and the detail window.
        int effectiveAction = action;
        boolean isFull = game.vipGiftData.isBagFull();
        switch (action) {
        case 0x00: // leftSide
        case 0x02: // rightSide
            ScanTarget arenaItem = (ScanTarget)target;
            int y = arenaItem.score.y;
            // For list rows, y 1 makes the click do nothing, and y 3 (written by FightTask after a
            // win) redirects to the detail window. Any other value keeps the direct-fight code.
            switch (y) {
            case 0x01:
                return;
            case 0x03:
                effectiveAction = 0x01; // 改为打开 ScanBattle 窗口
                break;
            }
            break;
        case 0x03:
            break;
        }
        switch (effectiveAction) {
        case 0x00: {
            // Normal fights need at least 5 stamina, the same 5 that FightTask deducts on a win.
            // With 4, only the message box appears.
            if (game.player.resources.getValue(4) < 5)
                (new MenuPanel()).openAt(txt1, 1, null);
            else {
                // Stamina is checked before bag space, so a player short of both sees only the
                // stamina message.
                if (isFull)
                    (new MenuPanel()).openAt(txt2, 1, null);
                else {
                    ScanTarget arenaItem = (ScanTarget)target;
                    int dunId = arenaItem.dungeon.dunId.toInt();
                    owner.startBattle(dunId, arenaItem.dungeon, false);
                }
            }
            break;
        }
        case 0x02: {
            // Hard fights need at least 10 stamina, matching the 10 deducted on a hard win.
            if (game.player.resources.getValue(4) < 10)
                (new MenuPanel()).openAt(txt1, 1, null);
            else {
                if (isFull)
                    (new MenuPanel()).openAt(txt2, 1, null);
                else {
                    ScanTarget arenaItem = (ScanTarget)target;
                    int dunId = arenaItem.dungeon.dunId.toInt();
                    owner.startBattle(dunId, arenaItem.dungeon, true);
                }
            }
            break;
        }
        case 0x01: {
            ScanBattle scanView = new ScanBattle();
            ScanTarget arenaItem = (ScanTarget)target;
            scanView.roomSet = owner;
            // Hidden stages are shown at the hard-mode cost of 10, and all others at 5.
            if (arenaItem.dungeon.hidden) {
                scanView.staminaCost = 10;
            } else {
                scanView.staminaCost = 5;
            }
            scanView.view = null;
            scanView.target = arenaItem;
            // Layout 47 is loaded into the window's own ui before its canvas is created. The row
            // template below loads the same layout again into a fresh render info.
            scanView.ui.load(47, -1);
            scanView.canvas = scanView.ui.createView(47);
            scanView.canvas.refreshSize();
            IntList counts = new IntList();
            counts.setSize(arenaItem.dungeon.enemies.size());
            ObjectList enemyKeys = arenaItem.dungeon.enemies.keys();
            BuffRules.sortKeys(enemyKeys, true);
            // Counts how many slots hold each enemy count: a slot value c above 0 adds one to
            // counts[c-1]. Slots {2,2,1} give counts[1]=2 and counts[0]=1.
            for (int i = 0, n2 = arenaItem.dungeon.enemySlots.values.size(); i < n2; i++) {
                int count = arenaItem.dungeon.enemySlots.get(i);
                if (count > 0) {
                    counts.setValue(--count, counts.get(count) + 1);
                }
            }
            Text names = new Text();
            for (int i = 0, n2 = enemyKeys.size(); i < n2; i++) {
                Text key = (Text)enemyKeys.get(i);
                names = names.concatText(
                    ((EnemyStats)arenaItem.dungeon.enemies.getEntry(key)).getName()
                ).concat("|");
            }
            ((GameLayer)scanView.canvas.nodeAt(3)).text = names;
            ((ButtonView)scanView.canvas.nodeAt(2)).text =
                scanView.game.npcNameData.getName(arenaItem.dungeon.nameId);
            GameLayer rewardLayer = (GameLayer)scanView.canvas.nodeAt(25);
            Text rewardText = (new Text("\u672c\u526f\u672c\u5956\u52b1\uff1a|")) // "本副本奖励：|"
                .concatText(new Text("`c06ac11\u7ecf\u9a8c\uff1a").appendInt(arenaItem.dungeon.reward.exp)).concat("|") // "`c06ac11经验："
                .concatText(new Text("`cb8b204\u9b54\u6676\uff1a").appendInt(arenaItem.dungeon.reward.yueLi)).concat("|") // "`cb8b204魔晶："
                .concatText(new Text("`cf76f09\u91d1\u94b1\uff1a").appendInt(arenaItem.dungeon.reward.money)).concat("|"); // "`cf76f09金钱："
            // The loot line is added only when the stage has drops. Item names share one prefix
            // and are separated by spaces.
            if (arenaItem.dungeon.reward.drops.size() > 0) {
                Text dropHeader = rewardText
                    .concatText(new Text("`c726a59\u6218\u5229\u54c1\uff1a")).concat("|"); // "`c726a59战利品："
                GameState dropGame = GameState.getInstance();
                Text dropNames = new Text("`c0606c9");
                for (int i = 0, n2 = arenaItem.dungeon.reward.drops.size(); i < n2; i++) {
                    DropItem drop = (DropItem)arenaItem.dungeon.reward.drops.get(i);
                    dropNames = dropNames.concatText(dropGame.npcNameData.getName(drop.itemId)).concat(" ");
                }
                rewardText = dropHeader.concatText(dropNames).concat("|");
            }
            rewardLayer.text = rewardText;
            scanView.bounds = scanView.canvas.boundsFor(4);
            scanView.listView = new PlainList();
            scanView.rounds = new ObjectList();
            RoundScene rowView = new RoundScene();
            rowView.ui = rowView.game.buildRenderInfo();
            rowView.ui.load(47, -1);
            rowView.setCanvas(rowView.ui.createView(47));
            PlainList.setup(
                scanView.listView, false, scanView.rounds, rowView, null
            );
            scanView.listView.offset = 0;
            Scene.addSprite(scanView, scanView.listView, null);
            int floor;
            // Remaining runs carry over only if the saved run is for this dungeon and still has
            // runs left; otherwise the count resets to 5. For example, remaining 3 on the same
            // dungeon shows 3, but on another dungeon it shows 5.
            if (scanView.game.dungeonData.remaining <= 0 ||
                scanView.game.dungeonData.dungeonId != arenaItem.dungeon.dunId.toInt()) {
                floor = 5;
            } else {
                floor = scanView.game.dungeonData.remaining;
            }
            scanView.setCount(floor);
            scanView.rowA = (AnchoredNode)scanView.canvas.nodeAt(6);
            scanView.rowB = (AnchoredNode)scanView.canvas.nodeAt(7);
            // Centres the window, but y never goes below 28. A 300-high canvas on a 320-high
            // screen sits at 28 instead of 10.
            int x = (scanView.screenWidth - scanView.canvas.width) / 2;
            int y = (scanView.screenHeight - scanView.canvas.height) / 2;
            if (y < 28) y = 28;
            MoveAnimation anim = new MoveAnimation();
            MoveAnimation.start(anim, scanView, false, 6, 0, 255);
            Sprite.startDrag(scanView,
                anim, x, y, scanView.canvas.width, scanView.canvas.height
            );
            break;
        }
        case 0x03: {
            // The target here is the BeastInfoPage built by FightTask: rewardCount holds the stage
            // id, battleState.reachable the win flag, and tipBox the enemy units.
            BeastInfoPage page = (BeastInfoPage)target;
            game.missionData.updateFlag(page.rewardCount, page.battleState.reachable);
            if (page.battleState.reachable) {
                // Only after a win, each non-null enemy adds 1 progress to the mission entry for
                // its type on this stage.
                for (int i = 0, limit = page.tipBox.size(); i < limit; i++) {
                    UnitStats unit = (UnitStats)page.tipBox.get(i);
                    if (unit != null) {
                        game.missionData.updateProgress(page.rewardCount, unit.mTypeId, 1);
                    }
                }
            }
            game.missionData.unlockFeature();
            SpiritUpgrade runner = game.dungeonData;
            // Moves the run's dungeon id to the next step found by missionData. When a run that
            // had an id is left with none, remaining becomes -1 and scene 4 is created.
            int prevAmount = runner.dungeonId;
            runner.dungeonId = game.missionData.findStepFor(runner.dungeonId);
            if (prevAmount > 0 && runner.dungeonId <= 0) {
                runner.remaining = -1;
                game.saveBase.createScene(4, 1, true);
            }
            break;
        }
        }
    }
}
