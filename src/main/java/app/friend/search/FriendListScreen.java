/*
 * Shows one player in the friend search results as a grid cell, with an avatar and an online
 * marker. startTask builds the cell's own layout from page 30, and createItem hands a copy of that
 * cursor to each new cell. draw calls onShown whenever the bound uid differs from savedId, and
 * onShown reloads the avatar into node 1 and sets node 2 from the online flag. On a flick, action
 * 4 opens the add-friend dialog unless the friend list is full, and action 5 opens a chat with
 * that player. draw and onShown read friendData directly, so an entry must be bound before the
 * first draw.
 */
package app.friend.search;

import app.platform.GameState;

import app.GameSession;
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
import app.social.invite.AddFriendDialog;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class FriendListScreen extends GridItem {
    public PageList task;
    public AnimationCursor state;
    public PlayerEntry friendData;
    public int savedId;

    /**
     * Unlike the request cell, this layout starts on frame 5; it also adopts the cursor's size as
     * the cell size.
     */
    private void setCursor(AnimationCursor view) {
        this.state = view;
        this.state.frameIndex = 5;
        this.state.refreshSize();
        this.screenWidth = this.state.width;
        this.screenHeight = this.state.height;
    }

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

    @Override
    public void draw(Painter g) {
        Scene.drawScene(this, g);
        // The refresh is keyed only on uid: a new entry with a different uid reloads the avatar,
        // while the same uid keeps the cached image.
        if (this.savedId != this.friendData.uid) {
            onShown();
        }
        this.state.offsetX = (short) Sprite.getGlobalX(this);
        this.state.offsetY = (short) Sprite.getGlobalY(this);
        this.state.width = (short) this.screenWidth;
        this.state.height = (short) this.screenHeight;
        this.state.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.state.draw(g);
    }

    @Override
    public void updateTree() {
        Scene.updateScene(this);
        int action = this.state.processInput();
        // Actions count only on a flick, so a plain drag that scrolls the list does not trigger
        // them.
        if (GameState.isFlicked()) {
            switch (action) {
                case 4:
                    // With a full friend list, sound 13 plays and the dialog is not opened.
                    if (GameSession.getInstance().resources.isFriendListFull()) {
                        this.game.playerStats.playSound(13);
                        break;
                    }
                    this.game.playerStats.playSound(0);
                    new AddFriendDialog();
                    // The bound entry is passed to the static opener.
                    AddFriendDialog.openAddFriendDialog(this.friendData);
                    break;
                case 5:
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
     * Copies the layout made by startTask, so startTask must run on the template before
     * createItem.
     */
    @Override
    public GridItem createItem() {
        AnimationCursor item = this.state.copy();
        FriendListScreen newScreen = new FriendListScreen();
        newScreen.setCursor(item);
        return newScreen;
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onShown() {
        this.savedId = this.friendData.uid;
        ImageView2 view = (ImageView2) this.state.nodeAt(1);
        view.image = this.game.avatarCache.loadEntry(this.friendData.avatarUrl, view.image).getImage();
        GameLayer layer = (GameLayer) this.state.nodeAt(2);
        layer.enabled = this.friendData.online;
    }

    /**
     * Uses a fresh PageList from the game and loads page 30 with argument -1, then builds view 30
     * from it and installs that view through setCursor.
     */
    public void startTask() {
        this.task = this.game.buildRenderInfo();
        this.task.load(30, -1);
        AnimationCursor view = this.task.createView(30);
        setCursor(view);
    }
}
