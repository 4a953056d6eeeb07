/*
 * Shows another player's card as a scene drawn from an AnimationCursor view. The constructor
 * pushes a server-logic pack and builds a render page list, and update clears that list, resets
 * sprites, pops the pack and notifies the optional listener, so each push is paired with a pop.
 * updateTree runs a small state machine: a pending userFlags value becomes userData once. In state
 * 0, the value from view.processInput picks an action: a fight request, chat, nickname or avatar
 * editing, adding a friend, or closing.
 */
package f.fight;

import app.GameSession;
import app.player.PlayerEntry;
import app.avatar.AvatarUploadScreen;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.profile.load.ChatScreen;
import app.social.invite.AddFriendDialog;
import app.village12.ArenaDungeonSender;
import game.animation.MoveAnimation;
import nickname.NicknameWindow;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class FightScreen extends Scene {
    /**
     * The player on the card, used as the fight opponent, the chat target and the friend to add.
     */
    public PlayerEntry session;
    public AnimationCursor view;
    /**
     * Optional; update calls its detach with this screen after popping the pack.
     */
    public FinishHandler listener;
    public PageList stage;

    /**
     * Captured at construction and written into button node 25 when state 0 is entered.
     */
    public Text playerName;

    public FightScreen() {
        game.serverLogic.pushPak();
        this.stage = game.buildRenderInfo();
        this.playerName = game.player.name;
    }

    /**
     * True for another player's card: the nickname and avatar buttons then do nothing.
     */
    private boolean canOpen(PlayerEntry entry) {
        return Arrays.differs(game.player.uid, entry.uid);
    }

    @Override
    public final Sprite findChild(Text text, boolean skipSelf) {
        return Scene.findSprite(this, text, skipSelf);
    }

    @Override
    public final Rect2 getImage(int index) {
        // Indices of 1000 and above give null; lower ones come from the view's node bounds.
        return index < 1000 ? view.boundsFor(index) : null;
    }

    @Override
    public final void update() {
        this.stage.clear();
        Scene.resetSprites(this);

        // Pairs with pushPak in the constructor.
        game.serverLogic.popPak();

        FinishHandler listener = this.listener;
        if (listener != null) {
            listener.detach(this);
        }
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor actor) {
        Scene.addSprite(this, sprite, actor);
    }

    @Override
    public final void draw(Painter painter) {
        // The view is placed at the scene's global position and drawn before the child sprites, so
        // the children paint over it; its scale mixes zOrder and alpha through multiplyColor.
        this.view.offsetX = (short) Sprite.getGlobalX(this);
        this.view.offsetY = (short) Sprite.getGlobalY(this);
        this.view.scale = Painter.multiplyColor(this.zOrder, this.alpha);

        this.view.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        // A userFlags of -1 means no state change is pending; a new value is copied into userData
        // exactly once and then reset, so the setup below runs only on entry.
        if (this.userFlags != -1) {
            this.userData = this.userFlags;
            this.userFlags = -1;

            switch (this.userData) {
                case 0:
                    ButtonView readerButton = (ButtonView) this.view.nodeAt(25);
                    if (readerButton != null) {
                        readerButton.text = this.playerName;
                    }
            }
        }

        switch (this.userData) {
            case 0:
                // The value from processInput selects the action, and values not listed do nothing
                // this frame.
                switch (this.view.processInput()) {
                    case 4:
                        this.game.playerStats.playSound(0);
                        FightPacketHandler packetHandler = new FightPacketHandler();
                        packetHandler.screen = this;
                        ArenaDungeonSender.sendGetUserFight(
                                packetHandler, this.session.uid, this.session.name);
                        break;
                    case 5:
                        this.game.playerStats.playSound(0);
                        new ChatScreen().open(null, this.session.uid);
                        break;
                    case 7:
                    case 0x1c:
                        // Nickname editing is allowed only on the player's own card;
                        // FightOptionHandler option 1 later copies the new name into node 25.
                        if (this.canOpen(this.session)) {
                            break;
                        }
                        this.game.playerStats.playSound(0);
                        FightOptionHandler nicknameHandler = new FightOptionHandler();
                        nicknameHandler.init(this, 1);
                        new NicknameWindow().setup(nicknameHandler);
                        break;
                    case 8:
                    case 10:
                        // Avatar editing is also own-card only; FightOptionHandler option 2 later
                        // reloads the image in node 0xe.
                        if (this.canOpen(this.session)) {
                            break;
                        }
                        this.game.playerStats.playSound(0);
                        FightOptionHandler avatarHandler = new FightOptionHandler();
                        avatarHandler.init(this, 2);
                        AvatarUploadScreen uploadScreen = new AvatarUploadScreen();
                        uploadScreen.panel = avatarHandler;
                        // Resource 11's view is created, set to frame 0 and resized before its
                        // width and height are used for centring below.
                        uploadScreen.resources.load(11, -1);
                        uploadScreen.scene = uploadScreen.resources.createView(11);
                        uploadScreen.scene.frameIndex = 0;
                        uploadScreen.scene.refreshSize();
                        uploadScreen.avatarImage = uploadScreen.gameState.avatarCache
                                .loadEntry(uploadScreen.gameState.player.avatarUrl, uploadScreen.gameState.defaultAvatar.avatarImage).getImage();
                        MoveAnimation animation = new MoveAnimation();
                        // Same animation as showDialog, but with the flag false and the last two
                        // arguments swapped.
                        MoveAnimation.start(animation, uploadScreen, false, 6, 0, 0xff);
                        // centre the upload screen on its own area
                        Sprite.startDrag(uploadScreen, animation,
                                (uploadScreen.screenWidth - uploadScreen.scene.width) / 2,
                                (uploadScreen.screenHeight - uploadScreen.scene.height) / 2,
                                uploadScreen.scene.width, uploadScreen.scene.height);
                        break;
                    case 9:
                        // When the friend list is full, sound 13 plays and no dialog opens.
                        if (GameSession.getInstance().resources.isFriendListFull()) {
                            this.game.playerStats.playSound(13);
                        } else {
                            this.game.playerStats.playSound(0);
                            new AddFriendDialog().openAddFriendDialog(this.session);
                        }
                        break;
                    case 24:
                    case 26:
                        this.game.playerStats.playSound(0);
                        this.showDialog();
                }

        }

        // Scene update and input handling run every frame whatever the state.
        Scene.updateScene(this);
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    /**
     * Starts a MoveAnimation on this scene and hands it to the parent's removeSprite;
     * FightPacketHandler also calls this before starting a battle.
     */
    public final void showDialog() {
        MoveAnimation animation = new MoveAnimation();
        MoveAnimation.start(animation, this, true, 6, 0xff, 0);
        this.parent.removeSprite(this, animation);
    }
}
