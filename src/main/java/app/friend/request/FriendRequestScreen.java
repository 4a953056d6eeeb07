/*
 * Shows one pending friend request in a grid cell and sends the player's reply to the server.
 * bindData stores a PlayerEntry, and draw calls onShown whenever the bound uid differs from
 * savedId, so the avatar image and online marker are refreshed lazily. An empty cell switches to
 * frame 4 and records savedId -1. In updateTree a flicked action 3 sends "rejectFriend", action 4
 * sends "acceptFriend" unless the friend list is full, and action 7 opens a chat. A cursor must be
 * installed through setCursor or createItem before the first draw or update.
 */
package app.friend.request;

import app.config.ConfigNode;

import app.GameSession;
import app.GameState;
import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.ImageView2;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.player.PlayerEntry;
import app.profile.load.ChatScreen;
import app.social.handlers.FriendPacketHandler;
import app.social.handlers.PlaceholderPanel;
import app.social.removal.FriendRemoveHandler;
import app.social.removal.PlaceholderView;
import app.village12.UserInfoApi;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class FriendRequestScreen extends GridItem {
    /**
     * Cleared in update when it is not null; nothing in this class assigns it.
     */
    public PageList task;
    public AnimationCursor state;
    public PlayerEntry friendData;
    /**
     * Uid that onShown last rendered, or -1 after rendering an empty cell; it starts at 0.
     */
    public int savedId;

    @Override
    public Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    @Override
    public Rect2 getImage(int idx) {
        return null;
    }

    @Override
    public void update() {
        if (this.task != null) {
            this.task.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public void bindData(BaseState entry) {
        this.friendData = (PlayerEntry) entry;
    }

    @Override
    public void addChild(Actor task) {
        Sprite.addPending(this, task);
    }

    @Override
    public void addSprite(Sprite sprite, Actor task) {
        Scene.addSprite(this, sprite, task);
    }

    /**
     * Child sprites are drawn before the cursor, so the cell layout paints over them.
     */
    @Override
    public void draw(Painter g) {
        Scene.drawScene(this, g);
        // Refresh cases: with an entry of uid 42 and savedId 42, nothing happens; with savedId 7,
        // onShown runs. With no entry, the first draw runs onShown once (savedId starts at 0),
        // which sets -1, so later draws skip it.
        if (this.friendData != null) {
            if (this.savedId != this.friendData.uid) {
                onShown();
            } else if (this.savedId < 0) {
                onShown();
            }
        } else if (this.savedId >= 0) {
            onShown();
        }
        // Position, size and the zOrder/alpha blend are pushed into the cursor every frame, so
        // moving or fading the cell needs no other call.
        this.state.offsetX = (short) Sprite.getGlobalX(this);
        this.state.offsetY = (short) Sprite.getGlobalY(this);
        this.state.width = (short) this.screenWidth;
        this.state.height = (short) this.screenHeight;
        this.state.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.state.draw(g);
    }

    /**
     * Resets the cursor to frame 0 and adopts its measured size as the cell size.
     */
    public void setCursor(AnimationCursor view) {
        this.state = view;
        this.state.frameIndex = 0;
        this.state.refreshSize();
        this.screenWidth = this.state.width;
        this.screenHeight = this.state.height;
    }

    @Override
    public void updateTree() {
        Scene.updateScene(this);
        // processInput yields an action id, but it is acted on only when the platform reports a
        // flick this frame.
        int action = this.state.processInput();
        if (app.platform.GameState.isFlicked()) {
            switch (action) {
                case 3:
                    this.game.playerStats.playSound(0);
                    new PlaceholderView();
                    int targetId = this.friendData.uid;
                    GameState local = GameState.getInstance();
                    FriendRemoveHandler handler = new FriendRemoveHandler();
                    // The removal handler keeps the target uid so that it is available when the
                    // reply arrives.
                    handler.friendId = targetId;
                    UserInfoApi api = local.stateMachine.matchHandler;
                    GameState globals = GameState.getInstance();
                    Text user = new Text("user");
                    Text mode = new Text("friend");
                    Text command = new Text("rejectFriend");
                    ConfigNode config = new ConfigNode();
                    Text fuid = new Text();
                    fuid.setValue("fuid");
                    config.put(fuid, targetId);
                    // Sends a "user"/"friend"/"rejectFriend" request to apiHost with request code
                    // 574 and a config holding fuid = the entry's uid.
                    globals.stateMachine.sendRequest(globals.stateMachine.apiHost, user, mode, command, 574, config, false, true, true, handler);
                    break;
                case 4:
                    // When the friend list is full, the player hears sound 13 and no accept
                    // request is sent.
                    if (GameSession.getInstance().resources.isFriendListFull()) {
                        this.game.playerStats.playSound(13);
                        break;
                    }
                    this.game.playerStats.playSound(0);
                    new PlaceholderPanel();
                    int targetId2 = this.friendData.uid;
                    GameState local2 = GameState.getInstance();
                    FriendPacketHandler handler2 = new FriendPacketHandler();
                    handler2.targetId = targetId2;
                    UserInfoApi api2 = local2.stateMachine.matchHandler;
                    GameState globals2 = GameState.getInstance();
                    Text user2 = new Text("user");
                    Text mode2 = new Text("friend");
                    Text command2 = new Text("acceptFriend");
                    ConfigNode config2 = new ConfigNode();
                    Text fuid2 = new Text();
                    fuid2.setValue("fuid");
                    config2.put(fuid2, targetId2);
                    // Same request shape as the reject, but with "acceptFriend", code 573 and a
                    // FriendPacketHandler.
                    globals2.stateMachine.sendRequest(globals2.stateMachine.apiHost, user2, mode2, command2, 573, config2, false, true, true, handler2);
                    break;
                case 7:
                    new ChatScreen().open((FinishHandler) null, this.friendData.uid);
                    break;
            }
        }
        Scene.handleInput(this);
    }

    @Override
    public void removeSprite(Sprite sprite, Actor task) {
        Scene.removeSprite(this, sprite, task);
    }

    @Override
    public boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public BaseState getItemData() {
        return this.friendData;
    }

    /**
     * Gives each new cell its own copy of this cursor, so frame and offset changes do not leak
     * between cells; the copy starts with no bound entry.
     */
    @Override
    public GridItem createItem() {
        AnimationCursor item = this.state.copy();
        FriendRequestScreen newScreen = new FriendRequestScreen();
        newScreen.setCursor(item);
        return newScreen;
    }

    @Override
    public void onHidden() {
    }

    /**
     * savedId is set first, so the next draw finds it equal to the uid and does not reload.
     */
    @Override
    public void onShown() {
        if (this.friendData != null) {
            this.savedId = this.friendData.uid;
            this.state.frameIndex = 0;
            ImageView2 view = (ImageView2) this.state.nodeAt(1);
            // The current image is passed to the avatar cache together with the entry's avatar
            // URL, and the result replaces node 1's image.
            view.image = this.game.avatarCache.loadEntry(this.friendData.avatarUrl, view.image).getImage();
            GameLayer layer = (GameLayer) this.state.nodeAt(2);
            layer.enabled = this.friendData.online;
            return;
        }
        this.savedId = -1;
        this.state.frameIndex = 4;
    }
}
