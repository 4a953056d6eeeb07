/*
 * Runs a friends panel with five tabs: private messages, friend requests, friend search, system
 * messages and spending records. init loads layout 29, builds the tab strip with a mode-0
 * FriendsAction, and calls switchTab. switchTab keeps only one content sprite attached in
 * activePanel and builds each tab's content the first time that tab is selected. updateTree runs
 * every frame. It handles the panel's own buttons, refreshes tab badges, re-sends a data request
 * for tab 0 or 1 about every 60 time units, and keeps the active content sized to the panel's
 * content area. init must run before updateTree or draw, because panel and window are only set
 * there.
 */
package app.social2;

import app.dialog.DialogBox;
import app.dialog.ListDialog;
import app.dialog.PlainList;
import app.dialog.ScrollableList;
import app.friend.request.FriendRequestScreen;
import app.friend.search.FriendSearchScreen;
import app.layout.AnimationCursor;
import app.layout.AnchoredNode;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.GameState;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.profile.load.ProfileLoadScreen;
import f.ak.shop.ShopScreen;
import f.ak.shop.ShoppingLogScreen;
import f.ak.trade.TradeScreen;
import app.village12.PrivateMessageApi;
import app.village12.UserInfoApi;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class FriendsScreen extends Scene {

    /**
     * View built from layout 29. Node 5 is the badge, bounds 6 is the content area, bounds 20 is
     * the tab strip area, and processInput returns the button codes that updateTree acts on.
     */
    public AnimationCursor panel;

    public FinishHandler connection;

    public PlainList window;

    /**
     * Tab contents are created by switchTab on the first visit and kept afterwards. Each stays
     * null until its tab is first chosen, which is why update null-checks them.
     */
    public ScrollableList chatTab;
    public ScrollableList searchTab;
    public FriendSearchScreen messageTab;
    public PlainList requestTab;
    public ShoppingLogScreen recordTab;

    /**
     * Top-left corner of the content area, captured once in init; width and height are re-read
     * from bounds 6 whenever they are needed.
     */
    public Rect2 buttonBounds;
    /**
     * Holds the tab window's width measured after resizeToContent in init; updateTree narrows the
     * window only when the tab area is smaller than this.
     */
    public int baseY;
    public AnchoredNode badge;
    /**
     * Time after which the next periodic data request may be sent, measured against
     * mapHolder2.currentTime().
     */
    public int nextRefreshTick;
    /**
     * The single tab content sprite currently attached, or null.
     */
    public Sprite activePanel;

    public PageList resources = game.buildRenderInfo();

    /**
     * Slot follows the tab order given in init. A count of zero or less removes the label, so a
     * negative count also shows nothing.
     */
    private void setBadge(int slot, int count) {
        ListDialog dialog = (ListDialog) window.sprites.get(slot);
        if (count > 0) {
            dialog.setHasItems(Text.fromInt(count));
        } else {
            dialog.setHasItems(null);
        }
    }

    /**
     * Returns false only when keep is already the active panel, so the caller does nothing.
     * Otherwise it detaches any current panel and returns true, telling the caller to attach one.
     * With no panel active, it returns true without removing anything.
     */
    private boolean clearActivePanelExcept(Sprite keep) {
        if (activePanel == null) {
            return true;
        }
        if (activePanel == keep) {
            return false;
        }
        Scene.removeSprite(this, activePanel, null);
        activePanel = null;
        return true;
    }

    @Override
    public final Sprite findChild(Text id, boolean recursive) {
        return Scene.findSprite(this, id, recursive);
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    /**
     * Every tab built so far is updated, including the detached ones, so cached tabs keep their
     * state while hidden.
     */
    @Override
    public final void update() {
        if (chatTab != null) {
            chatTab.update();
        }
        if (searchTab != null) {
            searchTab.update();
        }
        if (messageTab != null) {
            messageTab.update();
        }
        if (requestTab != null) {
            requestTab.update();
        }
        if (recordTab != null) {
            recordTab.update();
        }
        resources.clear();
        if (connection != null) {
            connection.detach(null);
        }
        Scene.resetSprites(this);
    }

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor handler) {
        Scene.addSprite(this, sprite, handler);
    }

    @Override
    public final void draw(Painter g) {
        // The panel background is drawn at this screen's global position with the combined tint,
        // and child sprites are then painted over it.
        int tint = Painter.multiplyColor(zOrder, alpha);
        panel.offsetX = (short) Sprite.getGlobalX(this);
        panel.offsetY = (short) Sprite.getGlobalY(this);
        panel.scale = tint;
        panel.draw(g);
        Scene.drawScene(this, g);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // Code 1 closes the screen and code 5 asks to reject all requests; other codes are
        // ignored.
        switch (panel.processInput()) {
            case 1: {
                game.playerStats.playSound(0);
                MoveAnimation anim = new MoveAnimation();
                // Plays a 255-to-0 MoveAnimation and passes it to the parent's removeSprite
                // together with this screen.
                MoveAnimation.start(anim, this, true, 6, 255, 0);
                parent.removeSprite(this, anim);
                break;
            }
            case 5: {
                game.playerStats.playSound(0);
                FriendsAction action = new FriendsAction();
                action.configure(this, 3);
                Text title = new Text("拒绝全部申请");
                Text message = new Text("是否拒绝全部申请？");
                // The confirmation reads "Reject all requests" / "Reject all requests?"; the
                // mode-3 action sends the request only if the dialog triggers it.
                new DialogBox().open(title, message, 6, action, null);
                break;
            }
            default:
                break;
        }

        // Badges are recomputed every frame for tabs 0, 1 and 3 only; tabs 2 and 4 never show a
        // count.
        setBadge(0, game.arenaData.friendIndex.onlineCount);
        setBadge(1, game.arenaData.limit);
        setBadge(3, game.arenaData.friendSorter.checkedCount);

        // request data refresh
        if (GameState.isInputEnabled()) {
            int now = game.mapHolder2.currentTime();
            // Example: with nextRefreshTick at 60 and now at 100, a request is sent and the next
            // one waits until the time passes 160. Nothing is sent while input is disabled, and
            // the timer is not moved then.
            if (nextRefreshTick < now) {
                now += 60;
                nextRefreshTick = now;
                // Only the message tab and the request tab poll; the other tabs request their data
                // once, when they are built.
                switch (window.selectedIndex) {
                    case 0: {
                        PrivateMessageApi api = game.stateMachine.pmHandler;
                        PrivateMessageApi.sendNewPm();
                    } break;
                    case 1: {
                        UserInfoApi api = game.stateMachine.matchHandler;
                        UserInfoApi.requestFriendInvite();
                    } break;
                    default:
                        break;
                }
            }
        }

        Rect2 bounds = panel.boundsFor(20);
        // Shrinks the tab window to the tab area when the area is narrower than the content width
        // from init. It never widens the window back.
        if (bounds.width < baseY) {
            window.screenWidth = bounds.width;
        }

        if (activePanel != null) {
            Rect2 bounds2 = panel.boundsFor(6);
            // The content is re-fitted to bounds 6 every frame, so a change in panel layout size
            // carries over to whichever tab is shown.
            Sprite.setBounds(activePanel, buttonBounds.x, buttonBounds.y, bounds2.width, bounds2.height);

            switch (window.selectedIndex) {
                case 1: {
                    // The badge shows only on the request tab when at least two requests are
                    // pending; with zero or one pending request, or on any other tab, it is
                    // hidden.
                    if (game.arenaData.pendingList.size() >= 2) {
                        badge.visible = true;
                    } else {
                        badge.visible = false;
                    }
                } break;
                default:
                    badge.visible = false;
                    break;
            }
        }

        // Scene input is handled last, after badges and layout have been updated for this frame.
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor handler) {
        Scene.removeSprite(this, sprite, handler);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    public final void init() {
        connection = null;
        resources.load(29, -1);
        panel = resources.createView(29);
        panel.refreshSize();
        badge = (AnchoredNode) panel.nodeAt(5);
        buttonBounds = panel.boundsFor(6);
        Rect2 bounds = panel.boundsFor(20);
        FriendsAction action = new FriendsAction();
        action.configure(this, 0);
        ObjectList tabs = new ObjectList();
        tabs.add(new Text("私信"));
        tabs.add(new Text("好友申请"));
        tabs.add(new Text("搜索好友"));
        tabs.add(new Text("系统消息"));
        tabs.add(new Text("消费记录"));
        ListDialog dialog = new ListDialog();
        dialog.load();
        window = new PlainList();
        // Selecting a tab item calls the mode-0 action, which calls switchTab with the new
        // selectedIndex.
        PlainList.setup(window, true, tabs, dialog, action);
        window.scrollbarWidth = 0;
        window.itemGap = 1;
        window.posX = bounds.x;
        window.posY = bounds.y;
        window.resizeToContent();
        // Recorded before screenHeight is overridden, as the content width that updateTree
        // compares against.
        baseY = window.screenWidth;
        window.screenHeight = bounds.height;
        window.offset = 0;
        window.selectedIndex = 0;
        Scene.addSprite(this, window, null);
        // selectedIndex was just set to 0, so the private-message tab is built and its first
        // request is sent here.
        switchTab();
        int centerX = (screenWidth - panel.width) / 2;
        int centerY = (screenHeight - panel.height) / 2;
        // The panel is centred, but its top edge stays at least 28 down; on a short screen it can
        // extend past the bottom.
        if (centerY < 28) {
            centerY = 28;
        }
        MoveAnimation anim = new MoveAnimation();
        // Entry animation runs from 0 to 255, the reverse of the close animation in updateTree.
        MoveAnimation.start(anim, this, false, 6, 0, 255);
        Sprite.startDrag(this, anim, centerX, centerY, panel.width, panel.height);
        // Delays the first periodic refresh, since switchTab has just sent the initial request.
        nextRefreshTick = game.mapHolder2.currentTime() + 60;
    }

    /**
     * Builds the selected tab's content on first use and reuses it afterwards. Re-selecting the
     * tab that is already shown is ignored by clearActivePanelExcept.
     */
    public final void switchTab() {
        switch (window.selectedIndex) {
            case 0: {
                if (clearActivePanelExcept(chatTab)) {
                    if (chatTab == null) {
                        ObjectList friendRequests = game.arenaData.friendIndex.entries;
                        FriendsAction action = new FriendsAction();
                        action.configure(this, 1);
                        ProfileLoadScreen loader = new ProfileLoadScreen();
                        loader.pageList = loader.game.buildRenderInfo();
                        loader.pageList.load(61, -1);
                        loader.setCursor(loader.pageList.createView(61));
                        chatTab = new ScrollableList();
                        chatTab.needsCleanup = false;
                        // Rows come from the friend index entries and use layout 61. Tapping a row
                        // runs a mode-1 action, which opens a chat.
                        ScrollableList.setup(chatTab, false, friendRequests, loader, action);
                        chatTab.itemGap = 2;
                        PrivateMessageApi api = game.stateMachine.pmHandler;
                        PrivateMessageApi.sendNewPm();
                    }
                    activePanel = chatTab;
                    Scene.addSprite(this, activePanel, null);
                }
                break;
            }
            case 1: {
                if (clearActivePanelExcept(searchTab)) {
                    if (searchTab == null) {
                        FriendRequestScreen requestScreen = new FriendRequestScreen();
                        requestScreen.task = requestScreen.game.buildRenderInfo();
                        requestScreen.task.load(65, -1);
                        requestScreen.setCursor(requestScreen.task.createView(65));
                        searchTab = new ScrollableList();
                        searchTab.needsCleanup = false;
                        // The request list is bound to arenaData.pendingList, the same list that
                        // mode 3 clears and the badge check reads.
                        ScrollableList.setup(searchTab, false, game.arenaData.pendingList, requestScreen, null);
                        searchTab.itemGap = 2;
                        UserInfoApi api = game.stateMachine.matchHandler;
                        UserInfoApi.requestFriendInvite();
                    }
                    activePanel = searchTab;
                    Scene.addSprite(this, activePanel, null);
                }
                break;
            }
            case 2: {
                // Unlike the list tabs, this tab and the records tab are attached before their
                // bounds are set and they are initialized.
                if (clearActivePanelExcept(messageTab)) {
                    if (messageTab == null) {
                        messageTab = new FriendSearchScreen();
                        Scene.addSprite(this, messageTab, null);
                        Rect2 area = panel.boundsFor(6);
                        Sprite.setBounds(messageTab, buttonBounds.x, buttonBounds.y, area.width, area.height);
                        messageTab.needsCleanup = false;
                        messageTab.initialize();
                    } else {
                        Scene.addSprite(this, messageTab, null);
                    }
                    activePanel = messageTab;
                }
                break;
            }
            case 3: {
                if (clearActivePanelExcept(requestTab)) {
                    if (requestTab == null) {
                        TradeScreen trade = new TradeScreen();
                        trade.view = trade.game.buildRenderInfo();
                        trade.view.load(59, -1);
                        trade.setCanvas(trade.view.createView(59));
                        requestTab = new PlainList();
                        requestTab.needsCleanup = false;
                        // Rows are system-message entries from friendSorter, drawn with layout 59;
                        // no tap handler is given.
                        PlainList.setup(requestTab, false, game.arenaData.friendSorter.entries, trade, null);
                        requestTab.itemGap = 2;
                    }
                    activePanel = requestTab;
                    Scene.addSprite(this, activePanel, null);
                }
                break;
            }
            case 4: {
                if (clearActivePanelExcept(recordTab)) {
                    if (recordTab == null) {
                        recordTab = new ShoppingLogScreen();
                        Scene.addSprite(this, recordTab, null);
                        Rect2 area = panel.boundsFor(6);
                        Sprite.setBounds(recordTab, buttonBounds.x, buttonBounds.y, area.width, area.height);
                        recordTab.needsCleanup = false;
                        ShoppingLogScreen logScreen = recordTab;
                        // Layout 135 is used both for the records screen itself and for the row
                        // template of its inner list.
                        logScreen.loader.load(135, -1);
                        logScreen.canvas = logScreen.loader.createView(135);
                        logScreen.canvas.refreshSize();
                        logScreen.screenHeight = logScreen.canvas.height;
                        logScreen.label = logScreen.canvas.boundsFor(3);
                        logScreen.infoLabel = (ButtonView) logScreen.canvas.nodeAt(6);
                        ObjectList shopItems = logScreen.game.loginRewardData.tradeRecords;
                        ShopScreen shop = new ShopScreen();
                        shop.view = shop.game.buildRenderInfo();
                        shop.view.load(135, -1);
                        shop.setCanvas(shop.view.createView(135));
                        logScreen.listener = new ScrollableList();
                        Scene.addSprite(logScreen, logScreen.listener, null);
                        ScrollableList.setup(logScreen.listener, false, shopItems, shop, null);
                        logScreen.listener.itemGap = 2;
                        logScreen.listener.scrollOffset = 0;
                        // start of the current local day, in seconds
                        logScreen.minTime = ((logScreen.game.mapHolder2.currentTime() + logScreen.game.timeZoneOffset * 60 * 60) / 86400 * 24 - logScreen.game.timeZoneOffset) * 60 * 60;
                        // Example of minTime with timeZoneOffset 8 and time 100000:
                        // (100000+28800)/86400 gives day 1, 1*24-8 gives 16 hours, so 57600
                        // seconds. The log therefore starts at local midnight.
                        logScreen.currentTime = logScreen.minTime;
                        logScreen.infoLabel.text = ShoppingLogScreen.formatDate(logScreen.currentTime);
                        // The records are fetched once, when the tab is built; on later visits the
                        // tab is only re-attached.
                        logScreen.requestShoppingLog();
                    } else {
                        Scene.addSprite(this, recordTab, null);
                    }
                    activePanel = recordTab;
                }
                break;
            }
            default:
                break;
        }
    }
}
