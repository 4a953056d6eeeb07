/*
 * Runs the village HUD that sits over the map. buildLayout loads layout 21 into viewTemplate,
 * keeps references to its label and icon nodes, and adds two child sprites: a city panel of status
 * entries and a list of finished missions. Each frame, updateTree updates the children, turns a
 * clicked HUD node id into a screen, popup or tip, and does tick work such as mana regeneration,
 * starting a mission, the heartbeat and notice polling; it then calls refreshStatusFlags, which
 * rebuilds the city panel when a cached flag changed. draw copies player resources into the
 * labels, draws the layout, scrolls the notice ticker and keeps both popups pinned to the anchor
 * node. topPopup and bottomPopup open together and close together through closePopups, while
 * subScreen is created once and reused. buildLayout must run before updateTree or draw, since both
 * dereference viewTemplate, mainPanel and the rectangles it sets.
 */
package app.action;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import game.animation.PositionAnimation;
import game.animation.ResizeAnimation;
import app.map5.GameClickListener;
import app.map5.GameScreen;
import app.action.popup.ListPopup;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ImageDrawNode;
import app.layout.ImageView2;
import app.layout.ImageView3;
import app.layout.IndexedNode;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Arrays;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Screen;
import app.text.Canvas2;
import app.ActivityData;
import app.GameSession;
import app.activity2.ActivityManager;
import app.social.FriendStore;
import app.notice.Notice;
import app.notice.NoticeStore;
import app.vip.HeroUnit;
import app.object.ObjectConfig;
import app.quest.Mission;
import app.quest.QuestManager;
import npc.refresh.NpcRefreshConfig;
import app.pet.PetSortEntry;
import app.rechargeday.RechargeDay;
import logic.title.HeroConfig;
import app.map2.TreasureManager;
import app.upgrade.UpgradeGroup;
import app.upgrade.UpgradeLevel;
import network.client.PayApi;
import network.client.StatsApi;
import screen.board.BoardScreen;
import screen.event.EventScreen;
import app.social2.FriendsScreen;
import f.fight.FightScreen;
import app.player.PlayerEntry;
import app.layout.SliderNode;
import app.page.EmptyPageScene;
import app.shop4.ShopPacketHandler;
import app.shop4.ShopPurchaseScene;
import app.quest3.QuestScreen;
import app.quest3.QuestOpenAction;
import app.tip.TipPopup;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;
import app.dialog.ScrollBar;
import app.dialog.ScrollableList;
import app.dialog.ListDialog;
import app.dialog.PlainList;
import app.scene.GameScene;
import app.scene.ShopScene;

// 村庄场景 - 主场景
public final class VillageScene extends Scene {

    /**
     * Node 18 of the HUD layout. draw shows it only when the friend store's count plus its limit,
     * online count and checked count is above zero, and shadowView (node 5) copies that visibility
     * on the same frame.
     */
    public ImageDrawNode cropView;
    public AnchoredNode shadowView;
    /**
     * Node 11. updateTree shows it only while the scene reports no children, isFirstLaunch_ is set
     * and the worship data has a positive dunExpTimes; in every other case it is hidden.
     */
    public AnchoredNode hintView;
    /**
     * Bounds of layout node 13, read once in buildLayout. The top popup sits to its left and is
     * centred on its height, and the bottom popup sits above it and is centred on its width. The
     * sub screen and the build screen are bottom-aligned with it, two units left of its x.
     */
    public Rect2 anchorRect;
    /**
     * Bounds of node 7, the area the notice ticker is filled, clipped and scrolled in.
     */
    public Rect2 slotRect;
    /**
     * Reset to -1 at the start of every updateTree. While it stays negative, a release that
     * reaches the HUD's own input step closes both popups; a value of zero or above written during
     * the frame keeps them open.
     */
    public int pendingAction;
    /**
     * Cached status flags. refreshStatusFlags compares each one with a freshly computed value, and
     * any difference sets changed and rebuilds the city panel, where each true flag adds one fixed
     * entry id. Flags behind a feature switch keep their last value while that switch is off,
     * because no branch resets them.
     */
    public boolean hasNewTask;
    public boolean hasIdleWorker;
    public boolean hasAttackAlert;
    public boolean isLevelOne;
    public boolean hasIdleTask;
    public boolean hasPendingVisit;
    public boolean isNightTime;
    public boolean eventReady;
    public boolean isMuted;
    public boolean hasNewMessage;
    public boolean hasSignal_;
    public boolean lowStock;
    /**
     * Copies of eventFlagC and eventFlagD made by refreshStatusFlags, so that a change in those
     * two also triggers a rebuild; they add entry ids 10 and 11.
     */
    public boolean eventFlagA;
    public boolean eventFlagB;
    public boolean needsAssist;
    public boolean isHarvesting;
    public boolean hasCompletedTask;
    public boolean hasMail;
    public boolean hasPendingVote;
    public boolean hasUnreadAd;
    public boolean hasOverflow;
    public boolean hasNewShop;
    public boolean isBusy;
    public boolean isIdleBuilding;
    public boolean hasSignal;
    public boolean hasUnclaimed;
    public boolean canBuyLand;
    public boolean inBountyWindow;
    public boolean inBuildWindow;
    public boolean hasBonusWindow;
    /**
     * Set true the first time refreshStatusFlags runs with the tutorial feature on, and nothing
     * here sets it back. While it is true, entry id 30 comes first in the city panel.
     */
    public boolean hasSeenTutorial;
    /**
     * Results of updateEventFlagA and updateEventFlagB. The constructor calls both once; being
     * public, they can be called again to recompute.
     */
    public boolean eventFlagC;
    public boolean eventFlagD;
    /**
     * Layout 21 view created in buildLayout; boundsFor(id) and nodeAt(id) resolve its nodes. draw
     * overwrites its offset with the scene's global position and its scale with the frame tint
     * before drawing it, and processInput returns the clicked node id that updateTree dispatches.
     */
    public AnimationCursor viewTemplate;
    /**
     * childSurface is set to null in buildLayout, and parentSurface becomes the hud of the screen
     * opened by openBuildScreen. menuSurface, when set, is detached on any HUD click.
     */
    public FinishHandler childSurface;
    public FinishHandler parentSurface;
    public FinishHandler menuSurface;
    /**
     * List of IntHolder entry ids built by refreshStatusFlags and drawn through a MapScreen cell
     * whose ActionHandler is in state 2. It starts empty with zero width; later its width is the
     * smaller of node 21's width and its content size, right-aligned in that node. While it is
     * inactive, no flag is recomputed and neither the ticker nor notice polling runs.
     */
    public ScrollableList cityPanel;
    /**
     * The menu popup that node 13 opens with menuEntries, and its companion detail popup with
     * detailEntries. closePopups nulls both, and draw repositions them every frame. subScreen is
     * the list popup from addChildSurface.
     */
    public ListScreen topPopup;
    public DetailScreen bottomPopup;
    public ListPopup subScreen;
    /**
     * Lists game.missionData.finishedTasks inside the badge rectangle (node 16). updateTree clamps
     * its height to the badge height each frame, and getImage maps ids of 1000 and above to its
     * children.
     */
    public ScrollableList mainPanel;
    public Rect2 badgeRect;
    public ImageView2 titleView;
    public Rect2 progressRect;
    public ImageView3 progressBar;
    public ButtonView clockLabel;
    public ButtonView scoreLabel;
    public ButtonView levelLabel;
    public ButtonView ageLabel;
    public ButtonView goldLabel;
    public ButtonView foodLabel;
    public IndexedNode statusIcon;
    public ButtonView countLabel;
    /**
     * Reused backing lists for the two popups opened by node 13; each is cleared and refilled
     * every time they open.
     */
    public ObjectList menuEntries = null;
    public ObjectList detailEntries = null;
    /**
     * Effect sprite loaded by name in the constructor and advanced in each updateTree. It is drawn
     * centred over node 19 when a mission waits for its reward, and over the city panel cell for
     * entry id 5; the mission row renderer receives it as well.
     */
    public app.sprite.Sprite marker = null;
    public PageList renderer;
    public Text vipLabel;
    /**
     * -1 means no overlay. At zero or above, draw renders the mission data centred over the first
     * child of mainPanel (image id 1000), provided that panel has children.
     */
    public int selectedSlot;
    /**
     * isFirstLaunch_ is set true in the constructor and gates hintView. isCheckinDone_ takes
     * TreasureManager.isSessionValid() once, at construction; when it is true, hasUnreadAd is
     * forced true without reading the treasure counters.
     */
    public boolean isFirstLaunch_;
    public boolean isCheckinDone_;
    /** Background colour (ARGB) of the scene, from GameState.defaultBackground. */
    public int background;

    /**
     * Sets up data only: the render info, the two popup entry lists, the marker and the event
     * flags. No layout exists until buildLayout runs, so this scene can't be drawn or updated
     * before that call.
     */
    public VillageScene() {
        // The HUD is found by this tag (CityAction, ManorScene, Mission, MenuActionHandler).
        tag = game.menuView;
        // Locked: the HUD takes no press itself. Only its nodes and popups do (updateTree), so a
        // press that hits none of them goes on to the world below.
        locked = true;
        background = game.defaultBackground;
        renderer = game.buildRenderInfo();
        menuEntries = new ObjectList();
        detailEntries = new ObjectList();
        this.vipLabel = new Text("VIP");
        this.selectedSlot = -1;
        Text effectName = new Text("zhushouxiaoguo");
        marker = game.serverLogic.getPak(effectName, null);
        this.updateEventFlagA();
        this.updateEventFlagB();
        this.isFirstLaunch_ = true;
        this.isCheckinDone_ = TreasureManager.isSessionValid();
    }

    /**
     * Fades out and drops both popups, then refreshes the sub screen if it is attached. Node 13
     * calls it before opening its popups, and again once the menu popup has no children left.
     */
    private void closeWindows() {
        closePopups();
        refreshSubScreen();
    }

    // Recomputes every status flag and rebuilds the city panel entries when one of them changed.
    private void refreshStatusFlags() {
        // Everything is skipped while the city panel is inactive, so the cached flags can lag
        // until it becomes active again. changed starts from the task flag and afterwards only
        // ever turns true, so one differing flag is enough for a rebuild.
        if (cityPanel.active) {
            int now = game.mapHolder2.currentTime();
            boolean signAvailable = game.myRewards.hasTasks;
            boolean changed;
            if (signAvailable != hasNewTask) {
                hasNewTask = signAvailable;
                changed = true;
            } else {
                changed = false;
            }
            // Resource 12 indexes the vipConfig entries to pick a HeroUnit, so it must be a valid
            // index. The flag is true while that unit's dayLTimes exceeds resource 16: 5 against 3
            // leaves 2, giving true, and 5 against 5 gives false.
            int unitIndex = game.player.resources.getValue(12);
            HeroUnit unit = (HeroUnit) game.vipConfig.entries.get(unitIndex);
            int workers = game.player.resources.getValue(16);
            boolean idleWorker = unit.dayLTimes - workers > 0;
            if (idleWorker != hasIdleWorker) {
                hasIdleWorker = idleWorker;
                changed = true;
            }
            // True while a current worship item exists and wTimes is still below worshipTimes.
            if (game.features.feature21) {
                boolean attackAlert = game.worship.currentItem != null
                        && game.worship.wTimes < game.worship.worshipTimes;
                if (attackAlert != hasAttackAlert) {
                    hasAttackAlert = attackAlert;
                    changed = true;
                }
            }
            if (game.features.feature8) {
                boolean levelOne = game.residenceData.arenaData.awardRank > 0;
                if (levelOne != isLevelOne) {
                    isLevelOne = levelOne;
                    changed = true;
                }
            }
            // Same HeroUnit lookup as above, this time comparing goldTimes with resource 14.
            if (game.features.feature11) {
                int taskIndex = game.player.resources.getValue(12);
                HeroUnit taskUnit = (HeroUnit) game.vipConfig.entries.get(taskIndex);
                int tasks = game.player.resources.getValue(14);
                boolean idleTask = taskUnit.goldTimes - tasks > 0;
                if (idleTask != hasIdleTask) {
                    hasIdleTask = idleTask;
                    changed = true;
                }
            }
            // True when today's entry is unclaimed, or claimed but not the last of the pending
            // list. dayIndex 2 with five pending gives 3 < 5, so true; dayIndex 4 gives 5 < 5, so
            // false. No entry for today gives false.
            RechargeDay day = game.lifeSkillData.findTodayEntry();
            boolean pendingVisit;
            if (day != null) {
                pendingVisit = !day.claimed;
                if (!pendingVisit && day.dayIndex + 1 < game.lifeSkillData.pending.size()) {
                    pendingVisit = true;
                }
            } else {
                pendingVisit = false;
            }
            if (pendingVisit != hasPendingVisit) {
                hasPendingVisit = pendingVisit;
                changed = true;
            }
            // Time windows are half-open: true from start up to, but not including, end. The
            // bounty and idle windows below use the same test.
            boolean buildWindow = now >= game.timeWindows.buildWindow.start && now < game.timeWindows.buildWindow.end;
            if (buildWindow != this.inBuildWindow) {
                this.inBuildWindow = buildWindow;
                changed = true;
            }
            RechargeDay recharge = game.redPacketData.getTodayRecharge();
            boolean signal = recharge != null && !recharge.claimed;
            if (signal != hasSignal) {
                hasSignal = signal;
                changed = true;
            }
            boolean night = game.bookData.dailyChecker.needsRefresh();
            if (night != isNightTime) {
                isNightTime = night;
                changed = true;
            }
            if (game.features.feature8) {
                boolean ready = game.residenceData.arenaData.challengesLeft > 0 && game.residenceData.arenaData.cooldownEnd <= now;
                if (ready != eventReady) {
                    eventReady = ready;
                    changed = true;
                }
            }
            // True unless a travel is under way. With travelDateline 1000 and travelDuration 600,
            // now 1500 gives false and now 1600 gives true; a dateline of zero or below always
            // gives true. The result drives isMuted and entry id 6.
            boolean speaker;
            if (game.residenceInfoData.travel.travelDateline > 0 && now < game.residenceInfoData.travel.travelDateline + game.residenceInfoData.travel.travelDuration) {
                speaker = false;
            } else {
                speaker = true;
            }
            if (speaker != isMuted) {
                isMuted = speaker;
                changed = true;
            }
            if (game.features.stockEnabled) {
                // Low when the stock count is below two.
                boolean low = game.stock.count() < 2;
                if (low != lowStock) {
                    lowStock = low;
                    changed = true;
                }
            }
            boolean messages = game.features.feature19;
            if (messages != hasNewMessage) {
                hasNewMessage = messages;
                changed = true;
            }
            // eventFlagC and eventFlagD are only read here, so these two comparisons pick up
            // whatever updateEventFlagA and updateEventFlagB last set.
            boolean flagC = this.eventFlagC;
            if (flagC != eventFlagA) {
                eventFlagA = flagC;
                changed = true;
            }
            boolean flagD = this.eventFlagD;
            if (flagD != eventFlagB) {
                eventFlagB = flagD;
                changed = true;
            }
            boolean bounty = now >= game.timeWindows.bountyWindow.start && now < game.timeWindows.bountyWindow.end
                    && !game.bounty.done;
            if (bounty != inBountyWindow) {
                inBountyWindow = bounty;
                changed = true;
            }
            // True while lastLogin plus base is still ahead of now and used is below max. With
            // lastLogin 100, base 50 and now 120, 30 remains, so the flag follows used < max.
            boolean busy = game.player.lastLogin + game.caiShenData.base - now > 0
                    && game.caiShenData.used < game.caiShenData.max;
            if (busy != isBusy) {
                isBusy = busy;
                changed = true;
            }
            // Order matters here. idleBuilding reads the isBusy stored just above, and buyLand
            // reads both, so moving either block earlier would test last frame's values. While
            // isBusy is true, neither of the two can be true.
            boolean idleBuilding = now >= game.timeWindows.idleWindow.start && now < game.timeWindows.idleWindow.end
                    && !isBusy;
            if (idleBuilding != isIdleBuilding) {
                isIdleBuilding = idleBuilding;
                changed = true;
            }
            // Also needs the diamond count to be at least fbPrice.
            boolean buyLand = !isBusy && !isIdleBuilding && game.getDiamonds() >= game.fruitBoard.fbPrice;
            if (buyLand != canBuyLand) {
                canBuyLand = buyLand;
                changed = true;
            }
            if (game.features.feature20) {
                // isHarvesting is stored first because the assist test below reads it, and while
                // harvesting, assist is false. Otherwise assist is true when the rob count is
                // under its limit with no cooldown left, or when escorts remain, the escort
                // dateline has passed and no npc is assigned.
                boolean harvest = game.escortData.escortRecord.escortDateline <= now && game.escortData.escortRecord.npcId > 0;
                if (harvest != isHarvesting) {
                    isHarvesting = harvest;
                    changed = true;
                }
            }
            if (game.features.feature20) {
                boolean assist;
                if (!isHarvesting) {
                    assist = game.escortData.robTimes < game.escortData.npcRefreshConfig.times
                            && game.escortData.remainingCd(now) <= 0;
                    if (!assist && game.escortData.escortTimes < game.escortData.npcRefreshConfig.escortTimes
                            && game.escortData.escortRecord.escortDateline <= now && game.escortData.escortRecord.npcId <= 0) {
                        assist = true;
                    }
                } else {
                    assist = false;
                }
                if (assist != needsAssist) {
                    needsAssist = assist;
                    changed = true;
                }
            }
            if (game.features.feature28) {
                boolean completed;
                // Only a task in state 1 whose endTime is still ahead counts as not completed; any
                // other state, or an end time that has passed, gives true.
                if (game.taskData.state == 1 && game.taskData.endTime > now) {
                    completed = false;
                } else {
                    completed = true;
                }
                if (completed != hasCompletedTask) {
                    hasCompletedTask = completed;
                    changed = true;
                }
            }
            if (game.features.mailEnabled) {
                boolean mail = game.mailData.unread >= 0;
                if (mail != hasMail) {
                    hasMail = mail;
                    changed = true;
                }
            }
            // True as soon as any of the first cellCount cooldown end times lies before the
            // current time, and the loop stops at the first hit. Zero cells gives false.
            if (game.features.feature24) {
                NpcRefreshConfig npcs = game.magicSpace;
                int npcNow = game.mapHolder2.currentTime();
                boolean expired = false;
                for (int i = 0; i < npcs.cellCount; i++) {
                    if (npcs.cdEndTimes.get(i) < npcNow) {
                        expired = true;
                        break;
                    }
                }
                if (expired != hasPendingVote) {
                    hasPendingVote = expired;
                    changed = true;
                }
            }
            if (game.features.feature18) {
                GameState state = GameState.getInstance();
                boolean adReady;
                // With isCheckinDone_ set the flag is simply true. Otherwise it needs the daily
                // count below the enter limit and a negative remaining time.
                if (isCheckinDone_) {
                    adReady = true;
                } else {
                    int limit = state.treasureData.getEnterTimes();
                    adReady = state.treasureData.getDailyCount() < limit && state.treasureData.getRemainingTime() < 0;
                }
                if (adReady != hasUnreadAd) {
                    hasUnreadAd = adReady;
                    changed = true;
                }
            }
            if (game.features.goodsEnabled) {
                boolean overflow = game.goodsData.stock > game.goodsData.capacity;
                if (overflow != hasOverflow) {
                    hasOverflow = overflow;
                    changed = true;
                }
            }
            if (game.features.feature27) {
                boolean newShop = game.plotManager.hasReadyCrop(now);
                if (newShop != hasNewShop) {
                    hasNewShop = newShop;
                    changed = true;
                }
            }
            // True while free mine times remain, or failing that while values slot 7 is below
            // getMineNumMax(). It is false only when both are used up.
            if (game.features.feature31) {
                int total = game.mineData2.getMineNumMax();
                int claimed = game.mineData2.values.getValue(7);
                boolean unclaimed;
                if (game.mineData2.getMineTimes() < game.mineData2.getFreeMineTimes()) {
                    unclaimed = true;
                } else if (claimed < total) {
                    unclaimed = true;
                } else {
                    unclaimed = false;
                }
                if (unclaimed != hasUnclaimed) {
                    hasUnclaimed = unclaimed;
                    changed = true;
                }
            }
            // This test writes as well as reads. The first evaluation with createDateline 0 stamps
            // it with GameState pendingCount, sets hasGems and reports true. Later evaluations
            // compare day numbers: with start day 10 and bonus.day 3 it stays true on days 10 to
            // 12 and turns false on day 13. Above levelEnd it is false.
            if (game.features.feature32) {
                ActivityData bonus = game.gemMachineData2;
                GameState state = GameState.getInstance();
                boolean bonusWindow;
                if (state.features.feature32 && state.getLevel() <= bonus.levelEnd) {
                    if (bonus.createDateline == 0) {
                        bonus.createDateline = GameState.getInstance().pendingCount;
                        bonus.hasGems = true;
                        bonusWindow = true;
                    } else {
                        int startDay = ActivityData.dayOf(bonus.createDateline);
                        bonusWindow = ActivityData.dayOf(state.pendingCount) - startDay < bonus.day;
                    }
                } else {
                    bonusWindow = false;
                }
                if (bonusWindow != hasBonusWindow) {
                    hasBonusWindow = bonusWindow;
                    changed = true;
                }
            }
            if (game.features.tutorialEnabled) {
                if (!hasSeenTutorial) {
                    hasSeenTutorial = true;
                    changed = true;
                }
            }
            boolean signalEnabled = game.features.feature17;
            if (signalEnabled != hasSignal_) {
                hasSignal_ = signalEnabled;
                changed = true;
            }

            // Rebuilds the entry list from scratch. The order of these checks is the display
            // order, and each id is the value the MapScreen cell and ActionHandler receive. draw
            // searches for the cell with id 5, added last from hasSignal_, to place its marker, so
            // that id and that search must stay in step.
            if (changed) {
                ObjectList entries = new ObjectList();
                if (hasSeenTutorial) {
                    IntHolder entry = new IntHolder();
                    entry.value = 30;
                    entries.add(entry);
                }
                if (hasNewTask) {
                    IntHolder entry = new IntHolder();
                    entry.value = 29;
                    entries.add(entry);
                }
                if (this.inBuildWindow) {
                    IntHolder entry = new IntHolder();
                    entry.value = 27;
                    entries.add(entry);
                }
                if (hasPendingVisit) {
                    IntHolder entry = new IntHolder();
                    entry.value = 4;
                    entries.add(entry);
                }
                if (isBusy) {
                    IntHolder entry = new IntHolder();
                    entry.value = 21;
                    entries.add(entry);
                }
                if (eventFlagA) {
                    IntHolder entry = new IntHolder();
                    entry.value = 10;
                    entries.add(entry);
                }
                if (eventFlagB) {
                    IntHolder entry = new IntHolder();
                    entry.value = 11;
                    entries.add(entry);
                }
                if (hasSignal) {
                    IntHolder entry = new IntHolder();
                    entry.value = 23;
                    entries.add(entry);
                }
                if (inBountyWindow) {
                    IntHolder entry = new IntHolder();
                    entry.value = 26;
                    entries.add(entry);
                }
                if (isIdleBuilding) {
                    IntHolder entry = new IntHolder();
                    entry.value = 22;
                    entries.add(entry);
                }
                if (canBuyLand) {
                    IntHolder entry = new IntHolder();
                    entry.value = 25;
                    entries.add(entry);
                }
                if (hasBonusWindow) {
                    IntHolder entry = new IntHolder();
                    entry.value = 28;
                    entries.add(entry);
                }
                if (hasIdleWorker) {
                    IntHolder entry = new IntHolder();
                    entry.value = 0;
                    entries.add(entry);
                }
                if (isNightTime) {
                    IntHolder entry = new IntHolder();
                    entry.value = 3;
                    entries.add(entry);
                }
                if (isLevelOne) {
                    IntHolder entry = new IntHolder();
                    entry.value = 1;
                    entries.add(entry);
                }
                if (isMuted) {
                    IntHolder entry = new IntHolder();
                    entry.value = 6;
                    entries.add(entry);
                }
                if (hasOverflow) {
                    IntHolder entry = new IntHolder();
                    entry.value = 19;
                    entries.add(entry);
                }
                if (hasUnreadAd) {
                    IntHolder entry = new IntHolder();
                    entry.value = 18;
                    entries.add(entry);
                }
                if (hasUnclaimed) {
                    IntHolder entry = new IntHolder();
                    entry.value = 24;
                    entries.add(entry);
                }
                if (eventReady) {
                    IntHolder entry = new IntHolder();
                    entry.value = 7;
                    entries.add(entry);
                }
                if (hasPendingVote) {
                    IntHolder entry = new IntHolder();
                    entry.value = 17;
                    entries.add(entry);
                }
                if (hasNewShop) {
                    IntHolder entry = new IntHolder();
                    entry.value = 20;
                    entries.add(entry);
                }
                if (lowStock) {
                    IntHolder entry = new IntHolder();
                    entry.value = 8;
                    entries.add(entry);
                }
                if (hasAttackAlert) {
                    IntHolder entry = new IntHolder();
                    entry.value = 15;
                    entries.add(entry);
                }
                if (hasMail) {
                    IntHolder entry = new IntHolder();
                    entry.value = 16;
                    entries.add(entry);
                }
                if (isHarvesting) {
                    IntHolder entry = new IntHolder();
                    entry.value = 13;
                    entries.add(entry);
                }
                if (needsAssist) {
                    IntHolder entry = new IntHolder();
                    entry.value = 12;
                    entries.add(entry);
                }
                if (hasCompletedTask) {
                    IntHolder entry = new IntHolder();
                    entry.value = 14;
                    entries.add(entry);
                }
                if (hasIdleTask) {
                    IntHolder entry = new IntHolder();
                    entry.value = 2;
                    entries.add(entry);
                }
                if (hasNewMessage) {
                    IntHolder entry = new IntHolder();
                    entry.value = 9;
                    entries.add(entry);
                }
                if (hasSignal_) {
                    IntHolder entry = new IntHolder();
                    entry.value = 5;
                    entries.add(entry);
                }
                // Once the new entries are set, the panel width is the smaller of node 21's width
                // and the content size, and the panel is right-aligned. Bounds x 100, width 300
                // and content 180 give width 180 at x 220; content 400 gives width 300 at x 100.
                cityPanel.adapter = entries;
                cityPanel.computeContentSize();
                Rect2 bounds = viewTemplate.boundsFor(21);
                int panelWidth = bounds.width;
                if (panelWidth > cityPanel.contentSize) {
                    panelWidth = cityPanel.contentSize;
                }
                int panelX = bounds.x + bounds.width - panelWidth;
                Sprite.setBounds(cityPanel, panelX, bounds.y, panelWidth, bounds.height);
            }
        }
    }

    /**
     * Refreshes the sub screen only when it exists and is attached to a parent.
     */
    private void refreshSubScreen() {
        if (subScreen != null && subScreen.parent != null) {
            subScreen.refresh();
        }
    }

    /**
     * Name lookup goes through Scene.findSprite with this scene as the root.
     */
    @Override
    public final Sprite findChild(Text name, boolean flag) {
        return Scene.findSprite(this, name, flag);
    }

    /**
     * Resolves an image id to a screen rectangle. Ids below 1000 are HUD layout nodes; id 1000 + n
     * is the n-th child of mainPanel, converted to global coordinates and given its on-screen
     * size. An empty panel gives null, and for a non-empty panel the caller must keep imageId -
     * 1000 below the child count.
     */
    @Override
    public final Rect2 getImage(int imageId) {
        Rect2 rect;
        if (imageId < 1000) {
            rect = viewTemplate.boundsFor(imageId);
        } else if (mainPanel.children.size() > 0) {
            Sprite child = (Sprite) mainPanel.children.get(imageId - 1000);
            rect = new Rect2();
            rect.x = Sprite.toGlobalX(child, 0);
            rect.y = Sprite.toGlobalY(child, 0);
            rect.width = child.screenWidth;
            rect.height = child.screenHeight;
        } else {
            rect = null;
        }
        return rect;
    }

    /**
     * Clears the render info, marks the sub screen released, then resets this scene's sprites.
     */
    @Override
    public final void update() {
        renderer.clear();
        if (subScreen != null) {
            subScreen.released = true;
        }
        Scene.resetSprites(this);
    }

    /**
     * Actions are queued on the scene through Sprite.addPending rather than run at once.
     */
    @Override
    public final void addChild(Actor action) {
        Sprite.addPending(this, action);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor action) {
        Scene.addSprite(this, sprite, action);
    }

    /**
     * The tint from zOrder and alpha becomes the template's scale and is reused for the mission
     * overlay, so the HUD and that overlay fade together. The global position is narrowed to short
     * for the template offsets.
     */
    @Override
    public final void draw(Painter painter) {
        int tint = Painter.multiplyColor(zOrder, alpha);
        viewTemplate.offsetX = (short) Sprite.getGlobalX(this);
        viewTemplate.offsetY = (short) Sprite.getGlobalY(this);
        viewTemplate.scale = tint;
        // Arrays.clamp receives the current exp, the exp listed for the current level and the bar
        // rectangle's width, and its result is the bar width. The bar is then laid out relative to
        // the template offset set just above.
        int exp = game.player.resources.getValue(1);
        int level = game.getLevel();
        int barWidth = Arrays.clamp(exp, 0, 12, game.levelExp.get(level), progressRect.width);
        int barX = progressRect.x - viewTemplate.offsetX;
        int barY = progressRect.y - viewTemplate.offsetY;
        progressBar.layout(viewTemplate.width, viewTemplate.height, barX, barY, barWidth, progressRect.height);
        // The label names don't match their contents. clockLabel (node 1) shows the level and
        // scoreLabel (node 3) resource 6. levelLabel (node 24) shows resource 3 and ageLabel (node
        // 25) resource 2, both through formatAmount. goldLabel (node 26) shows resource 0 and
        // foodLabel (node 27) resource 4. The tips for nodes 24 and 25 in updateTree read the same
        // resources, 3 and 2.
        this.clockLabel.text = Text.fromInt(level);
        int reputation = game.player.resources.getValue(6);
        scoreLabel.text = Text.fromInt(reputation);
        int gold = game.player.resources.getValue(3);
        levelLabel.text = GameState.formatAmount(gold);
        int food = game.player.resources.getValue(2);
        ageLabel.text = GameState.formatAmount(food);
        int stat0 = game.player.resources.getValue(0);
        goldLabel.text = Text.fromInt(stat0);
        int mana = game.player.resources.getValue(4);
        foodLabel.text = Text.fromInt(mana);
        FriendStore friends = game.arenaData;
        // Three counters of the friend store are summed with its count; any positive total shows
        // the crop and shadow nodes.
        int pending = friends.limit + friends.friendIndex.onlineCount + friends.friendSorter.checkedCount;
        int total = friends.count + pending;
        cropView.visible = Arrays.greaterThan(total, 0);
        shadowView.visible = cropView.visible;
        // Frame 19 means a mission is done and waits for its reward (finishedTasks). It also
        // enables the marker drawn over node 19 further down. Frame 20 shows the active mission count and hides the icon when there are
        // none.
        if (game.missionData.finishedTasks.size() > 0) {
            statusIcon.nodeIndex = 19;
            statusIcon.visible = true;
        } else {
            statusIcon.nodeIndex = 20;
            int missionCount = game.missionData.tasks.size();
            if (missionCount > 0) {
                statusIcon.visible = true;
                countLabel.text = Text.fromInt(missionCount);
            } else {
                statusIcon.visible = false;
            }
        }
        // Every node value above must be set before this call, since the template draws them now.
        // The ticker, markers and child sprites are painted after it and so appear on top.
        viewTemplate.draw(painter);
        // Scrolling notice ticker drawn inside the slot area.
        if (cityPanel != null && cityPanel.active) {
            // The notice text lives in a Canvas2 built on the first frame of each notice and moved
            // one step left per frame from the slot's right edge. Once its right end passes the
            // slot's left edge, the notice is stamped with the current time in extraFlag and
            // cleared, so updateTree can pick the next one.
            NoticeStore notices = game.arenaData.friendMap;
            int left = slotRect.x;
            int top = slotRect.y;
            int slotWidth = slotRect.width;
            int slotHeight = slotRect.height;
            if (notices.notice != null) {
                painter.fillRect(left, top, slotWidth, slotHeight, Integer.MIN_VALUE);
                if (notices.view == null) {
                    // Starting from Integer.MAX_VALUE and clamping to right makes the start x the
                    // slot's right edge; total holds the slot top, used as the draw y.
                    notices.index = Integer.MAX_VALUE;
                    int right = left + slotWidth;
                    if (notices.index > right) {
                        notices.index = right;
                    }
                    notices.total = top;
                    notices.view = new Canvas2();
                    notices.view.setSize(Integer.MAX_VALUE, slotHeight);
                    notices.view.setStyle(slotHeight, -1, -16777216, 495, 3, 14);
                    notices.view.setText(notices.notice.message);
                    notices.view.layout();
                    notices.view.width += 2;
                }
                painter.saveClip();
                painter.intersectClip(left, top, slotWidth, slotHeight);
                notices.view.draw(painter, notices.index, notices.total);
                painter.restoreClip();
                // Worked case: slot left 10 and width 200, with a text width of 50 after the two
                // extra units. The text starts at 210 and is dropped on the frame index reaches
                // -41, which is 251 steps later.
                if (notices.index + notices.view.width < left) {
                    notices.notice.extraFlag = notices.game.mapHolder2.currentTime();
                    notices.notice = null;
                    notices.view = null;
                } else {
                    notices.index--;
                }
            }
        }
        // The marker over node 19 appears only while the icon shows frame 19 and the mission list
        // is active.
        if (mainPanel.active && statusIcon.nodeIndex == 19) {
            Rect2 icon = viewTemplate.boundsFor(19);
            int markerX = icon.x + icon.width / 2;
            int iconY = icon.y;
            int markerY = icon.height / 2 + iconY;
            marker.draw(painter, markerX, markerY);
        }
        // Repositioned every frame with the same formulas used on opening, so both popups follow
        // the anchor. Anchor x 400 and popup width 120 give posX 280; a popup 60 high over an
        // anchor 20 high puts its top 20 above the anchor's top.
        if (topPopup != null) {
            topPopup.posX = anchorRect.x - topPopup.screenWidth;
            topPopup.posY = anchorRect.y - (topPopup.screenHeight - anchorRect.height) / 2;
        }
        if (bottomPopup != null) {
            bottomPopup.posX = anchorRect.x - (bottomPopup.screenWidth - anchorRect.width) / 2;
            bottomPopup.posY = anchorRect.y - bottomPopup.screenHeight;
        }
        Scene.drawScene(this, painter);
        if (selectedSlot >= 0) {
            Rect2 slot = getImage(1000);
            if (slot != null) {
                game.missionData.drawCentered(painter, slot.x, slot.y, slot.width, slot.height, tint);
            }
        }
        // Runs only when no detail popup is open, the panel is active and hasSignal_ is set; it
        // refreshes the slot states every frame. If any task group has count 1, the marker is
        // centred on the city panel cell whose entry id is 5; no such cell means no marker.
        if (bottomPopup == null && cityPanel != null && cityPanel.active && hasSignal_) {
            ActivityManager activities = game.dailyTargetData;
            activities.refreshSlotStates();
            int groupCount = activities.taskSlots.items.size();
            boolean found = false;
            for (int i = 0; i < groupCount; i++) {
                if (((UpgradeGroup) activities.taskSlots.get(i)).count == 1) {
                    found = true;
                    break;
                }
            }
            if (found) {
                int cellCount = cityPanel.children.size();
                MapScreen target = null;
                for (int i = 0; i < cellCount; i++) {
                    MapScreen cell = (MapScreen) cityPanel.children.get(i);
                    if (cell.target.value == 5) {
                        target = cell;
                        break;
                    }
                }
                if (target != null) {
                    int markerX = Sprite.toGlobalX(target, 0) + target.screenWidth / 2;
                    int cellY = Sprite.toGlobalY(target, 0);
                    int markerY = target.screenHeight / 2 + cellY;
                    marker.draw(painter, markerX, markerY);
                }
            }
        }
    }

    /**
     * Reuses the sub screen. When it is attached, only its items change. Otherwise the popup is
     * created once with released cleared, then filled. If it has no parent, it is added with its
     * own transition, bottom-aligned with the anchor and two units left of it. Node 14 calls this
     * with a null list.
     */
    public final void addChildSurface(ObjectList list) {
        if (subScreen != null && subScreen.parent != null) {
            subScreen.setItems(list);
        } else {
            refreshSubScreen();
            if (subScreen == null) {
                subScreen = new ListPopup();
                subScreen.init();
                subScreen.released = false;
            }
            subScreen.setItems(list);
            if (subScreen.parent == null) {
                int popupY = anchorRect.y + anchorRect.height - subScreen.screenHeight;
                int popupX = anchorRect.x - 2;
                Actor transition = subScreen.createTransition(popupY, popupX, subScreen.screenHeight);
                Scene.addSprite(this, subScreen, transition);
            }
        }
    }

    /**
     * Order per frame: reset pendingAction, update the children, advance the marker, fit
     * mainPanel, then handle input. Only when the scene reports no children does the HUD's own
     * click and tick logic run. refreshStatusFlags runs last on every frame.
     */
    @Override
    public final void updateTree() {
        pendingAction = -1;
        Scene.updateScene(this);
        marker.advanceLooped();
        mainPanel.computeContentSize();
        // Height is clamped to the badge rectangle: content 300 with a badge height of 200 gives
        // 200, and content 120 gives 120.
        if (mainPanel.contentSize > badgeRect.height) {
            mainPanel.screenHeight = badgeRect.height;
        } else {
            mainPanel.screenHeight = mainPanel.contentSize;
        }
        Scene.handleInput(this);
        if (!Sprite.hasChildren(this)) {
            if (isFirstLaunch_) {
                if (game.worship.dunExpTimes > 0) {
                    hintView.visible = true;
                } else {
                    hintView.visible = false;
                }
            } else {
                hintView.visible = false;
            }
            int now = game.mapHolder2.currentTime();
            // A positive id is the HUD layout node that was clicked and is dispatched by the
            // switch below; zero or a negative id opens nothing.
            int clicked = viewTemplate.processInput();
            // Whether the click came from a release (a tap, not a key's confirm), taken before the
            // input is consumed below, which makes every later query read nothing.
            boolean tapped = app.platform.GameState.isReleasedNow(134217728);
            // Input is consumed here after a click or while a node has focus. As a result the
            // release check just below reads nothing, so closePopups fires only for a release that
            // hit no HUD node.
            if (clicked > 0 || viewTemplate.currentNode().getFocused() != null) {
                app.platform.GameState.disable();
            }
            if (pendingAction < 0 && app.platform.GameState.isReleasedNow(134217728)) {
                closePopups();
            }
            if (clicked > 0 && menuSurface != null) {
                menuSurface.detach(null);
            }
            switch (clicked) {
                case 2:
                    // Only a tap opens scene 15; a key confirm on node 2 does nothing.
                    if (tapped) {
                        game.saveBase.createScene(15, 1, false);
                    }
                    break;
                case 5:
                    game.playerStats.playSound(0);
                    new FriendsScreen().init();
                    break;
                case 6: {
                    // Tip showing the current exp over the exp listed for the level, followed by
                    // reputation (resource 6). It is anchored on node 6 and given a timer of 90.
                    int exp = game.player.resources.getValue(1);
                    int reputation = game.player.resources.getValue(6);
                    int level = game.getLevel();
                    int nextExp = game.levelExp.get(level);
                    Text tip = new Text("经验：").appendInt(exp).concat("/").appendInt(nextExp)
                            .concat("|\u58f0\u671b\uff1a").appendInt(reputation);
                    Rect2 bounds = viewTemplate.boundsFor(6);
                    TipPopup popup = new TipPopup();
                    popup.placePopup(tip, bounds.x, bounds.y, bounds.width, bounds.height, 8, screenWidth);
                    popup.timer = 90;
                    break;
                }
                case 9:
                    new BoardScreen().open();
                    break;
                // Opens a quest dialog from layout 85 with a single tab. It is centred on screen,
                // but its top is never above 28: a page 300 high on a screen 320 high gives 10,
                // which is raised to 28.
                case 10: {
                    game.playerStats.playSound(0);
                    QuestScreen dialog = new QuestScreen();
                    dialog.handler = null;
                    dialog.session.load(85, -1);
                    dialog.page = dialog.session.createView(85);
                    dialog.page.refreshSize();
                    dialog.buffer = dialog.page.boundsFor(6);
                    Rect2 tabRect = dialog.page.boundsFor(20);
                    QuestOpenAction listener = new QuestOpenAction();
                    listener.screen = dialog;
                    listener.action = 0;
                    ObjectList tabs = new ObjectList();
                    tabs.add(new Text("\u5df2\u63a5\u4efb\u52a1"));
                    ListDialog tabRenderer = new ListDialog();
                    tabRenderer.load();
                    dialog.viewer = new PlainList();
                    PlainList.setup(dialog.viewer, true, tabs, tabRenderer, listener);
                    dialog.viewer.scrollbarWidth = 0;
                    dialog.viewer.itemGap = 1;
                    dialog.viewer.posX = tabRect.x;
                    dialog.viewer.posY = tabRect.y;
                    dialog.viewer.resizeToContent();
                    dialog.limit = dialog.viewer.screenWidth;
                    dialog.viewer.screenHeight = tabRect.height;
                    dialog.viewer.offset = 0;
                    dialog.viewer.selectedIndex = 0;
                    Scene.addSprite(dialog, dialog.viewer, null);
                    dialog.startTask();
                    int dialogX = (dialog.screenWidth - dialog.page.width) / 2;
                    int dialogY = (dialog.screenHeight - dialog.page.height) / 2;
                    int top = dialogY < 28 ? 28 : dialogY;
                    MoveAnimation fade = new MoveAnimation();
                    MoveAnimation.start(fade, dialog, false, 6, 0, 255);
                    Sprite.startDrag(dialog, fade, dialogX, top, dialog.page.width, dialog.page.height);
                    break;
                }
                case 11: {
                    game.playerStats.playSound(0);
                    // $0 is filled with the worship dunExpTimes and $1 with the current item's
                    // total, through the game's token texts. This reads game.worship.currentItem,
                    // which must be set whenever node 11 can be clicked.
                    Text blessCount = Text.fromInt(game.worship.dunExpTimes);
                    Text expBonus = Text.fromInt(game.worship.currentItem.total);
                    Text tip = new Text("`c00ff00\u517d\u795e\u795d\u798f$0\u6b21`C|\u526f\u672c\u7ecf\u9a8c+$1%")
                            .replaceAll(game.tokenDollar0, blessCount).replaceAll(game.tokenDollar1, expBonus);
                    Rect2 bounds = viewTemplate.boundsFor(11);
                    TipPopup popup = new TipPopup();
                    popup.placePopup(tip, bounds.x, bounds.y, bounds.width, bounds.height, 8, screenWidth);
                    popup.timer = 90;
                    break;
                }
                case 12: {
                    // The player card (f.fight.FightScreen) over the local player.
                    FightScreen dialog = new FightScreen();
                    dialog.listener = null;
                    dialog.session = dialog.game.player;
                    dialog.stage.load(134, -1);
                    dialog.view = dialog.stage.createView(134);
                    dialog.view.frameIndex = 1;
                    dialog.view.refreshSize();
                    ImageView2 avatar = (ImageView2) dialog.view.nodeAt(14);
                    avatar.image = dialog.game.avatarCache.loadEntry(dialog.session.avatarUrl, dialog.game.defaultAvatar.avatarImage).getImage();
                    ((ButtonView) dialog.view.nodeAt(25)).text = dialog.session.name;
                    dialog.view.nodeAt(7).visible = true;
                    ((ButtonView) dialog.view.nodeAt(29)).text = dialog.session.area;
                    ((ButtonView) dialog.view.nodeAt(12)).text = Text.fromInt(dialog.session.resources.getValue(PlayerEntry.REPUTATION));
                    ((ButtonView) dialog.view.nodeAt(6)).text = Text.fromInt(dialog.session.fightForce);
                    ButtonView expLabel = (ButtonView) dialog.view.nodeAt(11);
                    int exp = dialog.game.player.resources.getValue(1);
                    int level = dialog.game.getLevel();
                    // Beyond the end of the exp table, the next-level figure falls back to the
                    // current exp, so the label reads exp/exp and the bar's value equals its
                    // maximum. A negative exp is raised to zero for the bar.
                    int nextExp = level < dialog.game.levelExp.size() ? dialog.game.levelExp.get(level) : exp;
                    expLabel.text = Text.fromInt(exp).concat("/").appendInt(nextExp);
                    SliderNode expBar = (SliderNode) dialog.view.nodeAt(2);
                    expBar.value = Arrays.max(exp, 0);
                    expBar.maximum = nextExp;
                    ((ButtonView) dialog.view.nodeAt(13)).text = new Text("Lv.").appendInt(level);
                    int dialogX = (dialog.screenWidth - dialog.view.width) / 2;
                    int dialogY = (dialog.screenHeight - dialog.view.height) / 2;
                    MoveAnimation fade = new MoveAnimation();
                    MoveAnimation.start(fade, dialog, false, 6, 0, 255);
                    Sprite.startDrag(dialog, fade, dialogX, dialogY, dialog.view.width, dialog.view.height);
                    break;
                }
                case 13:
                    game.playerStats.playSound(0);
                    // Toggles the menu. With no top popup it opens both popups; otherwise it
                    // closes them, but only once the top popup has no children.
                    if (topPopup == null) {
                        closeWindows();
                        menuEntries.clear();
                        // Entries 5 and 14 are always present, followed by 11, 17, 12 and 18 in
                        // that order as each feature is enabled.
                        IntHolder entry = new IntHolder();
                        entry.value = 5;
                        menuEntries.add(entry);
                        IntHolder entry2 = new IntHolder();
                        entry2.value = 14;
                        menuEntries.add(entry2);
                        if (game.features.feature14) {
                            IntHolder extra = new IntHolder();
                            extra.value = 11;
                            menuEntries.add(extra);
                        }
                        if (game.features.feature7) {
                            IntHolder extra = new IntHolder();
                            extra.value = 17;
                            menuEntries.add(extra);
                        }
                        if (game.features.feature10) {
                            IntHolder extra = new IntHolder();
                            extra.value = 12;
                            menuEntries.add(extra);
                        }
                        if (game.features.feature15) {
                            IntHolder extra = new IntHolder();
                            extra.value = 18;
                            menuEntries.add(extra);
                        }
                        ActionHandler menuHandler = new ActionHandler();
                        menuHandler.setState(this, 0);
                        topPopup = new ListScreen();
                        topPopup.posX = anchorRect.x - topPopup.screenWidth;
                        topPopup.posY = anchorRect.y - (topPopup.screenHeight - anchorRect.height) / 2;
                        Scene.addSprite(this, topPopup, null);
                        ListScreen popup = topPopup;
                        ObjectList entries = menuEntries;
                        PageScreen page = new PageScreen();
                        page.reload();
                        popup.pageCache = new ScrollableList();
                        ScrollableList.setup(popup.pageCache, true, entries, page, menuHandler);
                        popup.pageCache.scrollbarColor = 0;
                        popup.pageCache.scrollbarWidth = 4;
                        popup.pageCache.computeContentSize();
                        popup.pageCache.screenHeight = popup.page.height;
                        Rect2 item = popup.page.boundsFor(3);
                        popup.pageCache.posX = item.x;
                        PositionAnimation grow = new PositionAnimation();
                        // The menu grows sideways from its page width to its list content plus the
                        // rest of the page. Content 200, page width 100 and item width 60 give
                        // 240, and its fade-in runs alongside.
                        int targetWidth = popup.pageCache.contentSize + popup.page.width - item.width;
                        PositionAnimation.start(grow, popup, popup.page.width, popup.page.height, targetWidth,
                                popup.page.height);
                        Sprite.addPending(popup, grow);
                        MoveAnimation fade = new MoveAnimation();
                        MoveAnimation.start(fade, popup, false, 6, 0, 255);
                        Sprite.addPending(popup, fade);
                        Scene.addSprite(popup, popup.pageCache, null);
                        this.detailEntries.clear();
                        IntHolder detail9 = new IntHolder();
                        detail9.value = 9;
                        this.detailEntries.add(detail9);
                        IntHolder detail20 = new IntHolder();
                        detail20.value = 20;
                        this.detailEntries.add(detail20);
                        IntHolder detail15 = new IntHolder();
                        detail15.value = 15;
                        this.detailEntries.add(detail15);
                        // Detail entries are 9, 20 and 15, with 23 added once the session index
                        // reaches 11.
                        if (GameSession.getInstance().index >= 11) {
                            IntHolder detail23 = new IntHolder();
                            detail23.value = 23;
                            this.detailEntries.add(detail23);
                        }
                        ActionHandler detailHandler = new ActionHandler();
                        detailHandler.setState(this, 0);
                        this.bottomPopup = new DetailScreen();
                        this.bottomPopup.posX = anchorRect.x - (this.bottomPopup.screenWidth - anchorRect.width) / 2;
                        this.bottomPopup.posY = anchorRect.y - this.bottomPopup.screenHeight;
                        Scene.addSprite(this, this.bottomPopup, null);
                        DetailScreen detail = this.bottomPopup;
                        ObjectList list2 = this.detailEntries;
                        PageScreen page2 = new PageScreen();
                        page2.reload();
                        detail.pageCache = new ScrollableList();
                        ScrollableList.setup(detail.pageCache, false, list2, page2, detailHandler);
                        detail.pageCache.scrollbarColor = 0;
                        detail.pageCache.scrollbarWidth = 4;
                        detail.pageCache.computeContentSize();
                        detail.pageCache.screenWidth = detail.page.width;
                        Rect2 item2 = detail.page.boundsFor(4);
                        detail.pageCache.posY = item2.y;
                        PositionAnimation grow2 = new PositionAnimation();
                        // The detail popup grows downward instead, to its list content plus the
                        // page height minus the item height.
                        int targetHeight = detail.pageCache.contentSize + detail.page.height - item2.height;
                        PositionAnimation.start(grow2, detail, detail.page.width, detail.page.height,
                                detail.page.width, targetHeight);
                        Sprite.addPending(detail, grow2);
                        MoveAnimation fade2 = new MoveAnimation();
                        MoveAnimation.start(fade2, detail, false, 6, 0, 255);
                        Sprite.addPending(detail, fade2);
                        Scene.addSprite(detail, detail.pageCache, null);
                        break;
                    }
                    if (!Sprite.hasChildren(topPopup)) {
                        closeWindows();
                    }
                    break;
                case 14:
                    game.playerStats.playSound(0);
                    // Opens or refreshes the sub screen with no item list.
                    addChildSurface((ObjectList) null);
                    break;
                case 15:
                    game.playerStats.playSound(0);
                    new FriendsScreen().init();
                    break;
                case 20:
                    game.playerStats.playSound(0);
                    game.saveBase.createScene(4, 1, true);
                    break;
                case 24: {
                    int gold = game.player.resources.getValue(3);
                    Rect2 bounds = viewTemplate.boundsFor(24);
                    Text tip = new Text("金币：").appendInt(gold);
                    TipPopup popup = new TipPopup();
                    // The gold and food tips pass width 0 and 32, where the other tips pass the
                    // node width and 8. They are anchored on nodes 24 and 25.
                    popup.placePopup(tip, bounds.x, bounds.y, 0, bounds.height, 32, screenWidth);
                    popup.timer = 90;
                    break;
                }
                case 25: {
                    int food = game.player.resources.getValue(2);
                    Rect2 bounds = viewTemplate.boundsFor(25);
                    Text tip = new Text("食物：").appendInt(food);
                    TipPopup popup = new TipPopup();
                    popup.placePopup(tip, bounds.x, bounds.y, 0, bounds.height, 32, screenWidth);
                    popup.timer = 90;
                    break;
                }
                case 28:
                    game.playerStats.playSound(0);
                    // The shop opens only for a logged-in account; otherwise the only effect is
                    // setting game.errorMessage.
                    if (game.accountState.isLoggedIn()) {
                        ShopPurchaseScene dialog = new ShopPurchaseScene();
                        dialog.nextHandler = null;
                        dialog.ui.load(67, -1);
                        dialog.page = dialog.ui.createView(67);
                        dialog.page.refreshSize();
                        dialog.spawn = dialog.page.boundsFor(7);
                        dialog.label1 = (ButtonView) dialog.page.nodeAt(8);
                        dialog.label2 = (ButtonView) dialog.page.nodeAt(5);
                        dialog.title = dialog.label1.text;
                        dialog.scene = new ShopScene();
                        ShopScene shop = dialog.scene;
                        // The pages sit side by side in a ScrollBar; the indicator under them is a
                        // list with one row per page.
                        shop.owner = new ScrollBar();
                        ScrollBar.setVertical(shop.owner, true);
                        shop.owner.gap = 0;
                        shop.owner.paddingLeft = 0;
                        shop.owner.paddingTop = 0;
                        shop.owner.barWidth = 0;
                        Scene.addSprite(shop, shop.owner, null);
                        GameScene rowRenderer = new GameScene();
                        rowRenderer.overlay = rowRenderer.game.buildRenderInfo();
                        rowRenderer.overlay.load(78, -1);
                        rowRenderer.setCursor(rowRenderer.overlay.createView(78));
                        shop.target = new ScrollableList();
                        ScrollableList.setup(shop.target, true, shop.owner.sprites, rowRenderer, null);
                        shop.target.scrollbarWidth = 0;
                        shop.target.itemGap = 0;
                        shop.target.screenHeight = rowRenderer.screenHeight;
                        Scene.addSprite(shop, shop.target, null);
                        Scene.addSprite(dialog, dialog.scene, null);
                        Rect2 listBounds = dialog.page.boundsFor(6);
                        Sprite.setBounds(dialog.scene, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
                        int levelCount = dialog.game.vipConfig.entries.size();
                        // One row per VIP config entry from index 1 upward, so entry 0 gets no
                        // row. Each row is locked and as wide as the shop scene.
                        for (int i = 1; i < levelCount; i++) {
                            HeroUnit unit = (HeroUnit) dialog.game.vipConfig.entries.get(i);
                            EmptyPageScene row = new EmptyPageScene();
                            Text name = unit.desc;
                            row.ui.load(77, -1);
                            row.page = row.ui.createView(77);
                            row.page.frameIndex = 0;
                            row.page.refreshSize();
                            ((ButtonView) row.page.nodeAt(1)).text = name;
                            ShopScene target = dialog.scene;
                            row.locked = true;
                            row.screenWidth = target.screenWidth;
                            Scene.addSprite(target.owner, row, null);
                        }
                        int dialogX = (dialog.screenWidth - dialog.page.width) / 2;
                        int dialogY = (dialog.screenHeight - dialog.page.height) / 2;
                        int top = dialogY < 28 ? 28 : dialogY;
                        MoveAnimation fade = new MoveAnimation();
                        MoveAnimation.start(fade, dialog, false, 6, 0, 255);
                        Sprite.startDrag(dialog, fade, dialogX, top, dialog.page.width, dialog.page.height);
                        // The list request is sent with a ShopPacketHandler that holds this
                        // dialog, and PayApi.refresh() follows right after.
                        ShopPacketHandler handler = new ShopPacketHandler();
                        handler.scene = dialog;
                        GameState state = GameState.getInstance();
                        Text module = new Text("villagecp");
                        Text action = new Text("pay_cmge");
                        Text method = new Text("payCMGElist");
                        ConfigNode params = new ConfigNode();
                        state.stateMachine.sendRequest(state.stateMachine.apiHost, module, action, method, 6416, params, false, true, true,
                                handler);
                        PayApi.refresh();
                        break;
                    }
                    game.errorMessage = new Text("长时间未登录，需要重新登录");
                    break;
                case 29:
                    game.playerStats.playSound(0);
                    new EventScreen().open();
                    break;
                default:
                    break;
            }
            // Tick work runs only when the platform reports a tick and the game has no active
            // flag. The stats flush further down needs only the tick.
            if (app.platform.GameState.isTick()) {
                if (!game.hasActiveFlag()) {
                    // The dirty flag limits the new-pets send to one; nothing here clears the flag
                    // again.
                    if (!game.pets.dirty) {
                        game.pets.dirty = true;
                        game.pets.sendNewPets();
                    }
                    // Mana regenerates by a fixed amount for every full interval since the last update.
                    int elapsed = now - game.player.manaTime;
                    // Worked case: interval 60, amount 1 and 150 elapsed give 2 gained with 30
                    // left over. Mana is capped at resource 19: current 9 with max 10 adds only 1,
                    // and at or above max it adds 0.
                    int gained = 0;
                    while (elapsed >= game.settings.manaRegen.interval) {
                        elapsed -= game.settings.manaRegen.interval;
                        gained += game.settings.manaRegen.amount;
                    }
                    if (gained > 0) {
                        int current = game.player.resources.getValue(4);
                        int max = game.player.resources.getValue(19);
                        int next;
                        if (current < max) {
                            next = gained + current;
                            if (next > max) {
                                next = max;
                            }
                        } else {
                            next = current;
                        }
                        // manaTime moves to now minus the leftover, so a partial interval carries
                        // over to the next tick. The server request reports the added amount as
                        // income and the new manaTime as opdate, even when added is 0.
                        int added = next - current;
                        game.addFood(added);
                        game.player.manaTime = now - elapsed;
                        int manaTime = game.player.manaTime;
                        GameState state = GameState.getInstance();
                        Text module = new Text("villagecp");
                        Text action = new Text("user");
                        Text method = new Text("manaFree");
                        ConfigNode params = new ConfigNode();
                        Text key = new Text();
                        key.setValue("income");
                        params.put(key, added);
                        key.setValue("opdate");
                        params.put(key, manaTime);
                        state.stateMachine.sendRequest(state.stateMachine.apiHost, module, action, method, 1090, params, true, true, false, null);
                    }
                    // At most one mission acts per tick. The first whose describe() returns true
                    // is removed if its level is 51000, and started otherwise.
                    QuestManager missions = game.missionData;
                    if (missions.enabled) {
                        missions.describe();
                        int missionCount = missions.tasks.size();
                        for (int i = 0; i < missionCount; i++) {
                            Mission mission = (Mission) missions.tasks.get(i);
                            if (mission.describe()) {
                                if (mission.level == 51000) {
                                    missions.tasks.remove(mission);
                                    break;
                                }
                                missions.startTask(mission);
                                break;
                            }
                        }
                    }
                    game.stateMachine.getPendingRequestCount();
                    // The heartbeat is sent only when no requests are pending and nextHeartbeat
                    // has been reached, and it is then pushed 300 units ahead: now 1000 schedules
                    // the next one at 1300.
                    if (game.stateMachine.getPendingRequestCount() <= 0 && game.nextHeartbeat <= now) {
                        game.nextHeartbeat = now + 300;
                        GameState state = GameState.getInstance();
                        ConfigNode params = new ConfigNode();
                        Text module = new Text("village");
                        Text action = new Text("heartbeat");
                        Text method = new Text("newmsg");
                        state.stateMachine.sendRequest(state.stateMachine.apiHost, module, action, method, 2502, params, false, false, false, null);
                    }
                    if (cityPanel != null && cityPanel.active && game.stateMachine.getPendingRequestCount() <= 0) {
                        NoticeStore notices = game.arenaData.friendMap;
                        int noticeNow = notices.game.mapHolder2.currentTime();
                        // version holds the next poll time for private notices, 60 units after
                        // each poll.
                        if (notices.version <= noticeNow) {
                            notices.version = noticeNow + 60;
                            GameState state = GameState.getInstance();
                            Text module = new Text("villagecp");
                            Text action = new Text("pm");
                            Text method = new Text("newpm");
                            ConfigNode params = new ConfigNode();
                            params.put(new Text("fromuid"), -1);
                            state.stateMachine.sendRequest(state.stateMachine.apiHost, module, action, method, 3526, params, false, false, false,
                                    null);
                        }
                        // A queued notice is shown only when none is scrolling, at least 10 units
                        // after its last showing, and only if tryShow() accepts it. The store is
                        // saved after each pick.
                        if (notices.notice == null) {
                            int queued = notices.notices.size();
                            for (int i = 0; i < queued; i++) {
                                Notice notice = (Notice) notices.notices.get(i);
                                if (notice.extraFlag + 10 <= noticeNow && notice.tryShow()) {
                                    notices.notice = notice;
                                    notices.save();
                                    break;
                                }
                            }
                        }
                    }
                }
                // Stats are flushed on ticks where isDownNow(128) holds, whether or not the tick
                // work above ran.
                if (app.platform.GameState.isDownNow(128)) {
                    StatsApi.flush();
                }
            }
        }
        // Runs last on every frame, including frames where the children kept the HUD's own input
        // from running.
        refreshStatusFlags();
    }

    /**
     * Opens the building list only when the map has none under game.buildingListForm. It uses
     * layout 24 with four tabs and rewrites the labels of tabs 0 and 2 with counts and limits; tab
     * is stored as pendingId.
     */
    public final void openBuildScreen(int tab) {
        if ((GameScreen) game.mapState.findChild(game.buildingListForm, true) == null) {
            GameScreen screen = new GameScreen();
            FinishHandler handler = this.parentSurface;
            screen.menu = null;
            screen.hud = handler;
            screen.game.farmNpcs.refreshUnlocks();
            screen.pages.load(24, -1);
            screen.cursor = screen.pages.createView(24);
            screen.cursor.frameIndex = 0;
            screen.cursor.refreshSize();
            screen.screenHeight = screen.cursor.height;
            screen.anchor = screen.cursor.boundsFor(9);
            Rect2 tabRect = screen.cursor.boundsFor(20);
            GameClickListener listener = new GameClickListener();
            listener.bind(screen, 0);
            ObjectList tabs = new ObjectList();
            tabs.add(new Text("巢穴"));
            tabs.add(new Text("建筑"));
            tabs.add(new Text("农田"));
            tabs.add(new Text("装饰"));
            ListDialog tabRenderer = new ListDialog();
            tabRenderer.load();
            screen.player = new PlainList();
            Scene.addSprite(screen, screen.player, null);
            PlainList.setup(screen.player, true, tabs, tabRenderer, listener);
            screen.player.itemGap = 1;
            screen.player.scrollbarWidth = 0;
            screen.player.posX = tabRect.x;
            screen.player.posY = tabRect.y;
            screen.player.screenHeight = tabRect.height;
            screen.player.offset = 0;
            screen.player.selectedIndex = 0;
            // Bottom-aligned with the anchor rectangle, two units left of its x, matching the sub
            // screen placement.
            int screenY = anchorRect.y + anchorRect.height - screen.screenHeight;
            int screenX = anchorRect.x - 2;
            int screenHeight = screen.screenHeight;
            ResizeAnimation slide = new ResizeAnimation();
            ResizeAnimation.start(slide, screen, false, 6, 1, Screen.getWidth(), screenX, screenHeight, 1, screenY,
                    screenX, screenHeight);
            screen.dragging = true;
            screen.game.mapState.addSprite(screen, slide);
            screen.player.parentX = screen.posX + screen.parentX;
            screen.player.parentY = screen.posY + screen.parentY;
            screen.game.farmNpcs.refreshUnlocks();
            screen.activeTarget = null;
            // Any of the four slot sprites still present is removed, updated and cleared before
            // selectTarget picks a new target.
            if (screen.slotOne != null) {
                Scene.removeSprite(screen, screen.slotOne, null);
                screen.slotOne.update();
                screen.slotOne = null;
            }
            if (screen.slotTwo != null) {
                Scene.removeSprite(screen, screen.slotTwo, null);
                screen.slotTwo.update();
                screen.slotTwo = null;
            }
            if (screen.slotThree != null) {
                Scene.removeSprite(screen, screen.slotThree, null);
                screen.slotThree.update();
                screen.slotThree = null;
            }
            if (screen.slotFour != null) {
                Scene.removeSprite(screen, screen.slotFour, null);
                screen.slotFour.update();
                screen.slotFour = null;
            }
            screen.selectTarget();

            // Each rewritten tab label is its fixed prefix, then the count of that type, a slash,
            // the upgrade total and a closing parenthesis. Three of type 1 with a total of 5 give
            // the prefix followed by 3/5). Tab 2 is filled the same way from type 3.
            UpgradeLevel nest = screen.game.bookData.upgradeTable.getUpgradeInfo(1);
            Text nestLabel = new Text("巢穴(").appendInt(screen.game.farmNpcs.countByType(1));
            Text nestSeparator = new Text("/");
            Text nestWithLimit = nestLabel.concatText(nestSeparator).appendInt(nest.total);
            nestSeparator.setValue(")");
            Text nestTab = nestWithLimit.concatText(nestSeparator);
            screen.player.adapter.setAt(0, nestTab);
            UpgradeLevel farm = screen.game.bookData.upgradeTable.getUpgradeInfo(3);
            Text farmLabel = new Text("农田(").appendInt(screen.game.farmNpcs.countByType(3));
            Text farmSeparator = new Text("/");
            Text farmWithLimit = farmLabel.concatText(farmSeparator).appendInt(farm.total);
            farmSeparator.setValue(")");
            Text farmTab = farmWithLimit.concatText(farmSeparator);
            screen.player.adapter.setAt(2, farmTab);
            // The selected tab index is saved before syncItems and resizeToContent and restored
            // afterwards. The tab list's width becomes the screen's maxDepth.
            int selected = screen.player.selectedIndex;
            screen.player.syncItems();
            screen.player.resizeToContent();
            screen.maxDepth = screen.player.screenWidth;
            screen.player.setSelectedIndex(selected);
            screen.pendingId = tab;
        }
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor action) {
        Scene.removeSprite(this, sprite, action);
    }

    /**
     * Reports whatever Sprite.hasChildren says for this scene, independent of the isBusy field
     * that refreshStatusFlags sets.
     */
    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    /**
     * eventFlagC is cleared first and can be set only inside a fixed time range. It becomes true
     * if any pet of group 4 is missing, or if config 5019 or 5020 exists with a gift count of zero
     * or less; the first hit returns.
     */
    public final void updateEventFlagA() {
        this.eventFlagC = false;
        int now = game.mapHolder2.currentTime();
        if (now >= 1356278400 && now < 1357056000) {
            ObjectList pets = game.pets.petIndex.getPetsByGroup(4);
            int petCount = pets.size();
            for (int i = 0; i < petCount; i++) {
                PetSortEntry entry = (PetSortEntry) pets.get(i);
                if (game.pets.isMissing(entry.id)) {
                    this.eventFlagC = true;
                    return;
                }
            }
            ObjectConfig first = game.farmNpcs.findConfig(5019);
            if (first != null && game.vipGiftData.getCount(first.index) <= 0) {
                this.eventFlagC = true;
                return;
            }
            ObjectConfig second = game.farmNpcs.findConfig(5020);
            if (second != null && game.vipGiftData.getCount(second.index) <= 0) {
                this.eventFlagC = true;
            }
        }
    }

    /**
     * Same pattern for eventFlagD, with config 5027 and its own time range.
     */
    public final void updateEventFlagB() {
        eventFlagD = false;
        int now = game.mapHolder2.currentTime();
        if (now >= 1360285200 && now < 1361116800) {
            ObjectConfig item = game.farmNpcs.findConfig(5027);
            if (item != null && game.vipGiftData.getCount(item.index) <= 0) {
                eventFlagD = true;
            }
        }
    }

    /**
     * Must run before draw and updateTree. It sizes layout 21 to the scene, caches its nodes and
     * rectangles and hides node 9. It then adds the city panel (handler state 2) and the
     * finished-mission list (handler state 1) as children.
     */
    public final void buildLayout() {
        childSurface = null;
        renderer.load(21, -1);
        viewTemplate = renderer.createView(21);
        viewTemplate.width = (short) screenWidth;
        viewTemplate.height = (short) screenHeight;

        titleView = (ImageView2) viewTemplate.nodeAt(2);
        HeroConfig title = game.titles.get(game.player.title, titleView.text);
        titleView.text = title.getName();
        progressBar = (ImageView3) viewTemplate.nodeAt(4);
        progressRect = viewTemplate.boundsFor(4);
        clockLabel = (ButtonView) viewTemplate.nodeAt(1);
        scoreLabel = (ButtonView) viewTemplate.nodeAt(3);
        levelLabel = (ButtonView) viewTemplate.nodeAt(24);
        ageLabel = (ButtonView) viewTemplate.nodeAt(25);
        goldLabel = (ButtonView) viewTemplate.nodeAt(26);
        foodLabel = (ButtonView) viewTemplate.nodeAt(27);
        statusIcon = (IndexedNode) viewTemplate.nodeAt(19);
        countLabel = (ButtonView) viewTemplate.nodeAt(17);
        cropView = (ImageDrawNode) viewTemplate.nodeAt(18);
        shadowView = (AnchoredNode) viewTemplate.nodeAt(5);
        hintView = (AnchoredNode) viewTemplate.nodeAt(11);
        anchorRect = viewTemplate.boundsFor(13);
        badgeRect = viewTemplate.boundsFor(16);
        slotRect = viewTemplate.boundsFor(7);
        hideBadge();

        // The city panel starts empty with zero width, and stays that way until some flag differs
        // from its false default in refreshStatusFlags.
        ObjectList entries = new ObjectList();
        MapScreen cell = new MapScreen();
        cell.view = cell.game.buildRenderInfo();
        cell.view.load(21, -1);
        cell.init(cell.view.createView(21));
        ActionHandler cityHandler = new ActionHandler();
        cityHandler.setState(this, 2);
        cityPanel = new ScrollableList();
        ScrollableList.setup(cityPanel, true, entries, cell, cityHandler);
        cityPanel.screenWidth = 0;
        cityPanel.scrollbarColor = 0;
        cityPanel.scrollbarWidth = 4;
        cityPanel.itemGap = 0;
        Scene.addSprite(this, cityPanel, null);

        ObjectList missionEntries = game.missionData.finishedTasks;
        ActionHandler missionHandler = new ActionHandler();
        missionHandler.setState(this, 1);
        // The mission rows are drawn from layouts 21 and 88, together with the marker.
        MainScreen missionRenderer = new MainScreen();
        app.sprite.Sprite effect = this.marker;
        missionRenderer.view = missionRenderer.game.buildRenderInfo();
        missionRenderer.view.load(21, -1);
        AnimationCursor rowLayout = missionRenderer.view.createView(21);
        missionRenderer.view.load(88, -1);
        missionRenderer.setup(rowLayout, missionRenderer.view.createView(88), effect);
        mainPanel = new ScrollableList();
        ScrollableList.setup(mainPanel, false, missionEntries, missionRenderer, missionHandler);
        mainPanel.scrollbarColor = 0;
        mainPanel.scrollbarWidth = 4;
        mainPanel.itemGap = 0;
        Sprite.setBounds(mainPanel, badgeRect.x, badgeRect.y, badgeRect.width, badgeRect.height);
        Scene.addSprite(this, mainPanel, null);
    }

    /**
     * Each popup fades from 255 to 0 and is removed through its parent with that fade. The field
     * is nulled at once, so a new popup can open while the old one is still fading out.
     */
    public final void closePopups() {
        if (topPopup != null) {
            ListScreen popup = topPopup;
            MoveAnimation fade = new MoveAnimation();
            MoveAnimation.start(fade, popup, true, 6, 255, 0);
            popup.parent.removeSprite(popup, fade);
            topPopup = null;
        }
        if (this.bottomPopup != null) {
            DetailScreen detail = this.bottomPopup;
            MoveAnimation fade = new MoveAnimation();
            MoveAnimation.start(fade, detail, true, 6, 255, 0);
            detail.parent.removeSprite(detail, fade);
            this.bottomPopup = null;
        }
    }

    /**
     * Node 9 is hidden once, during buildLayout, and nothing here shows it again.
     */
    public final void hideBadge() {
        ((AnchoredNode) viewTemplate.nodeAt(9)).visible = false;
    }
}
