/*
 * Runs the daily target panel: a bar of reward steps with an icon, a claim button and a horizontal
 * list of task slots. The constructor pushes a pak that update pops when the scene is torn down.
 * Each updateTree handles button input; a claim marks the current reward step claimed, grants its
 * reputation and coins locally, sends a getReward request and shows a summary popup. Whenever the
 * manager's activeCount has grown since the previous frame, updateTree refreshes slot states, the
 * caption and the bar icon, and rebuilds the list. draw keeps the list aligned to layout node 2.
 */
package app.menu;

import app.platform.Arrays;

import app.config.ConfigNode;

import app.GameState;
import app.activity2.ActivityManager;
import app.activity2.TaskSlot;
import app.dialog.MenuPanel;
import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.AnchoredNode;
import app.layout.ImageView3;
import app.layout.PageList;
import app.ordered.ListSorter;
import app.pet.Pet;
import app.pet.scene.PetSlot;
import app.pet.scene.PetSlotComparator;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.upgrade.UpgradeGroup;
import app.village12.ManorApi;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class DailyTargetScene extends Scene {
    /**
     * activeCount seen on the previous frame; starting at 0 means the first frame with a positive
     * count runs the full refresh.
     */
    public int lastRewardCount;
    /**
     * bounds and anchor must be set before layoutRewardIcon reads bounds and, when overlay is
     * present, before updateTree reads anchor.
     */
    public Rect2 bounds;
    public Rect2 anchor;
    public FinishHandler popupMenu;
    public ScrollableList infoDialog;
    public ScrollableList rewardDialog;
    public ScrollableList progressDialog;
    public PageList uiManager;
    public Sprite overlay = (Sprite) DailyTargetScene.current;
    public AnimationCursor sprite;
    public ButtonView rewardIcon;
    private Text captionTemplate;
    private Text totalTemplate;

    public DailyTargetScene() {
        this.game.serverLogic.pushPak();
        this.uiManager = this.game.buildRenderInfo();
    }

    @Override
    public final Sprite findChild(Text name, boolean flag) {
        return Scene.findSprite(this, name, flag);
    }

    // 把 UpgradeGroup 里「魔晶 / 金币」等增量格式化成列表行
    public final Text describeGroup(UpgradeGroup group) {
        Text result = new Text();
        int count = group.items.size();
        ObjectList keys = group.items.keys();
        for (int i = 0; i < count; i++) {
            Text key = (Text) keys.get(i);
            int amount = ((Text) group.items.getEntry(key)).toInt();
            // The separator goes before every entry after the first, even one whose key matches
            // neither task, so yueLiTask "50" then goldTask "200" give "魔晶+50|金币+200".
            if (i > 0) {
                result = result.concat("|");
            }
            if (key.equalsText(this.game.dailyTargetData.yueLiTask)) {
                result = result.concat("魔晶+").appendInt(amount);
            } else if (key.equalsText(this.game.dailyTargetData.goldTask)) {
                result = result.concat("金币+").appendInt(amount);
            }
        }
        return result;
    }

    @Override
    public final Rect2 getImage(int imageId) {
        // Image ids from 1000 up aren't served by this layout and return null.
        return (imageId < 1000) ? this.sprite.boundsFor(imageId) : null;
    }

    @Override
    public final void update() {
        if (this.progressDialog != null) {
            this.progressDialog.update();
        }
        // Teardown order: the pop below balances the constructor's pushPak, and the popup handler
        // is detached last.
        this.uiManager.clear();
        resetSprites(this);
        this.game.serverLogic.popPak();
        if (this.popupMenu != null) {
            this.popupMenu.detach(this);
        }
    }

    @Override
    public final void addChild(Actor actor) {
        addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite childSprite, Actor newStatus) {
        addSprite(this, childSprite, newStatus);
    }

    @Override
    public final void draw(Painter painter) {
        this.sprite.offsetX = (short) getGlobalX(this);
        this.sprite.offsetY = (short) getGlobalY(this);
        this.sprite.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        ButtonView timer = (ButtonView) this.sprite.nodeAt(11);
        // Node 11 is rewritten each frame by formatting activeCount as a time.
        timer.text = Text.formatTime(this.game.dailyTargetData.activeCount);
        this.sprite.draw(painter);
        if (this.rewardDialog != null) {
            // The list is re-placed every frame at node 2, with the scene's position subtracted so
            // the rectangle is relative to this scene.
            Rect2 list = this.sprite.boundsFor(2);
            list.x -= (int) this.posX;
            list.y -= (int) this.posY;
            setBounds(this.rewardDialog, list.x, list.y, list.width, list.height);
        }
        drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        updateScene(this);
        switch (this.sprite.processInput()) {
            case 1: // 关闭按钮
                this.game.playerStats.playSound(0);
                showPopup();
                break;
            case 4: // 领取
                this.game.playerStats.playSound(0);
                // findSlot(false) gives the step that can be claimed now, the same test
                // refreshProgress uses to show the claim button; null means there is nothing to
                // claim.
                UpgradeGroup reward = this.game.dailyTargetData.findSlot(false);
                if (reward != null) {
                    // With the active flag set, the manor refresh runs instead and nothing is
                    // claimed; break only leaves the switch, so the checks below still run.
                    if (this.game.hasActiveFlag()) {
                        ManorApi.refreshManorByDay();
                        break;
                    }
                    // Count 2 marks the step claimed, which DailyTaskScene shows as a disabled
                    // button, and rewardProgress moves to this step's endLevel.
                    reward.count = 2;
                    this.game.dailyTargetData.rewardProgress = reward.endLevel;
                    ActivityManager activity = this.game.dailyTargetData;
                    GameState igo = GameState.getInstance();
                    int size = reward.items.size();
                    ObjectList keys = reward.items.keys();
                    // Rewards are applied locally before the request: yueLiTask amounts go to
                    // reputation and goldTask amounts to coins, while other keys are not granted
                    // here.
                    for (int i = 0; i < size; i++) {
                        Text key = (Text) keys.get(i);
                        int amt = ((Text) reward.items.getEntry(key)).toInt();
                        if (key.equalsText(activity.yueLiTask)) {
                            igo.addReputation(amt);
                        } else if (key.equalsText(activity.goldTask)) {
                            igo.addCoins(amt);
                        }
                    }
                    ObjectMap map = new ObjectMap();
                    int size2 = reward.items.size();
                    ObjectList keys2 = reward.items.keys();
                    // Builds the request's reward map, renaming the goldTask key to "Amt" and
                    // keeping other keys as they are.
                    for (int i2 = 0; i2 < size2; i2++) {
                        Text key = (Text) keys2.get(i2);
                        Text value = (Text) reward.items.getEntry(key);
                        if (key.equalsText(activity.goldTask)) {
                            key = new Text("Amt");
                        }
                        map.putEntry(key, value);
                    }
                    ManorApi api = igo.stateMachine.buildingHandler;
                    int progress = activity.rewardProgress;
                    GameState game2 = GameState.getInstance();
                    Text cp = new Text("villagecp");
                    Text mod = new Text("dailytarget");
                    Text cmd = new Text("getReward");
                    ConfigNode msg = new ConfigNode();
                    ConfigNode rewards = new ConfigNode();
                    int size3 = map.size();
                    ObjectList keys3 = map.keys();
                    // Values travel as ints in a "reward" node beside the new rewardProgress.
                    for (int i3 = 0; i3 < size3; i3++) {
                        Text key = (Text) keys3.get(i3);
                        rewards.put(key, ((Text) map.getEntry(key)).toInt());
                    }
                    Text reward1 = new Text();
                    reward1.setValue("reward");
                    msg.put(reward1, rewards);
                    reward1.setValue("rewardProgress");
                    msg.put(reward1, progress);
                    game2.stateMachine.sendRequest(game2.stateMachine.apiHost, cp, mod, cmd, 1094, msg, true, true, false, null);
                    Text desc = describeGroup(reward);
                    MenuPanel panel = new MenuPanel();
                    panel.openAt(desc, 1, null);
                    // After the popup, the caption and claim button are recomputed for the new
                    // rewardProgress.
                    refreshProgress();
                }
                break;
        }
        // Runs when activeCount rose since the last frame; refreshSlotStates comes before the
        // redraws, which read the updated states.
        if (this.game.dailyTargetData.activeCount > this.lastRewardCount) {
            this.game.dailyTargetData.refreshSlotStates();
            refreshProgress();
            layoutRewardIcon();
            openRewardDialog();
        }
        this.lastRewardCount = this.game.dailyTargetData.activeCount;
        if (this.overlay != null) {
            // The overlay sits at anchor with the size of node 6.
            Rect2 div = this.sprite.boundsFor(6);
            setBounds(this.overlay, this.anchor.x, this.anchor.y, div.width, div.height);
        }
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite childSprite, Actor newStatus) {
        removeSprite(this, childSprite, newStatus);
    }

    @Override
    public final boolean isBusy() {
        return hasChildren(this);
    }

    public final ObjectList buildItemList() {
        // Wraps every bag pet in a fresh PetSlot with state 0, clearing each pet's cooldown on the
        // way, then sorts the slots with PetSlotComparator.
        ObjectList pets = this.game.pets.bag.bagPets.items;
        int count = pets.size();
        ObjectList slots = new ObjectList();
        slots.setSize(count);
        for (int i = 0; i < count; i++) {
            PetSlot slot = new PetSlot();
            slot.pet = (Pet) pets.get(i);
            slot.pet.clearCooldown();
            slot.state = 0;
            slots.setAt(i, slot);
        }
        ListSorter.sort(slots, new PetSlotComparator(), false);
        return slots;
    }

    public final void layoutRewardIcon() {
        // Moves the bar icon (node 7) to show total against the step thresholds; taskSlots must be
        // non-empty, since the last step is read at index size - 1.
        int total = this.game.dailyTargetData.computeTotalReward();
        ActivityManager manager = this.game.dailyTargetData;
        int size = manager.taskSlots.items.size();
        UpgradeGroup last = (UpgradeGroup) manager.taskSlots.get(size - 1);
        int endLevel = last.endLevel;
        this.game.dailyTargetData.refreshSlotStates();
        Rect2 list = new Rect2();
        // bounds is relative to the scene, so adding posX and posY makes it absolute; it is made
        // relative to the view's offset again before layout.
        list.x = (int) (this.bounds.x + this.posX);
        list.y = (int) (this.bounds.y + this.posY);
        list.width = this.bounds.width;
        list.height = this.bounds.height;
        int progressX;
        if (endLevel > 0) {
            ActivityManager activity = this.game.dailyTargetData;
            int count = activity.taskSlots.items.size();
            int i1 = (count - 1);
            UpgradeGroup current = null;
            UpgradeGroup next = null;
            // Scans from the last step down to the first one whose endLevel is at most total; next
            // is the step after it, if there is one.
            while (i1 >= 0) {
                UpgradeGroup slot = (UpgradeGroup) this.game.dailyTargetData.taskSlots.get(i1);
                if (total < slot.endLevel) {
                    i1--;
                    continue;
                }
                current = slot;
                int i2 = i1 + 1;
                if (i2 < count) {
                    next = (UpgradeGroup) this.game.dailyTargetData.taskSlots.get(i2);
                }
                break;
            }
            // The bar is split into equal segments, one per step. Example: width 300, endLevels
            // 20, 50, 100 and total 60 give the second step as current and the third as next, with
            // segWidth 100, so progressX is 2 * 100 plus Arrays.interpolate(10, 0, 0, 50, 100).
            int segWidth = list.width / count;
            // Below the first threshold the position falls inside the first segment; at or past
            // the last threshold the bar is full.
            if (current == null) {
                int firstEnd = ((UpgradeGroup) this.game.dailyTargetData.taskSlots.get(0)).endLevel;
                progressX = Arrays.interpolate(total, 0, 0, firstEnd, segWidth);
            } else if (next == null) {
                progressX = list.width;
            } else {
                int i2 = i1 + 1;
                int prevEnd = current.endLevel;
                int pct = Arrays.interpolate((total - prevEnd), 0, 0, (next.endLevel - prevEnd), segWidth);
                progressX = i2 * segWidth + pct;
            }
        } else {
            // A last endLevel of zero or less leaves the bar empty.
            progressX = 0;
        }
        Rect2 parent = new Rect2();
        parent.x = this.sprite.offsetX;
        parent.y = this.sprite.offsetY;
        parent.width = this.sprite.width;
        parent.height = this.sprite.height;
        ImageView3 icon = (ImageView3) this.sprite.nodeAt(7);
        int relX = list.x - parent.x;
        int relY = list.y - parent.y;
        icon.layout(parent.width, parent.height, relX, relY, progressX, list.height);
    }

    public final void refreshProgress() {
        int total = this.game.dailyTargetData.computeTotalReward();
        this.game.dailyTargetData.refreshSlotStates();
        ButtonView text = (ButtonView) this.sprite.nodeAt(9);
        // The layout's caption is kept the first time as a template, because the lines below
        // overwrite the node text and later calls still need the token to replace.
        if (this.captionTemplate == null) {
            this.captionTemplate = text.text;
        }
        AnchoredNode claimButton = (AnchoredNode) this.sprite.nodeAt(4);
        ActivityManager manager = this.game.dailyTargetData;
        int size = manager.taskSlots.items.size();
        UpgradeGroup last = (UpgradeGroup) manager.taskSlots.get(size - 1);
        // Three states: when every step is claimed the caption shows "今日已完成"; when a step is
        // claimable the claim button shows; otherwise the caption gives the points left to the
        // next step, e.g. endLevel 50 and total 35 put 15 in place of the token.
        if (manager.rewardProgress >= last.endLevel) {
            text.visible = true;
            claimButton.visible = false;
            Text done = new Text("今日已完成");
            text.text = done;
        } else if (this.game.dailyTargetData.findSlot(false) != null) {
            text.visible = false;
            claimButton.visible = true;
        } else {
            // This branch needs findSlot(true) to return a step whenever nothing is claimable and
            // the last step is not yet reached.
            UpgradeGroup pending = this.game.dailyTargetData.findSlot(true);
            int remaining = pending.endLevel - total;
            Text num = Text.fromInt(remaining);
            text.visible = true;
            text.text = this.captionTemplate.replaceAll(this.game.tokenDollar0, num);
            claimButton.visible = false;
        }
        Text totalText = Text.fromInt(total);
        ButtonView progress = (ButtonView) this.sprite.nodeAt(22);
        // Same template approach for node 22, which shows the total.
        if (this.totalTemplate == null) {
            this.totalTemplate = progress.text;
        }
        progress.text = this.totalTemplate.replaceAll(this.game.tokenDollar0, totalText);
    }

    public final void openRewardDialog() {
        // The old list is removed before a new one is built, so a rebuild never leaves two lists
        // as children.
        if (this.rewardDialog != null) {
            removeSprite(this, this.rewardDialog, null);
            this.rewardDialog = null;
        }
        Rect2 bounds = this.sprite.boundsFor(2);
        ActivityManager activity = this.game.dailyTargetData;
        ObjectList slots = activity.doneSlots.items;
        int size = slots.size();
        ObjectList list = new ObjectList();
        // Copies doneSlots into a new list, so sorting with StatusComparator leaves the manager's
        // own list order untouched.
        for (int i = 0; i < size; i++) {
            TaskSlot slot = (TaskSlot) this.game.dailyTargetData.doneSlots.get(i);
            list.add(slot);
        }
        ListSorter.sort(list, new StatusComparator(), false);
        MenuActionHandler adapter = new MenuActionHandler();
        adapter.setMode(this, 1);
        // The template row owns its ui manager loaded from layout 103, so its update clears it;
        // rows made by createItem have none.
        DailyTargetInfoScene item = new DailyTargetInfoScene();
        item.uiManager = item.game.buildRenderInfo();
        item.uiManager.load(103, -1);
        AnimationCursor anim = item.uiManager.createView(103);
        item.bindSprite(anim);
        this.rewardDialog = new ScrollableList();
        ScrollableList.setup(this.rewardDialog, false, list, item, adapter);
        // A horizontal list with a gap of 1, placed at node 2 until draw re-aligns it next frame.
        this.rewardDialog.vertical = false;
        this.rewardDialog.itemGap = 1;
        setBounds(this.rewardDialog, bounds.x, bounds.y, bounds.width, bounds.height);
        addSprite(this, this.rewardDialog, null);
    }

    public final void showPopup() {
        // Closes the panel by asking the parent to remove it with a move animation attached.
        MoveAnimation anim = new MoveAnimation();
        MoveAnimation.start(anim, this, true, 6, 255, 0);
        this.parent.removeSprite(this, anim);
    }
}
