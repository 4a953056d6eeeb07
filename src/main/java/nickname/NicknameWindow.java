/*
 * Lets the player enter and submit a nickname. setup loads layout 90 and fades the window in, then
 * updateTree runs a state machine in which userFlags holds a one-shot command and userData the
 * current mode. Mode 0 shows the name and handles buttons, mode 1 waits for the text input, and
 * mode 2 stores the name on the player and closes. Submitting validates the name, then either
 * opens a confirmation dialog when it equals the player's name or sends it to the server; both
 * paths reach mode 2 on success.
 */
package nickname;

import app.GameState;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.village12.UserInfoApi;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

/**
 * 昵称修改面板。
 * (Nickname edit panel)
 */
public final class NicknameWindow extends Sprite {

    public FinishHandler listener;

    public PageList ui;

    public AnimationCursor scene;

    public ButtonView cancelButton;

    public Text nickname;

    public ButtonView okButton;

    /**
     * The initializer cast requires current to be a GameState or null, even though the constructor
     * replaces it with the singleton.
     */
    public GameState game = (GameState) current;

    public NicknameWindow() {
        game = GameState.getInstance();
        ui = game.buildRenderInfo();
        // Starts from the player's current name, so submitting without editing takes the
        // confirmation-dialog path.
        nickname = game.player.name;
    }

    /**
     * This closes the window: it fades alpha from 255 to 0 and removes the window from its parent
     * with that animation.
     */
    private void openWindow() {
        MoveAnimation com = new MoveAnimation();
        MoveAnimation.start(com, this, true, 6, 255, 0);
        parent.removeSprite(this, com);
    }

    /**
     * 验证昵称是否有效（1-12字符，仅限中文、英文、数字）。
     * (Validates nickname: 1-12 chars, only Chinese, English, digits)
     */
    public static boolean isValidNickname(Text raw) {
        // r is the outcome code: 0 valid, -1 bad character, -2 too long, -3 too short, -4 null;
        // every non-zero code shows its message and returns false.
        int r = -1;
        boolean rst = false;
        r:
        {
            if (raw != null) {
                int total = 0;
                int len = raw.length();
                // Weighted length: characters at or above 128, or negative, count two and the rest
                // count one. For example, "ab" plus two CJK characters weighs 6, and seven CJK
                // characters weigh 14, over the limit of 12.
                for (int j = 0; j < len; j++) {
                    int ch = raw.charAt(j);
                    if (ch >= 128) {
                        total += 2;
                    } else if (ch < 0) {
                        total += 2;
                    } else {
                        total++;
                    }
                }
                // Only empty text reaches zero, since every character adds at least one.
                if (total <= 0) {
                    r = -3;
                    break r;
                } else if (total > 12) {
                    r = -2;
                    break r;
                }
                // 逐个检查字符：仅允许 中文（>=128）、英文字母、数字
                len = raw.length();
                // Length is checked first, so an over-long name with a bad character reports the
                // length problem.
                for (int j = 0; j < len; j++) {
                    int ch = raw.charAt(j);
                    boolean bl = false;
                    if (ch >= 128) {
                        bl = true; // CJK 及其他多字节
                    } else if (ch < 0) {
                        bl = true; // 负值（fallback）
                    } else {
                        // 英文字母
                        bl = (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
                        // 数字
                        if (!bl) {
                            bl = (ch >= '0' && ch <= '9');
                        }
                    }
                    // Any ASCII character that is not a letter or digit, such as a space or
                    // underscore, fails, and the first one ends the scan.
                    if (!bl) {
                        r = -1;
                        break r;
                    }
                }
                r = 0;
            } else {
                r = -4;
            }
        }
        // Each failure opens a one-button message menu, so calling this also informs the player;
        // callers get only the boolean.
        switch (r) {
            case 0: {
                rst = true;
                break;
            }
            case -1: {
                Text text = new Text("昵称中只能包含中文、字母和数字。");
                MenuPanel menu = new MenuPanel();
                menu.openAt(text, 1, null);
                break;
            }
            case -2: {
                Text text = new Text("昵称长度最长不能多于").appendInt(12).concat("个字符。|（每个汉字算两个字符）");
                MenuPanel menu = new MenuPanel();
                menu.openAt(text, 1, null);
                break;
            }
            case -3: {
                Text text = new Text("昵称长度最短不能少于").appendInt(1).concat("个字符。|（每个汉字算两个字符）");
                MenuPanel menu = new MenuPanel();
                menu.openAt(text, 1, null);
                break;
            }
            case -4: {
                Text text = new Text("昵称不能为空。");
                MenuPanel menu = new MenuPanel();
                menu.openAt(text, 1, null);
            }
        }
        return rst;
    }

    @Override
    public final Sprite findChild(Text name, boolean remove) {
        return null;
    }

    @Override
    public final Rect2 getImage(int index) {
        return scene.boundsFor(index);
    }

    @Override
    public final void update() {
        // Clears the layout data, then calls detach with a null caller on the listener given to
        // setup, if any.
        ui.clear();
        if (listener != null) {
            listener.detach(null);
        }
    }

    @Override
    public final void addChild(Actor child) {
        sprite.Sprite.addPending(this, child);
    }

    /**
     * Must run before the window is drawn or updated, since scene and both buttons are assigned
     * only here; listener may be null.
     */
    public final void setup(FinishHandler listener) {
        this.listener = listener;
        ui.load(90, -1);
        scene = ui.createView(90);
        scene.frameIndex = 0;
        scene.refreshSize();

        this.okButton = (ButtonView) scene.nodeAt(7);
        this.cancelButton = (ButtonView) scene.nodeAt(5);
        scene.nodeAt(2);
        MoveAnimation com = new MoveAnimation();
        MoveAnimation.start(com, this, false, 6, 0, 255);
        sprite.Sprite.startDrag(this, com, (this.screenWidth - scene.width) / 2,
                (this.screenHeight - scene.height) / 2, scene.width, scene.height);
    }

    @Override
    public final void draw(Painter graphics) {
        scene.offsetX = (short) sprite.Sprite.getGlobalX(this);
        scene.offsetY = (short) sprite.Sprite.getGlobalY(this);
        scene.scale = Painter.multiplyColor(zOrder, alpha);
        scene.draw(graphics);
    }

    @Override
    public final void updateTree() {
        // A non-negative userFlags is a pending command: it becomes the mode, is reset to -1 so it
        // runs only once, and its one-time action runs before this frame's mode handling.
        if (userFlags >= 0) {
            userData = userFlags;
            userFlags = -1;
            switch (userData) {
                case 0: {
                    // With an empty name only node 5 shows; otherwise node 7 shows, labelled with
                    // the name.
                    if (GameState.isEmptyText(nickname)) {
                        this.cancelButton.visible = true;
                        this.okButton.visible = false;
                    } else {
                        this.cancelButton.visible = false;
                        this.okButton.visible = true;
                        this.okButton.text = nickname;
                    }
                    break;
                }
                case 1: {
                    // Opens text input seeded with the current name; mode 1 polls for the result.
                    app.input.TextInput.open(0, false, nickname);
                    break;
                }
                case 2: {
                    // Mode 2 has no per-frame branch below, so after this the window only fades
                    // out.
                    game.player.name = nickname;
                    openWindow();
                    break;
                }
            }
        }
        switch (userData) {
            case 0: {
                switch (scene.processInput()) {
                    case 5:
                    // Either button starts editing on the next frame through command 1.
                    case 7: {
                        this.userFlags = 1;
                        break;
                    }
                    case 2: {
                        if (isValidNickname(nickname)) {
                            game.playerStats.playSound(0);
                            // The double negation is true when the entered name equals the
                            // player's current name, and then a confirmation dialog replaces the
                            // server call.
                            if (!(!nickname.equalsText(game.player.name))) {
                                NicknameConfirmListener confirm = new NicknameConfirmListener();
                                confirm.owner = this;
                                confirm.mode = 0;
                                Text used = new Text("修改昵称");
                                Text raw = new Text("昵称没有被修改，是否保持默认昵称？|`c878787注：确定之后不能再次修改。`C");
                                DialogBox dialog = new DialogBox();
                                dialog.open(used, raw, 6, confirm, null);
                            } else {
                                NicknameResultHandler listener = new NicknameResultHandler();
                                listener.owner = this;
                                UserInfoApi api = game.stateMachine.matchHandler;
                                // The reply reaches NicknameResultHandler, which either shows an
                                // error and returns to mode 0 or sets userFlags to 2 to commit.
                                UserInfoApi.updateProfile(listener, nickname, null);
                            }
                        }
                        game.playerStats.playSound(0);
                        break;
                    }
                    // Input 6 closes the window without storing the name.
                    case 6: {
                        game.playerStats.playSound(0);
                        openWindow();
                    }
                }
                break;
            }
            case 1: {
                // stateIndex is reset to -1 after it is read, so the same input result is not
                // handled again next frame.
                switch (game.stateIndex) {
                    case 8: {
                        // State 8 delivers the entered text through game.nullBase, and it is
                        // trimmed before validation.
                        this.nickname = (Text) game.nullBase;
                        this.nickname = this.nickname.trim();
                        game.stateIndex = -1;
                        AnchoredNode node = (AnchoredNode) scene.nodeAt(2);
                        // Validating here shows any error message at once, and node 2's
                        // alternateMode records whether the name passed.
                        node.alternateMode = isValidNickname(this.nickname);
                        this.userFlags = 0;
                        break;
                    }
                    // State 9 returns to mode 0 and keeps the previous nickname.
                    case 9: {
                        game.stateIndex = -1;
                        this.userFlags = 0;
                    }
                }
            }
        }
    }

    @Override
    public final boolean isBusy() {
        return sprite.Sprite.hasChildren(this);
    }
}
