/*
 * Runs the friend search screen: a name field, a search button and a scrolling list of result
 * cells. It uses a two-step state handoff: a value of userFlags that is 0 or more is copied into
 * userData on the next updateTree, and userFlags is then reset to -1. In state 0, action 1 sends a
 * "search" request with the entered name if NicknameWindow accepts it, and action 2 opens text
 * input and queues state 1. State 1 polls game.stateIndex for the input result and then queues
 * state 0 again. initialize must run before draw or updateTree, because it creates the cursor, the
 * node references and the list.
 */
package app.friend.search;

import app.config.ConfigNode;

import app.GameState;
import app.dialog.ScrollableList;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.input.TextInput;
import app.village12.UserInfoApi;
import nickname.NicknameWindow;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class FriendSearchScreen extends Scene {
    public AnimationCursor state;
    public ScrollableList dialog;
    public Rect2 layout;
    public AnchoredNode buttons;
    public ButtonView searchEmpty;

    /**
     * This field initializer runs after the superclass constructor, so game must already be set by
     * then.
     */
    public PageList task = this.game.buildRenderInfo();

    /**
     * userFlags 0 makes the first updateTree enter state 0; until then userData is -1 and neither
     * state branch runs.
     */
    public FriendSearchScreen() {
        this.userFlags = 0;
        this.userData = -1;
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
        this.task.clear();
        Scene.resetSprites(this);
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
     * The cursor is drawn before the child sprites, so the result list appears on top of the
     * layout.
     */
    @Override
    public void draw(Painter g) {
        this.state.offsetX = (short) Sprite.getGlobalX(this);
        this.state.offsetY = (short) Sprite.getGlobalY(this);
        this.state.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.state.draw(g);
        Scene.drawScene(this, g);
    }

    @Override
    public void updateTree() {
        Scene.updateScene(this);
        // Deferring the switch to the next frame means a state queued by an action does not run in
        // the same frame that queued it.
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
        }
        // State 0 handles the buttons, state 1 waits for the text input result.
        switch (this.userData) {
            case 0:
                int action = this.state.processInput();
                switch (action) {
                    case 1:
                        // The name shown on node 2 is checked first; an invalid name plays sound
                        // 13 and nothing is sent.
                        if (NicknameWindow.isValidNickname(this.buttons.image)) {
                            this.game.playerStats.playSound(0);
                            UserInfoApi api = this.game.stateMachine.matchHandler;
                            Text name = buttons.image;
                            GameState local = GameState.getInstance();
                            Text user = new Text("user");
                            Text mode = new Text("friend");
                            Text command = new Text("search");
                            ConfigNode config = new ConfigNode();
                            Text nameKey = new Text();
                            nameKey.setValue("name");
                            config.put(nameKey, name);
                            // Sends a "user"/"friend"/"search" request with request code 517, a
                            // config holding "name", and no handler.
                            local.stateMachine.sendRequest(local.stateMachine.apiHost, user, mode, command, 517, config, false, true, true, null);
                        } else {
                            this.game.playerStats.playSound(13);
                        }
                        break;
                    case 2:
                        // Opens text input with empty initial text; state 1 takes effect from the
                        // next frame.
                        TextInput.open(0, false, new Text(""));
                        this.userFlags = 1;
                        break;
                }
                // After any handled action (positive id), platform input is disabled before
                // handleInput passes events to children.
                if (action > 0) {
                    app.platform.GameState.disable();
                    break;
                }
                break;
            case 1:
                switch (this.game.stateIndex) {
                    case 8:
                        this.game.stateIndex = -1;
                        // The input result is taken from game.nullBase and trimmed, so "  bob "
                        // becomes "bob". The placeholder node is shown only when the trimmed text
                        // is empty.
                        this.buttons.image = ((Text) this.game.nullBase).trim();
                        if (this.buttons.image.length() > 0) {
                            this.searchEmpty.visible = false;
                        } else {
                            this.searchEmpty.visible = true;
                        }
                        this.userFlags = 0;
                        break;
                    case 9:
                        // Result 9 returns to state 0 without changing the entered name.
                        this.game.stateIndex = -1;
                        this.userFlags = 0;
                        break;
                }
                break;
        }
        // The screen size is copied into the cursor each frame, and the list is resized to the
        // current bounds of node 3 but kept at the position captured in initialize.
        this.state.width = (short) this.screenWidth;
        this.state.height = (short) this.screenHeight;
        Rect2 area2 = this.state.boundsFor(3);
        Sprite.setBounds(this.dialog, this.layout.x, this.layout.y, area2.width, area2.height);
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

    /**
     * Order matters here: the view must exist and be measured before nodes 2, 3 and 5 are read,
     * and the template cell needs startTask before it is given to ScrollableList.setup.
     */
    public void initialize() {
        this.task.load(30, -1);
        this.state = this.task.createView(30);
        this.state.refreshSize();
        this.screenHeight = this.state.height;
        this.layout = this.state.boundsFor(3);
        this.buttons = (AnchoredNode) this.state.nodeAt(2);
        this.searchEmpty = (ButtonView) this.state.nodeAt(5);
        // The rows come from arenaData.sentList and use a FriendListScreen as the cell template,
        // with a mode-0 SearchCallback.
        ObjectList entries = this.game.arenaData.sentList;
        SearchCallback callback = new SearchCallback();
        callback.owner = this;
        callback.mode = 0;
        FriendListScreen friendListScreen = new FriendListScreen();
        friendListScreen.startTask();
        this.dialog = new ScrollableList();
        Scene.addSprite(this, this.dialog, null);
        ScrollableList.setup(this.dialog, false, entries, friendListScreen, callback);
        this.dialog.itemGap = 2;
    }
}
