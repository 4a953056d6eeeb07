/*
 * Shows one friend in a grid cell: the avatar image, the name or "Loading...", the online marker,
 * and the newest visit request message with its formatted time. draw calls onShown when the online
 * flag or the friendId differs from the snapshot taken by loadProfile. onShown calls loadProfile
 * and then scheduleTasks, which passes two LoadTasks to loadAvatar; their detach calls run
 * loadProfile or scheduleTasks again. A horizontal swipe toggles an action button, and its action
 * 6 deletes the friend's save file and removes the entry from friendIndex.
 */
package app.profile.load;

import app.GameState;
import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageDrawNode;
import app.layout.ImageView2;
import app.layout.PageList;
import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.resource.ResourceFile;
import app.social.friends.FriendEntry;
import app.social.friends.VisitRequest;
import avatar.cache.AvatarImageEntry;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class ProfileLoadScreen extends GridItem {
    public PageList pageList;
    public AnimationCursor cursor;
    public FriendEntry profile;
    public ImageView2 nameLabel;
    public ButtonView loadingLabel;
    public ButtonView detailLabel;
    public ButtonView titleLabel;
    public ImageDrawNode toggleView;
    public AnchoredNode actionButton;
    /**
     * Snapshot of online and friendId from the last loadProfile, used by draw to detect changes.
     */
    public boolean savedFlag;
    public int savedId;
    /**
     * True while a press that started inside the cell is still being tracked as a possible swipe.
     */
    public boolean inBounds;
    public int startX2;
    public int startY2;

    @Override
    public Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    @Override
    public Rect2 getImage(int index) {
        return null;
    }

    @Override
    public void update() {
        if (this.pageList != null) {
            this.pageList.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public void bindData(BaseState entry) {
        this.profile = (FriendEntry) entry;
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
        // Refreshes when the new-message flag or the bound friend changed since the last refresh.
        boolean flagChanged = Arrays.differs(this.savedFlag, this.profile.online);
        // This condition reduces to flagChanged or a changed friendId. For example, online going
        // from false to true with the same id refreshes, and so does a new id with the same flag.
        if ((!flagChanged && this.savedId != this.profile.friendId) || flagChanged) {
            onShown();
        }
        Text message;
        // Only the last pending VisitRequest is shown; with an empty list both labels are set to
        // empty Text.
        if (this.profile.pendingSort.pending.size() > 0) {
            int last = this.profile.pendingSort.pending.size() - 1;
            message = ((VisitRequest) this.profile.pendingSort.pending.get(last)).message;
        } else {
            message = null;
        }
        if (message != null) {
            this.titleLabel.text = message;
            ButtonView buttonView = this.detailLabel;
            FriendEntry friendEntry = this.profile;
            // The time label formats the stamp of that same last request.
            buttonView.text = friendEntry.pendingSort.pending.size() > 0 ? GameState.formatTime(((VisitRequest) friendEntry.pendingSort.pending.get(friendEntry.pendingSort.pending.size() - 1)).stamp) : null;
        } else {
            this.titleLabel.text = new Text();
            this.detailLabel.text = new Text();
        }
        this.cursor.offsetX = (short) Sprite.getGlobalX(this);
        this.cursor.offsetY = (short) Sprite.getGlobalY(this);
        this.cursor.width = (short) this.screenWidth;
        this.cursor.height = (short) this.screenHeight;
        this.cursor.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.cursor.draw(g);
    }

    /**
     * Node map: 1 is the avatar image, 2 the name, 3 the message, 4 the time, 5 the online marker
     * and 6 the action button.
     */
    public void setCursor(AnimationCursor view) {
        this.cursor = view;
        this.cursor.frameIndex = 0;
        this.cursor.refreshSize();
        this.loadingLabel = (ButtonView) this.cursor.nodeAt(2);
        this.nameLabel = (ImageView2) this.cursor.nodeAt(1);
        this.detailLabel = (ButtonView) this.cursor.nodeAt(4);
        this.titleLabel = (ButtonView) this.cursor.nodeAt(3);
        this.toggleView = (ImageDrawNode) this.cursor.nodeAt(5);
        this.actionButton = (AnchoredNode) this.cursor.nodeAt(6);
        this.screenWidth = this.cursor.width;
        this.screenHeight = this.cursor.height;
    }

    @Override
    public void updateTree() {
        Scene.updateScene(this);
        // On a new press, the cell records whether the press started inside its bounds and where.
        // A press that starts outside hides the action button.
        if (app.platform.GameState.isDownNow(134217728)) {
            this.inBounds = app.platform.GameState.isStartHit(Sprite.getGlobalX(this), Sprite.getGlobalY(this), this.screenWidth, this.screenHeight);
            if (!this.inBounds) {
                this.actionButton.visible = false;
            }
            this.startX2 = app.platform.GameState.getPointerX();
            this.startY2 = app.platform.GameState.getPointerY();
        }
        // A mostly horizontal drag of more than 44 pixels toggles the action button.
        if (this.inBounds && app.platform.GameState.isMoved()) {
            int dx = Arrays.abs(app.platform.GameState.getPointerX() - this.startX2);
            // A drag at least as vertical as it is horizontal stops tracking, so list scrolling
            // does not toggle the button. For example, dx 50 with dy 10 toggles, while dx 30 with
            // dy 10 keeps waiting.
            if (Arrays.abs(app.platform.GameState.getPointerY() - this.startY2) >= dx) {
                this.inBounds = false;
            } else if (dx > 44) {
                this.actionButton.visible = Arrays.invert(this.actionButton.visible);
                // Tracking ends after one toggle, so a single swipe flips the button only once.
                this.inBounds = false;
            }
        }
        switch (this.cursor.processInput()) {
            case 6:
                this.game.playerStats.playSound(0);
                FriendEntry friend = this.profile;
                GameState local = GameState.getInstance();
                // For player uid 7 and friendId 12 the path is "user7_12.sav"; the file is deleted
                // only if it exists.
                Text path = new Text("user").appendInt(local.player.uid).concat("_").appendInt(friend.friendId).concat(".sav");
                if (ResourceFile.exists(path)) {
                    ResourceFile.delete(path);
                }
                // The entry is removed from the friend index, the button is hidden, and platform
                // input is disabled for this frame.
                this.game.arenaData.friendIndex.entries.remove(this.profile);
                this.actionButton.visible = false;
                app.platform.GameState.disable();
                break;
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
        return this.profile;
    }

    @Override
    public GridItem createItem() {
        AnimationCursor item = this.cursor.copy();
        ProfileLoadScreen newScreen = new ProfileLoadScreen();
        newScreen.setCursor(item);
        return newScreen;
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onShown() {
        loadProfile();
        scheduleTasks();
    }

    /**
     * Task 1 (mode 0) reruns loadProfile and task 2 (mode 1) reruns scheduleTasks, so the second
     * callback can start another avatar load.
     */
    public void scheduleTasks() {
        LoadTask task1 = new LoadTask();
        task1.init(this, 0);
        LoadTask task2 = new LoadTask();
        task2.init(this, 1);
        this.profile.loadAvatar(task1, task2);
    }

    public void loadProfile() {
        // The snapshot is saved first, so the next draw sees no change and does not call onShown
        // again.
        this.savedFlag = this.profile.online;
        this.savedId = this.profile.friendId;
        Text avatarName = this.profile.getAvatarName();
        AvatarImageEntry entry = this.game.avatarCache.loadEntry(avatarName, this.nameLabel.image);
        this.nameLabel.image = entry.getImage();
        // "Loading..." is shown until the friend's avatar object exists; after that its name is
        // shown.
        this.loadingLabel.text = this.profile.avatar == null ? new Text("Loading...") : this.profile.avatar.name;
        this.toggleView.visible = this.profile.online;
    }
}
