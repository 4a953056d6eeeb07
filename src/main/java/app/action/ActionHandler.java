/*
 * Dispatches a finished UI action for a VillageScene: on detach it closes the host's popups, then
 * branches on the action code set by setState. Codes 0 and 2 read a menu choice from an IntHolder,
 * store it as the host's pendingAction and open the matching screen, many of them built inline.
 * Code 1 finishes a Mission, and code 9 reloads the player avatar. Most inline popups follow one
 * sequence: load a layout id, create its view, read node bounds, attach a ScrollableList with a
 * row delegate and optional listener, then center the popup and start a MoveAnimation through
 * Sprite.startDrag. A few also send a villagecp request.
 */
package app.action;

import app.config.ConfigNode;
import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.base.BaseState;
import app.GameSession;
import app.GameState;
import avatar.cache.AvatarImageEntry;
import app.vip.HeroUnit;
import app.quest.Mission;
import app.pet.Pet;
import app.pet.PetSortEntry;
import app.recharge.RechargeCalendar;
import app.object.ObjectConfig;
import app.escort.dialog.EscortDialog;
import app.city.CityAction;
import app.city.ManorScene;
import app.ui.treasure.TreasureScene;
import app.platform.AppUtil;
import app.platform.DateTime;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.layout.AnchoredNode;
import app.layout.ButtonView;
import app.layout.ImageView3;
import app.layout.GameLayer;
import app.layout.ImageView2;
import app.text.Canvas2;
import game.meditation.MeditationScreen;
import app.arena.ArenaAwardScene;
import app.village2.VillageBlock;
import app.village2.VillageItem;
import screen.bonus.BonusScreen;
import app.menu.DailyTargetScene;
import app.menu.DailyTaskScene;
import app.menu.MenuActionHandler;
import app.menu.VipRewardTask;
import app.exchange2.ExchangeScreen;
import app.battle3.BattleScreen;
import app.gem.ui.GemScreen;
import app.fight.ArenaScreen;
import app.scene2.MagicScene;
import app.breed.BreedIsland;
import app.village3.HuntScene;
import screen.labyrinth.LabyrinthExchangeScreen;
import screens.loginreward.DailyRewardView;
import screens.loginreward.LoginRewardPage;
import game.village3.MainScene;
import app.shop3.MarketScene;
import screens.settings.SettingsScreen;
import app.monster.MonsterScreenHandler;
import app.monster.MonsterScreen;
import app.monster.EventScreen;
import app.monster.MonsterTarget;
import screen.overview.OverviewScreen;
import app.pet.gift.PetGiftAction;
import app.pet.gift.PetGiftData;
import app.pet.gift.PetGiftScene;
import app.pet.gift.PetGiftWindow;
import village.pet.PetIndexComparator;
import village.pet.PetPanel;
import village.pet.ConfirmHandler;
import village.pet.PetSlot;
import app.pet.scene.PetScene;
import screen.practice.DoublePracticeScreen;
import app.redpacket.RedPacketItem;
import app.redpacket.RedPacketPage;
import app.redpacket.RedPacketRefresher;
import app.redpacket.RedPacketTip;
import screens.skill.SkillPage;
import screens.skill.SkillTip;
import app.village6.VillageScreen;
import app.village5.VillageReward;
import app.talvarel.VillageEvent;
import app.village4.VillageDayItem;
import app.village4.VillageRewardPage;
import app.worship.VillageWorshipScene;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;
import app.ordered.ListSorter;
import app.dialog.MenuPanel;
import app.dialog.ScrollGridView;
import app.dialog.ScrollableList;

/**
 * FinishHandler callback whose detach override does all the work; one instance serves one host
 * scene and one action code, both normally set through setState before detach runs.
 */
public final class ActionHandler extends FinishHandler {

    /**
     * Selects the outer branch in detach: 0, 1, 2 and 9 do work, and any other value only closes
     * the host's popups and returns.
     */
    public int action;
    /**
     * Defaults to the handler's current object cast to VillageScene when the instance is created,
     * so construction throws ClassCastException if current is some other type; setState replaces
     * it.
     */
    public VillageScene host = (VillageScene) ActionHandler.current;

    /**
     * The type of state depends on the action code: an IntHolder for 0 and 2, a Mission for 1, and
     * ignored for 9, so a mismatched object fails with ClassCastException at the cast.
     */
    @Override
    public final void detach(BaseState state) {
        // Runs before the switch, so popups close for every action code, including the unhandled
        // ones that fall to the default branch.
        host.closePopups();

        switch (action) {
            case 0:
                // The choice is stored on the host before dispatch, so any screen opened below can
                // already read it from pendingAction.
                host.pendingAction = ((IntHolder) state).value;
                // Values with no case here still keep the stored pendingAction and still reach the
                // childSurface forwarding below.
                switch (host.pendingAction) {
                    case 5:
                        host.openBuildScreen(-1);
                        break;
                    case 8:
                        // Same screen as choice 21 of action 2.
                        new MainScene().buildScene();
                        break;
                    case 9:
                        new SettingsScreen().open();
                        break;
                    case 11:
                        new MarketScene().setupScene();
                        break;
                    case 12:
                        new GemScreen().enterHero((app.pet.Pet) null);
                        break;
                    case 14:
                        new PetScene().open();
                        break;
                    case 15:
                        // Opens this screen through the save base's createScene instead of
                        // constructing a screen object here; choices 6, 12 and 24 of action 2 use
                        // the same call with other ids.
                        host.game.saveBase.createScene(11, 1, false);
                        break;
                    case 16:
                        new TreasureScene().populateRewards();
                        break;
                    case 17:
                        new BattleScreen().enter();
                        break;
                    case 18:
                        new VillageScreen().setupScreen();
                        break;
                    case 20:
                        // The block is built inline: layout 28 is loaded, its view sized, node 6's
                        // bounds kept as point, then a list of the mission dialog entries is
                        // attached and the block is centered.
                        VillageBlock dialog = new VillageBlock();
                        dialog.listener = null;
                        dialog.scene.load(28, -1);
                        dialog.node = dialog.scene.createView(28);
                        dialog.node.refreshSize();
                        dialog.point = dialog.node.boundsFor(6);
                        // The list is created only when the block has none, so an existing list is
                        // reused with its own items instead of being rebuilt.
                        if (dialog.parent2 == null) {
                            ObjectList gifts = dialog.game.missionData.dialogList;
                            VillageItem delegate = new VillageItem();
                            // The row delegate gets its own render info and loads the same layout
                            // 28, so rows are drawn from their own copy of the view rather than
                            // the dialog's.
                            delegate.scene = delegate.game.buildRenderInfo();
                            delegate.scene.load(28, -1);
                            delegate.node = delegate.scene.createView(28);
                            dialog.parent2 = new ScrollableList();
                            dialog.parent2.interactive = false;
                            // Both the last argument and the list's interactive flag are off here,
                            // so this list is set up with no action listener for its rows.
                            ScrollableList.setup(dialog.parent2, false, gifts, delegate, null);
                            dialog.parent2.itemGap = 2;
                        }
                        // The block's owner is pointed at the list before the list is added as a
                        // child sprite.
                        dialog.owner = dialog.parent2;
                        Scene.addSprite(dialog, dialog.parent2, null);
                        // Centers the block on screen: a 480 wide screen and a 400 wide node give
                        // x = 40.
                        int x = (dialog.screenWidth - dialog.node.width) / 2;
                        int y = (dialog.screenHeight - dialog.node.height) / 2;
                        // Keeps the top edge at least 28 down: with screen height 480 and node
                        // height 440 the centered y would be 20, so it becomes 28.
                        if (y < 28) {
                            y = 28;
                        }
                        MoveAnimation action2 = new MoveAnimation();
                        // Every popup in this method starts its MoveAnimation with these same
                        // arguments before handing it to startDrag.
                        MoveAnimation.start(action2, dialog, false, 6, 0, 255);
                        // Places the block at the computed position with the view's size and
                        // attaches the animation started above.
                        Sprite.startDrag(dialog, action2, x, y, dialog.node.width, dialog.node.height);
                        break;
                    case 23:
                        // Opens the address held in the session's nameFour field through the
                        // platform utility.
                        AppUtil.openUrl(GameSession.getInstance().nameFour);
                        break;
                    case 31:
                        // Only records the Chinese re-login notice as the game's error message
                        // when the account is not logged in; nothing else happens here either way.
                        if (!host.game.accountState.isLoggedIn()) {
                            host.game.errorMessage = new Text("长时间未登录，需要重新登录");
                        }
                        break;
                    default:
                        break;
                }
                // After any choice, the same IntHolder is passed on to the host's child surface if
                // one exists; both paths then return.
                if (host.childSurface != null) {
                    host.childSurface.detach(state);
                    return;
                }
                return;
            case 1:
                // Clears the host's selected slot before the mission completes.
                host.selectedSlot = -1;
                GameState gameState = GameState.getInstance();
                // The menu surface is detached with a null state before the task is finished, so
                // its own detach logic runs first.
                if (host.menuSurface != null) {
                    host.menuSurface.detach(null);
                }
                Mission info = (Mission) state;
                // Hands the Mission passed in as state to the global mission data, which completes
                // it.
                gameState.missionData.finishTask(info);
                return;
            case 2:
                // The menu surface is detached before the choice is dispatched, so the menu closes
                // whichever screen follows.
                if (host.menuSurface != null) {
                    host.menuSurface.detach(null);
                }
                int actionId = ((IntHolder) state).value;
                host.pendingAction = actionId;
                switch (actionId) {
                    case 0:
                        // Fully qualified names are used because several packages declare a class
                        // named VillageScene, including this handler's own host type.
                        new app.scene3.VillageScene().showDialog();
                        break;
                    case 1: {
                        // Arena award popup: layout 92 with no list; node 1's text gets its three
                        // tokens replaced by arena values.
                        ArenaAwardScene panel = new ArenaAwardScene();
                        panel.village.load(92, -1);
                        panel.view = panel.village.createView(92);
                        panel.view.refreshSize();
                        panel.dialog = null;
                        // Challenges left, award rank and days until the reward are turned into
                        // text first and then substituted for tokens 0, 1 and 2 in one chained
                        // replaceAll.
                        Text pClassTimes = Text.fromInt(panel.game.residenceData.arenaData.challengesLeft);
                        Text pRank = Text.fromInt(panel.game.residenceData.arenaData.awardRank);
                        Text nextPseudoType = Text.fromInt(panel.game.residenceData.arenaData.daysUntilReward());
                        GameLayer contentText = (GameLayer) panel.view.nodeAt(1);
                        contentText.text = contentText.text.replaceAll(panel.game.tokenDollar0, pClassTimes).replaceAll(panel.game.tokenDollar1, pRank).replaceAll(panel.game.tokenDollar2, nextPseudoType);

                        MoveAnimation animation = new MoveAnimation();
                        MoveAnimation.start(animation, panel, false, 6, 0, 255);
                        // Unlike the other popups here, this one is centered with no 28 pixel
                        // floor on y.
                        Sprite.startDrag(panel, animation, (panel.screenWidth - panel.view.width) / 2,
                                (panel.screenHeight - panel.view.height) / 2,
                                panel.view.width,
                                panel.view.height);
                        break;
                    }
                    case 2:
                        new app.village11.VillageScene().open();
                        break;
                    case 3:
                        new app.village9.VillageScreen().open();
                        break;
                    case 4: {
                        // Login reward page: layout 73, node 3 kept as label and node 2's bounds
                        // as the area the reward list fills.
                        LoginRewardPage page = new LoginRewardPage();
                        page.session.load(73, -1);
                        page.view = page.session.createView(73);
                        page.view.refreshSize();
                        page.label = (AnchoredNode) page.view.nodeAt(3);
                        page.window = null;
                        Rect2 area = page.view.boundsFor(2);
                        DailyRewardView view = new DailyRewardView();
                        view.session = view.game.buildRenderInfo();
                        view.session.load(73, -1);
                        view.bindCursor(view.session.createView(73));
                        ScrollableList widget = new ScrollableList();
                        // Each pending life skill entry becomes a row drawn by a DailyRewardView,
                        // with no row listener, and the list is sized to node 2's bounds before it
                        // joins the page.
                        ScrollableList.setup(widget, true, page.game.lifeSkillData.pending, view, null);
                        widget.itemGap = 12;
                        widget.scrollOffset = 0;
                        Sprite.setBounds(widget, area.x, area.y, area.width, area.height);
                        Scene.addSprite(page, widget, null);
                        MoveAnimation action4 = new MoveAnimation();
                        MoveAnimation.start(action4, page, false, 6, 0, 255);
                        // This page is also centered with no 28 pixel floor on y.
                        Sprite.startDrag(page, action4, (page.screenWidth - page.view.width) / 2,
                                (page.screenHeight - page.view.height) / 2,
                                page.view.width,
                                page.view.height);
                        break;
                    }
                    case 5: {
                        // Daily target panel: layout 103, an optional VIP list, a reward strip cut
                        // into equal cells and a task list, opened and refreshed only after both
                        // lists are attached.
                        DailyTargetScene targetScene = new DailyTargetScene();
                        targetScene.popupMenu = null;
                        // The active count is recorded first, so the panel rebuilds its list only
                        // when it grows; then each reward tier's state is refreshed.
                        targetScene.lastRewardCount = targetScene.game.dailyTargetData.activeCount;
                        targetScene.game.dailyTargetData.refreshSlotStates();
                        targetScene.uiManager.load(103, -1);
                        targetScene.sprite = targetScene.uiManager.createView(103);
                        targetScene.sprite.frameIndex = 0;
                        targetScene.sprite.refreshSize();

                        targetScene.anchor = targetScene.sprite.boundsFor(6);
                        // The VIP list is built and attached only when the session index is at
                        // least 11; below that the panel has no overlay.
                        if (GameSession.getInstance().index >= 11) {
                            if (targetScene.progressDialog == null) {
                                ObjectList list = new ObjectList();
                                int total = targetScene.game.vipConfig.entries.size();
                                // Starts at index 1, so entry 0 of the VIP config is never listed;
                                // of the rest, only enabled entries are kept.
                                for (int i = 1; i < total; i++) {
                                    HeroUnit hero = (HeroUnit) targetScene.game.vipConfig.entries.get(i);
                                    if (hero.enabled) {
                                        list.add(hero);
                                    }
                                }
                                VipRewardTask item = new VipRewardTask();
                                item.player = item.game.buildRenderInfo();
                                item.player.load(132, -1);
                                item.setRoom(item.player.createView(132));
                                targetScene.progressDialog = new ScrollableList();
                                ScrollableList.setup(targetScene.progressDialog, false, list, item, null);
                                targetScene.progressDialog.scrollOffset = 0;
                                targetScene.progressDialog.itemGap = 2;
                            }
                            // The panel's overlay is the VIP list: each tick it is placed at
                            // the anchor with node 6's size.
                            targetScene.overlay = targetScene.progressDialog;
                            Scene.addSprite(targetScene, targetScene.progressDialog, null);
                        }
                        // Node 7 gives the reward strip bounds and node 5 the label behind it;
                        // heightDiff keeps how much wider the label is than the strip.
                        targetScene.bounds = targetScene.sprite.boundsFor(7);
                        Rect2 labelBounds = targetScene.sprite.boundsFor(5);
                        int heightDiff = labelBounds.width - targetScene.bounds.width;
                        targetScene.rewardIcon = (ButtonView) targetScene.sprite.nodeAt(11);
                        targetScene.layoutRewardIcon();
                        Rect2 area5 = targetScene.sprite.boundsFor(21);
                        ObjectList rewards = targetScene.game.dailyTargetData.taskSlots.items;
                        int count = rewards.size();
                        // the reward strip is cut to a whole number of equal cells
                        int itemHeight = targetScene.bounds.width / count;
                        // Example: a 305 wide strip with 4 slots gives 76 wide cells, and the
                        // strip shrinks to 304 so no partial cell is left.
                        targetScene.bounds.width = itemHeight * count;
                        area5.width = targetScene.bounds.width;
                        // The task list starts half a cell right of the strip: with bounds.x 20
                        // and 76 wide cells it starts at 58.
                        area5.x = targetScene.bounds.x + itemHeight / 2;
                        ImageView3 iconView2 = (ImageView3) targetScene.sprite.nodeAt(5);
                        // The label keeps its extra width over the trimmed strip: label 325 and
                        // strip 305 give a difference of 20, so after trimming to 304 the label is
                        // laid out 324 wide.
                        iconView2.layout(targetScene.sprite.width,
                                targetScene.sprite.height,
                                labelBounds.x,
                                labelBounds.y,
                                targetScene.bounds.width + heightDiff,
                                labelBounds.height);
                        // Mode 3 ties this listener to the target scene; it is passed as the row
                        // action listener of the task list.
                        MenuActionHandler listener = new MenuActionHandler();
                        listener.setMode(targetScene, 3);
                        DailyTaskScene delegate2 = new DailyTaskScene();
                        delegate2.uiManager = delegate2.game.buildRenderInfo();
                        delegate2.uiManager.load(103, -1);
                        // Each task row is bound with the cell width computed above, so rows line
                        // up with the strip cells.
                        delegate2.bindSprite(delegate2.uiManager.createView(103), itemHeight);
                        targetScene.infoDialog = new ScrollableList();
                        ScrollableList.setup(targetScene.infoDialog, true, rewards, delegate2, listener);
                        targetScene.infoDialog.scrollOffset = 0;
                        targetScene.infoDialog.itemGap = 0;
                        Sprite.setBounds(targetScene.infoDialog, area5.x, area5.y, area5.width, area5.height);
                        Scene.addSprite(targetScene, targetScene.infoDialog, null);
                        // Runs only after both lists are attached, so the reward dialog and
                        // progress refresh act on the finished panel.
                        targetScene.openRewardDialog();
                        targetScene.refreshProgress();
                        int x3 = (targetScene.screenWidth - targetScene.sprite.width) / 2;
                        int y3 = (targetScene.screenHeight - targetScene.sprite.height) / 2;
                        if (y3 < 28) {
                            y3 = 28;
                        }
                        MoveAnimation action5 = new MoveAnimation();
                        MoveAnimation.start(action5, targetScene, false, 6, 0, 255);
                        Sprite.startDrag(targetScene, action5, x3, y3, targetScene.sprite.width, targetScene.sprite.height);
                        break;
                    }
                    case 6:
                        host.game.saveBase.createScene(5, 1, false);
                        break;
                    case 7:
                        new ArenaScreen().init();
                        break;
                    case 8: {
                        // The manor scene is looked up in the save base by the farm world view; a
                        // CityAction configured with it and 16 becomes the listener of the
                        // exchange page after that page is set up.
                        ManorScene carnivalScene = (ManorScene) Scene.findSprite(host.game.saveBase, host.game.farmWorldView, true);
                        CityAction bun = new CityAction();
                        bun.configure(carnivalScene, 16);
                        ExchangeScreen exchange = new ExchangeScreen();
                        exchange.setUpExchangePage();
                        exchange.listener = bun;
                        break;
                    }
                    case 9: {
                        // Pet panel: layout 108, gauge and mood nodes 60 and 61, base color from
                        // node 9, and a list of pet slots from group 2 with one slot selected.
                        village.pet.VillageScene petPanel = new village.pet.VillageScene();
                        petPanel.tooltipScene = null;
                        petPanel.timer.load(108, -1);
                        petPanel.map = petPanel.timer.createView(108);
                        petPanel.map.frameIndex = 0;
                        petPanel.map.refreshSize();
                        petPanel.gaugeSprite = (ButtonView) petPanel.map.nodeAt(60);
                        petPanel.moodSprite = (AnchoredNode) petPanel.map.nodeAt(61);
                        petPanel.baseColor = ((ButtonView) petPanel.map.nodeAt(9)).color;
                        // Any earlier list is removed from the panel before a new one is built, so
                        // two lists are never attached at once.
                        if (petPanel.dialog != null) {
                            Scene.removeSprite(petPanel, petPanel.dialog, null);
                            petPanel.dialog = null;
                        }
                        Rect2 area6 = petPanel.map.boundsFor(3);
                        ObjectList entries = petPanel.game.pets.petIndex.getPetsByGroup(2);
                        int entryCount = entries.size();
                        // Sorting happens in place before slots are built, so the sort order
                        // decides which locked pets make the cut.
                        ListSorter.sort(entries, new PetIndexComparator(), false);

                        // every pet up to the player's level, plus locked ones until the list holds three
                        ObjectList pets = new ObjectList();
                        // Example with player level 10: sorted levels 5, 8, 12, 15 give slots 5,
                        // 8, 12, stopping at size 3; levels 5, 8, 9, 12 give all four, since the
                        // size check runs only on locked entries.
                        for (int i = 0; i < entryCount; i++) {
                            PetSortEntry entry = (PetSortEntry) entries.get(i);
                            Pet pet = new Pet();
                            pet.template = entry;
                            pet.setLevel(1);
                            PetSlot slot = new PetSlot();
                            slot.pet = pet;
                            // A slot is marked selected when the player owns that pet's template;
                            // each slot carries a new level 1 Pet built from its entry.
                            slot.selected = petPanel.game.pets.isOwned(pet.template.id);
                            if (entry.level <= petPanel.game.getLevel()) {
                                pets.add(slot);
                            } else {
                                pets.add(slot);
                                if (pets.size() >= 3) {
                                    break;
                                }
                            }
                        }
                        int petCount = pets.size();
                        ConfirmHandler actionHandler = new ConfirmHandler();
                        actionHandler.setup(petPanel, 1);
                        PetPanel delegate3 = new PetPanel();
                        delegate3.timer = delegate3.game.buildRenderInfo();
                        delegate3.timer.load(109, -1);
                        delegate3.setup(delegate3.timer.createView(109));
                        petPanel.dialog = new ScrollableList();
                        ScrollableList.setup(petPanel.dialog, true, pets, delegate3, actionHandler);
                        petPanel.dialog.itemGap = -1;
                        Sprite.setBounds(petPanel.dialog, area6.x, area6.y, area6.width, area6.height);
                        Scene.addSprite(petPanel, petPanel.dialog, null);
                        // Rows must be laid out before contentSize is read on the next line.
                        petPanel.dialog.layoutItems();
                        int itemWidth = petPanel.dialog.contentSize;
                        // Offsets are stored times 100; a 300 wide list with 500 of content gets
                        // (300 - 500) * 100 = -20000, the position that shows the end of the row.
                        petPanel.dialog.scrollOffset = (petPanel.dialog.screenWidth - itemWidth) * 100;
                        int currentLevel = petPanel.game.getLevel();
                        int lastIndex = -1;
                        // Selects the first slot above the player's level, or the last slot when
                        // every listed pet is within reach.
                        for (int i = 0; i < petCount; i++) {
                            PetSlot petItem = (PetSlot) pets.get(i);
                            if (petItem.pet.template.level > currentLevel) {
                                lastIndex = i;
                                break;
                            }
                        }
                        if (lastIndex < 0) {
                            lastIndex = petCount - 1;
                        }
                        petPanel.dialog.selectedIndex = lastIndex;
                        // The selected slot is read back from the list's adapter and the labels
                        // refreshed only after the index is set.
                        petPanel.slot = (PetSlot) petPanel.dialog.adapter.get(lastIndex);
                        petPanel.refreshLabels();

                        // Although named i, this holds the panel's centered x position.
                        int i = (petPanel.screenWidth - petPanel.map.width) / 2;
                        int y4 = (petPanel.screenHeight - petPanel.map.height) / 2;
                        if (y4 < 28) {
                            y4 = 28;
                        }
                        MoveAnimation moveAction = new MoveAnimation();
                        MoveAnimation.start(moveAction, petPanel, false, 6, 0, 255);
                        Sprite.startDrag(petPanel, moveAction, i, y4, petPanel.map.width, petPanel.map.height);
                        break;
                    }
                    case 10: {
                        PetGiftWindow giftWindow = new PetGiftWindow();
                        // With no recharge days the window is never built; a menu panel shows the
                        // Chinese notice that the feature is not yet open.
                        if (giftWindow.game.redPacketData.rechargeDays.size() <= 0) {
                            GameState gs = giftWindow.game;
                            Text textPanel = new Text("该功能尚未开启。");
                            final MenuPanel drawEvent22 = new MenuPanel();
                            drawEvent22.openAt(textPanel, 1, null);
                        } else {
                            giftWindow.effect = null;
                            giftWindow.view.load(111, -1);
                            giftWindow.scene = giftWindow.view.createView(111);
                            giftWindow.scene.frameIndex = 0;
                            giftWindow.scene.refreshSize();
                            // Node 22's color is kept as normalColor, and node 23's text is kept
                            // as the time format before any changes.
                            giftWindow.normalColor = ((ButtonView) giftWindow.scene.nodeAt(22)).color;
                            giftWindow.timeLabel = (ButtonView) giftWindow.scene.nodeAt(23);
                            giftWindow.timeFormat = giftWindow.timeLabel.text;
                            if (giftWindow.overlay != null) {
                                Scene.removeSprite(giftWindow, giftWindow.overlay, null);
                                giftWindow.overlay = null;
                            }
                            Rect2 area7 = giftWindow.scene.boundsFor(3);
                            // Group 4 pets come first; an entry is marked not claimable whenever
                            // isMissing reports false for its id.
                            ObjectList petInfos = giftWindow.game.pets.petIndex.getPetsByGroup(4);
                            int petCount = petInfos.size();
                            ObjectList entries2 = new ObjectList();
                            for (int i = 0; i < petCount; i++) {
                                PetSortEntry entry = (PetSortEntry) petInfos.get(i);
                                PetGiftData data = new PetGiftData();
                                data.petInfo = entry;
                                if (!giftWindow.game.pets.isMissing(entry.id)) {
                                    data.canClaim = false;
                                }
                                entries2.add(data);
                            }
                            // Two farm NPC configs are appended when found; each is marked not
                            // claimable once the VIP gift count for its index is above zero.
                            ObjectConfig item = giftWindow.game.farmNpcs.findConfig(5019);
                            if (item != null) {
                                PetGiftData data = new PetGiftData();
                                data.monsterInfo = item;
                                if (giftWindow.game.vipGiftData.getCount(item.index) > 0) {
                                    data.canClaim = false;
                                }
                                entries2.add(data);
                            }
                            item = giftWindow.game.farmNpcs.findConfig(5020);
                            if (item != null) {
                                PetGiftData data = new PetGiftData();
                                data.monsterInfo = item;
                                if (giftWindow.game.vipGiftData.getCount(item.index) > 0) {
                                    data.canClaim = false;
                                }
                                entries2.add(data);
                            }
                            // The list, its listener and the first selected entry exist only when
                            // at least one entry was built; refreshRequirements below runs either
                            // way.
                            if (entries2.size() > 0) {
                                PetGiftAction panelAction = new PetGiftAction();
                                panelAction.window = giftWindow;
                                panelAction.actionCode = 1;
                                PetGiftScene delegate = new PetGiftScene();
                                delegate.view = delegate.game.buildRenderInfo();
                                delegate.view.load(111, -1);
                                delegate.init(delegate.view.createView(111));
                                giftWindow.overlay = new ScrollableList();
                                ScrollableList.setup(giftWindow.overlay, true, entries2, delegate, panelAction);
                                giftWindow.overlay.itemGap = 18;
                                giftWindow.overlay.scrollOffset = 0;
                                Sprite.setBounds(giftWindow.overlay,
                                        area7.x, area7.y, area7.width, area7.height);
                                Scene.addSprite(giftWindow, giftWindow.overlay, null);
                                giftWindow.overlay.layoutItems();
                                giftWindow.overlay.selectedIndex = 0;
                                giftWindow.giftData = (PetGiftData) entries2.get(0);
                            }
                            giftWindow.refreshRequirements();

                            int x16 = (giftWindow.screenWidth - giftWindow.scene.width) / 2;
                            int y16 = (giftWindow.screenHeight - giftWindow.scene.height) / 2;
                            if (y16 < 28) {
                                y16 = 28;
                            }
                            MoveAnimation animation16 = new MoveAnimation();
                            MoveAnimation.start(animation16, giftWindow, false, 6, 0, 255);
                            Sprite.startDrag(giftWindow, animation16, x16, y16,
                                    giftWindow.scene.width,
                                    giftWindow.scene.height);
                        }
                        break;
                    }
                    case 11: {
                        // Event screen: layout 114, node 1's text kept as formation, and a one-row
                        // target list built from config 5027 when it exists.
                        EventScreen drawEvent5 = new EventScreen();
                        drawEvent5.listener = null;
                        drawEvent5.pages.load(114, -1);
                        drawEvent5.sceneNode = drawEvent5.pages.createView(114);
                        drawEvent5.sceneNode.frameIndex = 0;
                        drawEvent5.sceneNode.refreshSize();
                        drawEvent5.messageLabel = (GameLayer) drawEvent5.sceneNode.nodeAt(1);
                        drawEvent5.formation = drawEvent5.messageLabel.text;
                        if (drawEvent5.dialogHost != null) {
                            Scene.removeSprite(drawEvent5, drawEvent5.dialogHost, null);
                            drawEvent5.dialogHost = null;
                        }
                        Rect2 area20 = drawEvent5.sceneNode.boundsFor(3);
                        ObjectList pets2 = new ObjectList();
                        ObjectConfig item = drawEvent5.game.farmNpcs.findConfig(5027);
                        if (item != null) {
                            MonsterTarget data = new MonsterTarget();
                            data.location = item;
                            // The target is marked as not a battle once the VIP gift count for its
                            // index is above zero.
                            if (drawEvent5.game.vipGiftData.getCount(item.index) > 0) {
                                data.isBattle = false;
                            }
                            pets2.add(data);
                        }
                        if (pets2.size() > 0) {
                            MonsterScreenHandler eventAction = new MonsterScreenHandler();
                            eventAction.screen = drawEvent5;
                            eventAction.state = 1;
                            MonsterScreen eventItem = new MonsterScreen();
                            eventItem.pages = eventItem.game.buildRenderInfo();
                            eventItem.pages.load(114, -1);
                            eventItem.setCursor(eventItem.pages.createView(114));
                            drawEvent5.dialogHost = new ScrollableList();
                            ScrollableList.setup(drawEvent5.dialogHost, true, pets2, eventItem, eventAction);
                            drawEvent5.dialogHost.itemGap = 18;
                            drawEvent5.dialogHost.scrollOffset = 0;
                            Sprite.setBounds(drawEvent5.dialogHost, area20.x, area20.y, area20.width, area20.height);
                            Scene.addSprite(drawEvent5, drawEvent5.dialogHost, null);
                            drawEvent5.dialogHost.layoutItems();
                            // Selects through setSelectedIndex, while the pet and gift lists above
                            // assign selectedIndex directly.
                            drawEvent5.dialogHost.setSelectedIndex(0);
                            drawEvent5.rewardTarget = (MonsterTarget) pets2.get(0);
                        }
                        int x11 = (drawEvent5.screenWidth - drawEvent5.sceneNode.width) / 2;
                        int y11 = (drawEvent5.screenHeight - drawEvent5.sceneNode.height) / 2;
                        if (y11 < 28) {
                            y11 = 28;
                        }
                        MoveAnimation animation11 = new MoveAnimation();
                        MoveAnimation.start(animation11, drawEvent5, false, 6, 0, 255);
                        Sprite.startDrag(drawEvent5, animation11, x11, y11, drawEvent5.sceneNode.width, drawEvent5.sceneNode.height);
                        break;
                    }
                    case 12:
                        host.game.saveBase.createScene(8, 1, false);
                        break;
                    case 13:
                        new EscortDialog().show();
                        break;
                    case 14:
                        new MeditationScreen().setupScene();
                        break;
                    case 15:
                        new VillageWorshipScene().initialize();
                        break;
                    case 16:
                        new LabyrinthExchangeScreen().open();
                        break;
                    case 17:
                        new MagicScene().initLayout();
                        break;
                    case 18:
                        ((ManorScene) Scene.findSprite(host.game.saveBase, host.game.farmWorldView, true)).showTreasureMenu();
                        break;
                    case 19:
                        new BonusScreen().open();
                        break;
                    case 20:
                        new BreedIsland().openBreedIsland();
                        break;
                    case 21:
                        new MainScene().buildScene();
                        break;
                    case 22:
                        new HuntScene().initScene();
                        break;
                    case 23: {
                        // Reward calendar: layout 72, a row for each recharge day, and the list
                        // scrolled so today's row is centered where it can be.
                        VillageRewardPage page24 = new VillageRewardPage();
                        page24.ticker.load(72, -1);
                        page24.pageView = page24.ticker.createView(72);
                        page24.pageView.refreshSize();
                        page24.closeLabel = (AnchoredNode) page24.pageView.nodeAt(3);
                        page24.dialog = null;
                        Rect2 area24 = page24.pageView.boundsFor(2);
                        VillageDayItem dayItem = new VillageDayItem();
                        dayItem.view = dayItem.game.buildRenderInfo();
                        dayItem.view.load(72, -1);
                        dayItem.setFrame(dayItem.view.createView(72));
                        ScrollableList widget24 = new ScrollableList();
                        ScrollableList.setup(widget24, true, page24.game.redPacketData.rechargeDays, dayItem, null);
                        widget24.itemGap = 12;
                        Sprite.setBounds(widget24, area24.x, area24.y, area24.width, area24.height);
                        Scene.addSprite(page24, widget24, null);
                        widget24.layoutItems();
                        // find the day whose 24 hour window, counted from a fixed start in seconds, holds the current time
                        int todayIdx = 0;
                        RechargeCalendar recharge = page24.game.redPacketData;
                        // Current time in seconds, read from the game's second map holder.
                        int now = recharge.game.mapHolder2.currentTime();
                        for (int i = 0; i < recharge.days; i++) {
                            // Day i covers the 86400 seconds starting at the fixed start plus i
                            // days; if no day matches, todayIdx stays 0.
                            int beginDay = 1360425600 + 86400 * i;
                            if (now >= beginDay && now <= beginDay + 86400 - 1) {
                                todayIdx = i;
                                break;
                            }
                        }
                        // Offset that centers today's row: area 400, gap 12, row width 80 and
                        // today 3 give 200 - (3 * 92 + 40) = -116.
                        int y24 = area24.width / 2 - (todayIdx * (widget24.itemGap + dayItem.screenWidth) + dayItem.screenWidth / 2);
                        // Most negative allowed offset; the offset is clamped between it and 0, so
                        // the list never scrolls past either end.
                        int end24 = area24.width - widget24.contentSize;
                        if (y24 > 0) {
                            y24 = 0;
                        } else if (y24 < end24) {
                            y24 = end24;
                        }
                        // Stored times 100, like the pet list: -116 becomes -11600.
                        widget24.scrollOffset = y24 * 100;
                        MoveAnimation action24 = new MoveAnimation();
                        MoveAnimation.start(action24, page24, false, 6, 0, 255);
                        Sprite.startDrag(page24, action24, (page24.screenWidth - page24.pageView.width) / 2,
                                (page24.screenHeight - page24.pageView.height) / 2,
                                page24.pageView.width,
                                page24.pageView.height);
                        break;
                    }
                    case 24:
                        host.game.saveBase.createScene(12, 1, false);
                        break;
                    case 25:
                        new app.battle7.VillageScene().openFruitMachine();
                        break;
                    case 26: {
                        // Red packet page: layout 129, a description with dates and a rate filled
                        // in, a grid of days, and a shopping request sent after the page is shown.
                        RedPacketPage page16 = new RedPacketPage();
                        page16.dialog = null;
                        page16.ticker.load(129, -1);
                        page16.pageView = page16.ticker.createView(129);
                        page16.pageView.refreshSize();
                        GameLayer text17 = (GameLayer) page16.pageView.nodeAt(4);
                        Text text19 = page16.game.shoppingSeedData.description;
                        // timestamps are in seconds; "000" turns them into milliseconds
                        DateTime activityTime17 = DateTime.parse(Text.fromInt(page16.game.timeWindows.period.start).concat("000"));
                        activityTime17.applyZone(DateTime.local());
                        Text temp17 = Text.fromInt(activityTime17.month() + 1);
                        text19 = text19.replaceAll(page16.game.tokenDollar0, temp17);
                        temp17 = Text.fromInt(activityTime17.dayOfMonth());
                        text19 = text19.replaceAll(page16.game.tokenDollar1, temp17);
                        // One second is taken off settlement end so the date shown is that of the
                        // last second before the end; tokens 2 and 3 get it.
                        activityTime17 = DateTime.parse(Text.fromInt(page16.game.shoppingSeedData.settlementEndTime - 1).concat("000"));
                        activityTime17.applyZone(DateTime.local());
                        temp17 = Text.fromInt(activityTime17.month() + 1);
                        text19 = text19.replaceAll(page16.game.tokenDollar2, temp17);
                        temp17 = Text.fromInt(activityTime17.dayOfMonth());
                        text19 = text19.replaceAll(page16.game.tokenDollar3, temp17);
                        // Token 4 gets the reward rate, then tokens 5 and 6 the settlement end
                        // itself and tokens 7 and 8 the day of the last second before the period
                        // ends.
                        temp17 = Text.fromInt(page16.game.shoppingSeedData.rewardRate);
                        text19 = text19.replaceAll(page16.game.tokenDollar4, temp17);
                        activityTime17 = DateTime.parse(Text.fromInt(page16.game.shoppingSeedData.settlementEndTime).concat("000"));
                        activityTime17.applyZone(DateTime.local());
                        temp17 = Text.fromInt(activityTime17.month() + 1);
                        text19 = text19.replaceAll(page16.game.tokenDollar5, temp17);
                        temp17 = Text.fromInt(activityTime17.dayOfMonth());
                        text19 = text19.replaceAll(page16.game.tokenDollar6, temp17);
                        activityTime17 = DateTime.parse(Text.fromInt(page16.game.timeWindows.period.end - 1).concat("000"));
                        activityTime17.applyZone(DateTime.local());
                        temp17 = Text.fromInt(activityTime17.month() + 1);
                        text19 = text19.replaceAll(page16.game.tokenDollar7, temp17);
                        temp17 = Text.fromInt(activityTime17.dayOfMonth());
                        text19 = text19.replaceAll(page16.game.tokenDollar8, temp17);
                        text17.text = text19;

                        page16.amountLabel = (ButtonView) page16.pageView.nodeAt(2);
                        // The label's original text is kept in message and the label itself is
                        // blanked.
                        page16.message = page16.amountLabel.text;
                        page16.amountLabel.text = new Text();
                        RedPacketItem item = new RedPacketItem();
                        item.view = item.game.buildRenderInfo();
                        item.view.load(129, -1);
                        item.setFrame(item.view.createView(129));
                        RedPacketTip tip3 = new RedPacketTip();
                        tip3.page = page16;
                        tip3.mode = 0;
                        Rect2 area18 = page16.pageView.boundsFor(6);
                        page16.pageStyle = new ScrollGridView();
                        // The grid shows the page's day list, drawn by RedPacketItem rows with a
                        // mode 0 RedPacketTip as listener.
                        ScrollGridView.setUp(page16.pageStyle, false, page16.dayList, item, tip3);
                        Sprite.setBounds(page16.pageStyle, area18.x, area18.y, area18.width, area18.height);
                        page16.pageStyle.scrollOffset = 0;
                        page16.pageStyle.spacingH = 2;
                        page16.pageStyle.spacingV = 2;
                        Scene.addSprite(page16, page16.pageStyle, null);
                        int x18 = (page16.screenWidth - page16.pageView.width) / 2;
                        int y18 = (page16.screenHeight - page16.pageView.height) / 2;
                        if (y18 < 28) {
                            y18 = 28;
                        }
                        MoveAnimation action18 = new MoveAnimation();
                        MoveAnimation.start(action18, page16, false, 6, 0, 255);
                        Sprite.startDrag(page16, action18, x18, y18, page16.pageView.width, page16.pageView.height);
                        // The refresher keeps the page, so the getDailyShopping response can reach
                        // the popup already on screen.
                        RedPacketRefresher listener16 = new RedPacketRefresher();
                        listener16.page = page16;
                        GameState instance = GameState.getInstance();
                        instance.stateMachine.sendRequest(instance.stateMachine.apiHost, new Text("villagecp"), new Text("shopping"),
                                new Text("getDailyShopping"), 8300, new ConfigNode(), true, true, true, listener16);
                        break;
                    }
                    case 27: {
                        // Skill page: layout 131, rules text in node 1, the page resized to fit
                        // that text, and a rank request sent after it is shown.
                        SkillPage page11 = new SkillPage();
                        page11.session.load(131, -1);
                        page11.view = page11.session.createView(131);
                        page11.view.refreshSize();
                        Text text10 = page11.game.levelRush.rulesText;
                        GameLayer content = (GameLayer) page11.view.nodeAt(1);
                        content.text = text10;
                        Rect2 area10 = page11.view.boundsFor(1);
                        // grow or shrink the page by the difference between the text area and the measured text
                        Canvas2 utils2 = new Canvas2();
                        utils2.setSize(area10.width, area10.height);
                        utils2.setStyle(content.fontSize, content.color, content.outlineColor, content.lineSpacing, 6, content.outlineFlags);
                        utils2.setText(text10);
                        utils2.layout();
                        // Example: a 400 wide page with a 300 wide text area and text measured 250
                        // wide becomes 350; height changes the same way.
                        page11.view.width = (short) (page11.view.width - area10.width + utils2.width);
                        page11.view.height = (short) (utils2.height + (page11.view.height - area10.height));
                        ButtonView timeButton = (ButtonView) page11.view.nodeAt(4);
                        Text timeText = timeButton.text;
                        // Token 0 of node 4's text becomes the formatted end time of the rush
                        // window.
                        timeButton.text = timeText.replaceAll(page11.game.tokenDollar0, GameState.formatTime(page11.game.timeWindows.rush.end));
                        page11.label = (ButtonView) page11.view.nodeAt(2);
                        // Node 2's original text is kept in the page and the label blanked.
                        page11.text = page11.label.text;
                        page11.label.text = new Text();
                        MoveAnimation action10 = new MoveAnimation();
                        MoveAnimation.start(action10, page11, false, 6, 0, 255);
                        Sprite.startDrag(page11, action10, (page11.screenWidth - page11.view.width) / 2,
                                (page11.screenHeight - page11.view.height) / 2,
                                page11.view.width,
                                page11.view.height);
                        SkillTip tip = new SkillTip();
                        tip.page = page11;
                        GameState instance = GameState.getInstance();
                        // The tip holds the page, so the getMyLevelRushRank response can reach the
                        // open page.
                        instance.stateMachine.sendRequest(instance.stateMachine.apiHost, new Text("villagecp"), new Text("activities"),
                                new Text("getMyLevelRushRank"), 8500, new ConfigNode(), false, true, true, tip);
                        break;
                    }
                    case 28: {
                        // Event popup: layout 124; node 5's image comes from the server logic's
                        // pak named tmWheel, then labels refresh and node 5's bounds are kept.
                        VillageEvent drawEvent6 = new VillageEvent();
                        drawEvent6.listener = null;
                        drawEvent6.view.load(124, -1);
                        drawEvent6.root = drawEvent6.view.createView(124);
                        drawEvent6.root.refreshSize();
                        int x23 = (drawEvent6.screenWidth - drawEvent6.root.width) / 2;
                        int y23 = (drawEvent6.screenHeight - drawEvent6.root.height) / 2;
                        if (y23 < 28) {
                            y23 = 28;
                        }
                        drawEvent6.data = (app.layout.Sprite) drawEvent6.root.nodeAt(5);
                        Text text23 = new Text("tmWheel");
                        drawEvent6.data.image = drawEvent6.game.serverLogic.getPak(text23, null);
                        drawEvent6.refreshLabels();
                        drawEvent6.bounds = drawEvent6.root.boundsFor(5);
                        MoveAnimation action23 = new MoveAnimation();
                        MoveAnimation.start(action23, drawEvent6, false, 6, 0, 255);
                        Sprite.startDrag(drawEvent6, action23, x23, y23, drawEvent6.root.width, drawEvent6.root.height);
                        break;
                    }
                    case 29: {
                        app.village5.VillageScene page4 = new app.village5.VillageScene();
                        page4.popup = null;
                        page4.layer.load(132, -1);
                        page4.sprite = page4.layer.createView(132);
                        page4.sprite.refreshSize();
                        page4.bounds = page4.sprite.boundsFor(6);
                        // The reward list is built only when the page has none, then set as target
                        // and attached.
                        if (page4.dialog == null) {
                            ObjectList items3 = page4.game.myRewards.tasks;
                            VillageReward rewardItem = new VillageReward();
                            rewardItem.layer = rewardItem.game.buildRenderInfo();
                            rewardItem.layer.load(132, -1);
                            rewardItem.sprite = rewardItem.layer.createView(132);
                            page4.dialog = new ScrollableList();
                            ScrollableList.setup(page4.dialog, false, items3, rewardItem, null);
                            page4.dialog.itemGap = 2;
                        }
                        page4.target = page4.dialog;
                        Scene.addSprite(page4, page4.target, null);
                        int x4 = (page4.screenWidth - page4.sprite.width) / 2;
                        int y4 = (page4.screenHeight - page4.sprite.height) / 2;
                        if (y4 < 28) {
                            y4 = 28;
                        }
                        MoveAnimation action4 = new MoveAnimation();
                        MoveAnimation.start(action4, page4, false, 6, 0, 255);
                        Sprite.startDrag(page4, action4, x4, y4, page4.sprite.width, page4.sprite.height);
                        GameState instance = GameState.getInstance();
                        // No listener is passed, so nothing in this method handles the getmyreward
                        // response.
                        instance.stateMachine.sendRequest(instance.stateMachine.apiHost, new Text("villagecp"), new Text("reward"),
                                new Text("getmyreward"), 8600, new ConfigNode(), false, true, true, null);
                        break;
                    }
                    case 30:
                        new OverviewScreen().open();
                        break;
                    default:
                        break;
                }
                return;
            case 9:
                // Loads the player's avatar through the cache, passing the default avatar image as
                // the second argument.
                AvatarImageEntry avatar = host.game.avatarCache.loadEntry(host.game.player.avatarUrl, host.game.defaultAvatar.avatarImage);
                ((ImageView2) host.viewTemplate.nodeAt(2)).image = avatar.getImage();
                return;
            default:
                return;
        }
    }

    /**
     * Binds the scene and action code that detach reads, replacing the host taken from current.
     */
    public final void setState(final VillageScene host, final int action) {
        this.host = host;
        this.action = action;
    }
}
