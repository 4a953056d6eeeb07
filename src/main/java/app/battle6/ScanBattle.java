/*
 * Drives the sweep dialog: the player picks a round count bounded by stamina, starts the sweep,
 * and the results are revealed one row at a time. updateTree runs a small state machine. A number
 * written to userFlags is copied into userData on the next frame, and userData selects the button
 * handling (0), the round reveal (1) or waiting on a number entry (2). Starting a sweep rolls
 * every round locally through RoomLoot, applies the totals to the game and sends them with
 * ArenaDungeonSender. The dialog then sits in state 3, which has no branch, until ScanListener's
 * response sets userFlags to 1.
 */
package app.battle6;

import app.platform.Arrays;

import app.platform.GameState;
import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import game.role.EnemyStats;
import app.dialog.PlainList;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Painter;
import app.village12.ArenaDungeonSender;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;
import sprite.Scene;
import app.dialog.MenuPanel;

public final class ScanBattle extends Scene {
    public AnimationCursor canvas;
    public FinishHandler view;
    public PlainList listView;
    public Rect2 bounds;
    public int count;
    public int shownRounds;
    public ScanTarget target;
    public boolean finished;
    public ScanListener listener;
    public FightScreen roomSet;
    public int ticks;
    public int staminaCost;
    public int blessedRounds;
    public AnchoredNode rowA;
    public AnchoredNode rowB;
    public ObjectList rounds;
    public ObjectList results;
    public PageList ui;

    /**
     * pushPak here pairs with popPak in update.
     */
    public ScanBattle() {
        this.rounds = null;
        this.results = null;
        this.game.serverLogic.pushPak();
        this.ui = this.game.buildRenderInfo();
    }

    /**
     * Opens a MenuPanel with the given text; the bag-full and sweep-done notices both go through
     * here.
     */
    private static void showMessage(Text text) {
        new MenuPanel().openAt(text, 1, null);
    }

    private static void showBagFull() {
        ScanBattle.showMessage(new Text("背包已满！"));
    }

    /**
     * Starts a move animation on this dialog and hands it to the parent's removeSprite, which
     * takes this dialog off the parent.
     */
    private void playTransition() {
        MoveAnimation animation = new MoveAnimation();
        MoveAnimation.start(animation, this, true, 6, 255, 0);
        this.parent.removeSprite(this, animation);
    }

    @Override public final Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    @Override public final Rect2 getImage(int index) {
        return null;
    }

    /**
     * Undoes the constructor's setup: it clears the page list, drops the children, pops the pak
     * pushed at construction and detaches view when one is set.
     */
    @Override public final void update() {
        this.ui.clear();
        Scene.resetSprites(this);
        this.game.serverLogic.popPak();
        if (this.view != null) this.view.detach(null);
    }

    @Override public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override public final void addSprite(Sprite child, Actor actor) {
        Scene.addSprite(this, child, actor);
    }

    @Override public final void draw(Painter painter) {
        int color = Painter.multiplyColor(this.zOrder, this.alpha);
        this.canvas.offsetX = (short) Sprite.getGlobalX(this);
        this.canvas.offsetY = (short) Sprite.getGlobalY(this);
        this.canvas.scale = color;
        this.canvas.draw(painter);
        // The list's bounds are reapplied from bounds on every frame, before drawScene runs.
        Sprite.setBounds(this.listView, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        Scene.drawScene(this, painter);
    }

    @Override public final void updateTree() {
        Scene.updateChildren(this);
        // processInput returns the id of the node clicked this frame. Any value not matched below,
        // including frames without a click, reaches the default branch, which checks the focused
        // row and a key state.
        int clicked = this.canvas.processInput();
        // A pending state is applied once, after which userFlags goes back to -1. Entering state 0
        // also relabels node 9.
        if (this.userFlags >= 0) {
            switch (this.userFlags) {
                case 0:
                    AnchoredNode startButton = (AnchoredNode) this.canvas.nodeAt(9);
                    startButton.image = new Text();
                    startButton.image.setValue("开始扫荡");
                    break;
                default:
                    break;
            }
            this.userData = this.userFlags;
            this.userFlags = -1;
        }
        switch (this.userData) {
            case 0:
                switch (clicked) {
                    case 1: {
                        this.game.playerStats.playSound(0);
                        FightScreen screen = this.roomSet;
                        boolean rebuild = false;
                        // The screen's lists are rebuilt when the left list has fewer entries than
                        // normalRewards or the right list fewer than rareRewards.
                        if (screen.leftSide.dataSource.size() < screen.lootTable.normalRewards.size()) rebuild = true;
                        if (!rebuild && screen.rightSide.adapter.size() < screen.lootTable.rareRewards.size()) rebuild = true;
                        if (rebuild) screen.buildBattle();
                        int previousId = screen.playerState.dungeonId;
                        // Modes 0 and 1 both move dungeonId to findStepFor's result. In mode 1,
                        // going from a positive id to one of zero or less also sets remaining to
                        // -1 and resets the battle. Other modes keep the id.
                        switch (screen.playerState.mode) {
                            case 0:
                                screen.playerState.dungeonId = screen.game.missionData.findStepFor(screen.playerState.dungeonId);
                                break;
                            case 1:
                                screen.playerState.dungeonId = screen.game.missionData.findStepFor(screen.playerState.dungeonId);
                                if (previousId > 0 && screen.playerState.dungeonId <= 0) {
                                    screen.playerState.remaining = -1;
                                    screen.resetBattle();
                                }
                                break;
                            default:
                                break;
                        }
                        // In both lists, only entries whose dunId equals the resulting dungeonId
                        // stay selected. BattleScene.draw sees the change and refreshes those
                        // rows.
                        int leftCount = screen.leftSide.dataSource.size();
                        for (int i = 0; i < leftCount; i++) {
                            ScanTarget entry = (ScanTarget) screen.leftSide.dataSource.get(i);
                            entry.selected = entry.dungeon.dunId.toInt() == screen.playerState.dungeonId;
                        }
                        int rightCount = screen.rightSide.adapter.size();
                        for (int i = 0; i < rightCount; i++) {
                            ScanTarget entry = (ScanTarget) screen.rightSide.adapter.get(i);
                            entry.selected = entry.dungeon.dunId.toInt() == screen.playerState.dungeonId;
                        }
                        this.playTransition();
                        break;
                    }
                    case 6:
                        this.game.playerStats.playSound(0);
                        // setCount clamps the value, so pressing past either limit leaves count at
                        // 0 or at the stamina maximum.
                        this.count++;
                        this.setCount(this.count);
                        break;
                    case 7:
                        this.game.playerStats.playSound(0);
                        this.count--;
                        this.setCount(this.count);
                        break;
                    case 8:
                        break;
                    case 9:
                        // A full bag stops the sweep before anything is rolled or spent.
                        if (this.game.vipGiftData.isBagFull()) {
                            this.game.playerStats.playSound(13);
                            ScanBattle.showBagFull();
                            break;
                        }
                        if (this.count > 0) {
                            this.game.playerStats.playSound(0);
                            // Nodes 21 to 25 stay disabled for the whole sweep. State 3, set
                            // below, has no branch, so the dialog waits until the listener's
                            // response sets userFlags to 1.
                            for (int button = 21; button <= 25; button++) this.canvas.nodeAt(button).enabled = false;
                            this.game.stateMachine.incrementRequestCount();
                            this.ticks = 0;
                            this.userFlags = 3;
                            this.shownRounds = 0;
                            this.rounds.clear();
                            this.finished = false;
                            this.results = new ObjectList();
                            int bonusPercent = this.game.worship.getCurrentItemId();
                            // dunExpTimes is read once into charges, which is counted down
                            // locally; decDunTimes is called once for each charge used.
                            int charges = this.game.worship.dunExpTimes;
                            this.blessedRounds = 0;
                            int exp = 0;
                            int gold = 0;
                            int diamonds = 0;
                            int stamina = 0;
                            int crystals = 0;
                            ObjectMap items = new ObjectMap();
                            int points = 0;
                            // Each round is rolled before the bag check. If the bag is full at
                            // round r, that round's loot is discarded and count becomes r, so the
                            // reveal state never reads past the end of results.
                            for (int round = 0; round < this.count; round++) {
                                RoomLoot loot = new RoomLoot();
                                loot.roll(this.target.dungeon.reward);
                                if (this.game.vipGiftData.isBagFull()) {
                                    ScanBattle.showBagFull();
                                    this.count = round;
                                    break;
                                }
                                this.results.add(loot);
                                // blessing charges raise the experience of the first rounds
                                if (charges > 0) {
                                    // With a 20 percent bonus, a round rolling 50 exp gets 50 + 50
                                    // * 20 / 100 = 60. Only the first dunExpTimes rounds receive
                                    // it.
                                    loot.exp += (loot.exp * bonusPercent) / 100;
                                    loot.expBonus = bonusPercent;
                                    this.game.worship.decDunTimes();
                                    this.blessedRounds++;
                                    charges--;
                                }
                                // stamina collects the cost as a negative total: 3 rounds at cost
                                // 6 give -18, and addFood and the update message receive that
                                // value unchanged.
                                stamina -= this.staminaCost;
                                points += loot.points;
                                exp += loot.exp;
                                gold += loot.gold;
                                diamonds += loot.diamonds;
                                crystals += loot.crystals;
                                if (loot.items != null) {
                                    ObjectList keys = loot.items.keys();
                                    int keyCount = keys.size();
                                    // Items go into the bag one round at a time. If addItem
                                    // refuses an item, it is removed from that round's loot so the
                                    // revealed row won't list it, and the running total stays
                                    // unchanged. Totals are kept as Text: a stored "3" plus an
                                    // amount of "2" becomes "5".
                                    for (int k = 0; k < keyCount; k++) {
                                        Text itemId = (Text) keys.get(k);
                                        Text amount = (Text) loot.items.getEntry(itemId);
                                        Text total = (Text) items.getEntry(itemId);
                                        Text sum = Text.fromInt((total != null ? total.toInt() : 0) + amount.toInt());
                                        int id = itemId.toInt();
                                        int added = amount.toInt();
                                        if (this.game.vipGiftData.addItem(id, added)) {
                                            items.putEntry(itemId, sum);
                                        } else {
                                            loot.items.removeEntry(itemId);
                                        }
                                    }
                                }
                            }
                            this.listener = new ScanListener();
                            this.listener.owner = this;
                            // roundCount is the number of rounds kept, which is lower than the
                            // requested count when the bag filled up.
                            int roundCount = this.results.size();
                            // The totals are applied to the local game state before the update is
                            // sent. tryLevelUp's result decides whether the city is refreshed at
                            // the end.
                            this.game.addGold(points);
                            boolean leveledUp = this.game.tryLevelUp(exp);
                            this.game.addGold(gold);
                            this.game.addDiamonds(diamonds);
                            this.game.addFood(stamina);
                            this.game.addReputation(crystals);
                            this.roomSet.updateStaminaLabel();
                            ArenaDungeonSender.sendUpdateDungeon(this.listener, stamina, this.target.dungeon.areaId, this.target.dungeon.dunId, this.target.score.x, exp, gold, diamonds, crystals, items, roundCount, this.blessedRounds);
                            ObjectList objectives = this.target.dungeon.buildEnemyParty();
                            int dungeonId = this.target.dungeon.dunId.toInt();
                            this.game.missionData.updateFlag(dungeonId, true);
                            int objectiveCount = objectives.size();
                            // Mission progress advances by roundCount for each non-null enemy in
                            // the stage's party, keyed by that enemy's mTypeId.
                            for (int j = 0; j < objectiveCount; j++) {
                                EnemyStats objective = (EnemyStats) objectives.get(j);
                                if (objective != null) {
                                    int id = this.target.dungeon.dunId.toInt();
                                    this.game.missionData.updateProgress(id, objective.mTypeId, roundCount);
                                }
                            }
                            this.game.missionData.unlockFeature();
                            if (leveledUp) this.game.refreshCity();
                            break;
                        }
                        // Reached when count is zero: sound 13 plays and nothing else changes.
                        this.game.playerStats.playSound(13);
                        break;
                    case 10: {
                        // A single battle needs the value of resource 4 to cover one staminaCost.
                        int staminaLeft = this.game.player.resources.getValue(4);
                        if (this.game.vipGiftData.isBagFull()) {
                            this.game.playerStats.playSound(13);
                            ScanBattle.showBagFull();
                            break;
                        }
                        if (staminaLeft >= this.staminaCost) {
                            this.game.playerStats.playSound(0);
                            int id = this.target.dungeon.dunId.toInt();
                            boolean hidden = this.target.dungeon.hidden;
                            this.roomSet.startBattle(id, this.target.dungeon, hidden);
                            // When dungeonData has a positive remaining for this same dungeon and
                            // count is above zero, the count offered becomes remaining - 1, so
                            // remaining 4 gives 3.
                            int nextCount = this.count;
                            if (this.game.dungeonData.remaining > 0) {
                                int currentId = this.target.dungeon.dunId.toInt();
                                if (this.game.dungeonData.dungeonId == currentId && nextCount > 0) {
                                    nextCount = this.game.dungeonData.remaining - 1;
                                }
                            }
                            this.setCount(nextCount);
                            this.playTransition();
                            break;
                        }
                        this.game.playerStats.playSound(13);
                        new MenuPanel().openAt(new Text("体力不足。"), 1, null);
                        break;
                    }
                    default: {
                        AnchoredNode focused = this.canvas.currentNode().getFocused();
                        // While the key state reported by wasDown is down, a focused rowA raises
                        // count and a focused rowB lowers it.
                        if (focused == this.rowA) {
                            if (GameState.wasDown(134217728)) {
                                this.count++;
                                this.setCount(this.count);
                            }
                            break;
                        }
                        if (focused == this.rowB && GameState.wasDown(134217728)) {
                            this.count--;
                            this.setCount(this.count);
                        }
                        break;
                    }
                }
                break;
            case 1: {
                // ticks starts at 0, so the first round appears on the first frame of this state
                // and each later one 15 frames apart. Entries get index rounds.size() + 1, i.e. 1,
                // 2, 3.
                if (this.shownRounds < this.count) {
                    // reveal one round every 15 frames
                    if (this.ticks % 15 == 0) {
                        RoomLoot loot = (RoomLoot) this.results.get(this.shownRounds);
                        RoomEntry entry = new RoomEntry();
                        entry.room = loot;
                        entry.index = this.rounds.size();
                        entry.index++;
                        this.rounds.add(entry);
                        this.listView.syncItems();
                        this.shownRounds++;
                    }
                    this.ticks++;
                    break;
                }
                Text doneText = new Text();
                doneText.setValue("扫荡完成。");
                ScanBattle.showMessage(doneText);
                int nextCount = this.count;
                // Unless remaining is -1, a sweep of this dungeon subtracts count from it.
                // Remaining 5 with a sweep of 3 leaves 2, and 2 becomes the next count. Reaching 0
                // or below sets remaining to -1 and keeps the current count.
                if (this.game.dungeonData.remaining != -1) {
                    int id = this.target.dungeon.dunId.toInt();
                    if (this.game.dungeonData.dungeonId == id) {
                        this.game.dungeonData.remaining -= this.count;
                        if (this.game.dungeonData.remaining > 0) {
                            nextCount = this.game.dungeonData.remaining;
                        } else {
                            this.game.dungeonData.remaining = -1;
                        }
                    }
                }
                this.setCount(nextCount);
                // Returning to state 0 relabels the start button on the next frame, and the
                // request count raised when the sweep started is lowered here.
                this.userFlags = 0;
                this.game.stateMachine.decrementRequestCount();
                break;
            }
            case 2:
                // State 2 waits on game.stateIndex. Index 8 carries a text value in nullBase,
                // which becomes the new count when it is not empty; index 9 cancels. Both go back
                // to state 0, but on 8 with an empty value stateIndex is left as it was.
                switch (this.game.stateIndex) {
                    case 8: {
                        Text value = (Text) this.game.nullBase;
                        if (!app.GameState.isEmptyText(value)) {
                            this.game.stateIndex = -1;
                            this.setCount(value.toInt());
                        }
                        this.userFlags = 0;
                        break;
                    }
                    case 9:
                        this.game.stateIndex = -1;
                        this.userFlags = 0;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        Scene.handleInput(this);
    }

    /**
     * count is clamped to between 0 and resource 4 divided by staminaCost, and node 8 shows the
     * result. A value of 47 with a cost of 6 allows at most 7 rounds. staminaCost must be non-zero
     * because it is a divisor.
     */
    public final void setCount(int value) {
        this.count = Arrays.clamp(value, 0, this.game.player.resources.getValue(4) / this.staminaCost);
        ((ButtonView) this.canvas.nodeAt(8)).text = Text.fromInt(this.count);
    }

    @Override public final void removeSprite(Sprite child, Actor actor) {
        Scene.removeSprite(this, child, actor);
    }

    @Override public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
