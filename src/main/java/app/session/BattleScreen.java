/*
 * Runs a profile screen made of pages built lazily from the world's views. Page 1 shows the name
 * and avatar, page 2 edits the name and the hero stored in player.area, page 3 picks and uploads
 * an avatar, and page 4 changes the password. Pages 5 to 9 wait for text input or picker results,
 * and page 10 shows a hero grid over page 2. userData is the current page and userFlags a
 * requested one (-1 for none). updateTree switches pages only when no slide is running, builds or
 * refreshes the view, starts a slide and then polls the view's result codes. Server requests use
 * ActionHandler callbacks, which write back results and request page 1.
 */
package app.session;

import app.ActionDispatcher;
import app.GameState;
import app.config.ConfigNode;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.dialog.ScrollGridView;
import app.hero.HeroEntry;
import app.input.TextInput;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageView2;
import app.layout.IndexedNode;
import app.layout.PageList;
import nickname.NicknameWindow;
import app.platform.Arrays;
import app.platform.ByteBuffer;
import app.platform.LoadingScreen;
import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.platform.Text;
import app.village12.AvatarUploader;
import app.village12.ReservedC;
import app.village12.UserInfoApi;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class BattleScreen extends app.engine.Scene {

    /**
     * Set by the first updateTree call, so the one-time setup there runs only once.
     */
    public boolean dirty;

    /**
     * Source of the page views; it is built on the first update and cleared by update().
     */
    public PageList world;

    /**
     * View for page 1, created on the first visit and kept afterwards. The three layers below do
     * the same for pages 2, 3 and 4.
     */
    public AnimationCursor map;

    public AnimationCursor attackLayer;

    public AnimationCursor moveLayer;

    public AnimationCursor nameLayer;

    /**
     * Edited name and hero name. They are copied from the player each time page 1 is entered and
     * compared with the player's values to decide whether there is anything to save.
     */
    public Text nameValue;

    public Text targetName;

    /**
     * Picture shown on pages 1 and 3 and sent by the upload.
     */
    public Picture sprite;

    /**
     * Password entries. They are recreated empty when page 4 is entered from page 1 and filled in
     * by text input pages 6 to 8.
     */
    public Text oldPassword;

    public Text newPassword;

    public Text confirmPassword;

    /**
     * Amount a slide moves each frame; zero means no slide is running and pages may change.
     */
    public int pendingShift;

    public AnimationCursor shiftFrom;

    public AnimationCursor shiftTo;

    /**
     * One sixth of the screen width, for example 80 on a 480-wide screen; used as the slide amount
     * when returning to page 1.
     */
    public int offset;

    /**
     * Random amount drawn from offset, used as the slide amount when leaving page 1.
     */
    public int step;

    /**
     * Hero-pick grid shown for page 10, created on its first visit.
     */
    public ScrollGridView subScreen;

    /**
     * Cleared at setup and set once a new picture comes back from the picker.
     */
    public boolean busy;

    // Starts a horizontal slide between two pages; a positive timer slides in from the left.
    private void startShift(AnimationCursor from, AnimationCursor to, int timer) {
        shiftFrom = from;
        shiftTo = to;
        pendingShift = timer;
        // A zero timer leaves the offsets as they are, and updateTree clears the pair on its next
        // run without sliding.
        if (timer != 0) {
            if (timer > 0) {
                from.offsetX = (short) Arrays.random(screenWidth);
                to.offsetX = 0;
            } else {
                from.offsetX = 0;
                to.offsetX = (short) screenWidth;
            }
        }
    }

    @Override
    public final Sprite findChild(Text targetName, boolean recursive) {
        return Scene.findSprite(this, targetName, recursive);
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void update() {
        world.clear();
        Scene.resetSprites(this);
    }

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor def) {
        Scene.addSprite(this, sprite, def);
    }

    @Override
    public final void draw(Painter p) {
        int color = Painter.multiplyColor(this.zOrder, this.alpha);
        // Pages 5 and 10 reuse the page-2 view, page 9 the page-3 view, and pages 6 to 8 the
        // page-4 view. This keeps the page under an open text input, picker or grid on screen.
        if (pendingShift == 0) {
            switch (userData) {
            case 1:
                map.drawFrame(p, posX, posY, screenWidth, screenHeight, color);
                break;
            case 2:
            case 5:
            case 10:
                attackLayer.drawFrame(p, posX, posY, screenWidth, screenHeight, color);
                break;
            case 3:
            case 9:
                moveLayer.drawFrame(p, posX, posY, screenWidth, screenHeight, color);
                break;
            case 4:
            case 6:
            case 7:
            case 8:
                nameLayer.drawFrame(p, posX, posY, screenWidth, screenHeight, color);
                break;
            default:
                break;
            }
        } else {
            // During a slide both views are drawn, each given the same blended colour.
            shiftFrom.scale = color;
            shiftFrom.draw(p);
            shiftTo.scale = color;
            shiftTo.draw(p);
        }
        // Child sprites such as the hero grid are drawn last, above the page.
        Scene.drawScene(this, p);
    }

    @Override
    public final void updateTree() {
        // One-time setup: userFlags = 1 asks for page 1 on the first pass below, and busy starts
        // cleared.
        if (!dirty) {
            LoadingScreen.start();
            dirty = true;
            world = game.buildRenderInfo();
            offset = screenWidth / 6;
            step = Arrays.random(offset);
            busy = false;
            userFlags = 1;
            LoadingScreen.setProgress(100);
        }
        Scene.updateScene(this);
        if (pendingShift != 0) {
            if (pendingShift > 0) {
                // Positive slide: shiftFrom moves right by pendingShift each frame until it
                // reaches 0, where it is clamped and the slide ends. shiftTo is kept one screen
                // width to its right.
                shiftFrom.offsetX += pendingShift;
                if (shiftFrom.offsetX >= 0) {
                    pendingShift = 0;
                    shiftFrom.offsetX = 0;
                }
                shiftTo.offsetX = (short) (shiftFrom.offsetX + screenWidth);
            } else {
                // Negative slide: shiftTo moves left until it passes 0, then it is clamped and the
                // slide ends, with shiftFrom one screen width to its left. Example: on a 480-wide
                // screen with pendingShift -80, shiftTo goes 400, 320 and so on down to 0, and the
                // next step, -80, is clamped to 0.
                shiftTo.offsetX += pendingShift;
                if (shiftTo.offsetX < 0) {
                    pendingShift = 0;
                    shiftTo.offsetX = 0;
                }
                shiftFrom.offsetX = (short) (shiftTo.offsetX - screenWidth);
            }
        }
        if (pendingShift == 0) {
            shiftFrom = null;
            shiftTo = null;
        }
        // Page changes and input are handled only when no slide is running, so taps during a slide
        // are not processed.
        if (pendingShift == 0) {
            if (userFlags >= 0) {
                // A userFlags value of 0 or more is a pending page request. It moves into userData
                // and is reset to -1 so the setup below runs once per change, while previous
                // decides the slide.
                int previous = userData;
                userData = userFlags;
                userFlags = -1;
                switch (userData) {
                case 1:
                    // On the first visit the view is loaded and sized; on later visits
                    // processInput is called on the existing view instead.
                    if (map == null) {
                        world.load(5, -1);
                        map = world.createView(5);
                        map.setBounds(0, 0, screenWidth, screenHeight);
                        IndexedNode layoutNode = (IndexedNode) map.nodeAt(8);
                        // Node 8 gets layout index 2 in landscape and 3 in portrait; node 4's
                        // visibility is set the same way in both.
                        if (screenWidth > screenHeight) {
                            layoutNode.nodeIndex = 2;
                            ((AnchoredNode) map.nodeAt(4)).visible = Arrays.pick(2, game.accountStore.count);
                        } else {
                            layoutNode.nodeIndex = 3;
                            ((AnchoredNode) map.nodeAt(4)).visible = Arrays.pick(2, game.accountStore.count);
                        }
                    } else {
                        map.processInput();
                    }
                    // Each entry to page 1 resets the edits from the player, dropping any unsaved
                    // name, hero or picture choice.
                    nameValue = game.player.name;
                    targetName = game.player.area;
                    sprite = game.avatarCache.loadEntry(game.player.avatarUrl, game.defaultAvatar.avatarImage).getImage();
                    ((ButtonView) map.nodeAt(5)).text = nameValue;
                    ((ImageView2) map.nodeAt(6)).image = sprite;
                    // Returning from page 2, 3 or 4 slides by offset; arriving from any other page
                    // shows page 1 without a slide.
                    switch (previous) {
                    case 2:
                        startShift(map, attackLayer, offset);
                        break;
                    case 3:
                        startShift(map, moveLayer, offset);
                        break;
                    case 4:
                        startShift(map, nameLayer, offset);
                        break;
                    default:
                        break;
                    }
                    break;
                case 2: {
                    if (attackLayer == null) {
                        world.load(6, -1);
                        attackLayer = world.createView(6);
                        attackLayer.setBounds(0, 0, screenWidth, screenHeight);
                        attackLayer.currentNode().getHeader().visible = true;
                    } else {
                        attackLayer.processInput();
                    }
                    // Frame 0 undoes the frame 7 set while the hero grid is open.
                    attackLayer.frameIndex = 0;
                    ((ButtonView) attackLayer.nodeAt(3)).text = nameValue;
                    ((ImageView2) attackLayer.nodeAt(4)).image = game.bookRoot.portraitFor(targetName);
                    // The hero entry for targetName supplies the label on node 5.
                    HeroEntry lookup = game.bookRoot.entryFor(targetName);
                    ((ButtonView) attackLayer.nodeAt(5)).text = lookup.label;
                    switch (previous) {
                    case 1:
                        startShift(map, attackLayer, step);
                        break;
                    default:
                        break;
                    }
                    break;
                }
                case 3:
                    if (moveLayer == null) {
                        world.load(7, -1);
                        moveLayer = world.createView(7);
                        moveLayer.setBounds(0, 0, screenWidth, screenHeight);
                    } else {
                        moveLayer.processInput();
                    }
                    ((ImageView2) moveLayer.nodeAt(2)).image = sprite;
                    switch (previous) {
                    case 1:
                        startShift(map, moveLayer, step);
                        break;
                    default:
                        break;
                    }
                    break;
                case 4:
                    if (nameLayer == null) {
                        world.load(8, -1);
                        nameLayer = world.createView(8);
                        nameLayer.setBounds(0, 0, screenWidth, screenHeight);
                    } else {
                        nameLayer.processInput();
                    }
                    // Passwords are reset only on arrival from page 1, so values typed on pages 6
                    // to 8 survive the return to page 4. Each field then shows one asterisk per
                    // character: node 3 for the old password, node 5 for the new one and node 4
                    // for the confirmation.
                    switch (previous) {
                    case 1:
                        oldPassword = new Text();
                        newPassword = new Text();
                        confirmPassword = new Text();
                        startShift(map, nameLayer, step);
                        break;
                    default:
                        break;
                    }
                    ((ButtonView) nameLayer.nodeAt(3)).text = new Text().padLeft(oldPassword.length(), '*');
                    ((ButtonView) nameLayer.nodeAt(5)).text = new Text().padLeft(newPassword.length(), '*');
                    ((ButtonView) nameLayer.nodeAt(4)).text = new Text().padLeft(confirmPassword.length(), '*');
                    break;
                case 10:
                    // Frame 7 is shown while the grid is open; page 2's setup sets it back to 0.
                    attackLayer.frameIndex = 7;
                    // The first visit builds the grid. A DataHandler in state 6 receives the
                    // picked hero, and a GameScreen built from view 10 is passed in as the cell
                    // item together with the hero table.
                    if (subScreen == null) {
                        DataHandler handler = new DataHandler();
                        handler.target = this;
                        handler.state = 6;
                        GameScreen pick = new GameScreen();
                        pick.world = pick.game.buildRenderInfo();
                        pick.world.load(10, -1);
                        pick.setCamera(pick.world.createView(10));
                        subScreen = new ScrollGridView();
                        ScrollGridView.setUp(subScreen, false, game.bookRoot.bookTable, pick, handler);
                        // The grid takes the bounds of node 7 on the page-2 view. The break skips
                        // the activation below, which only later visits reach.
                        Rect2 target = attackLayer.boundsFor(7);
                        Sprite.setBounds(subScreen, target.x, target.y, target.width, target.height);
                        subScreen.scrollOffset = 0;
                        Scene.addSprite(this, subScreen, null);
                        break;
                    }
                    subScreen.active = true;
                    break;
                default:
                    break;
                }
            }
            // Polls the current page's view; the case numbers are the result codes it returns.
            switch (userData) {
            case 1:
                switch (map.processInput()) {
                case 2:
                    game.playerStats.playSound(0);
                    userFlags = 2;
                    break;
                case 3:
                    game.playerStats.playSound(0);
                    userFlags = 3;
                    break;
                case 4:
                    game.playerStats.playSound(0);
                    userFlags = 4;
                    break;
                // Sets an ActionDispatcher of type 4 as the game's pending action and creates
                // scene 4 through saveBase, instead of changing page.
                case 10: {
                    game.playerStats.playSound(0);
                    ActionDispatcher dispatcher = new ActionDispatcher();
                    dispatcher.setType(4);
                    game.pendingAction = dispatcher;
                    game.saveBase.createScene(4, 1, false);
                    break;
                }
                default:
                    break;
                }
                break;
            case 2: {
                AnchoredNode av2 = (AnchoredNode) attackLayer.nodeAt(2);
                // Node 2 is put in alternate mode when the edited name or hero differs from the
                // player's.
                boolean nameChanged = !game.player.name.equalsText(nameValue);
                av2.alternateMode = !game.player.area.equalsText(targetName) ? true : nameChanged;
                switch (attackLayer.processInput()) {
                case 1:
                    game.playerStats.playSound(0);
                    userFlags = 1;
                    break;
                // Sends the edited name and the hero entry's name; ActionHandler applies them on
                // success.
                case 2: {
                    game.playerStats.playSound(0);
                    ActionHandler handler = new ActionHandler();
                    handler.target = this;
                    HeroEntry entry = game.bookRoot.entryFor(targetName);
                    UserInfoApi user = game.stateMachine.matchHandler;
                    UserInfoApi.updateProfile(handler, nameValue, entry.name);
                    break;
                }
                // Only the trimmed player name is checked, not nameValue. An empty name passes. A
                // name of one or two characters, or one with any non-digit, fails. Longer
                // all-digit names go through the threshold test.
                case 3: {
                    Text txt1 = game.player.name.trim();
                    int u = txt1.length();
                    boolean result;
                    if (u == 0) {
                        result = true;
                    } else {
                        result = false;
                        if (u > 2) {
                            boolean allDigits = true;
                            for (int i = 0; i < u; i++) {
                                if (!Text.isDigit(txt1.charAt(i))) {
                                    allDigits = false;
                                    break;
                                }
                            }
                            if (allDigits) {
                                // An all-digit name may be changed only above this number,
                                // compared on everything but the last two digits first.
                                int lv = txt1.length() - 2;
                                // Example: 2813760005 splits into 28137600 and 05. The prefix
                                // equals the threshold and 5 is above 0, so the change is allowed,
                                // while 2813760000 is refused.
                                Text msg = txt1.substring(0, lv);
                                Text content1 = txt1.substringFrom(lv);
                                int lvl = msg.toInt();
                                if (lvl > 28137600) {
                                    result = true;
                                } else if (lvl == 28137600 && content1.toInt() > 0) {
                                    result = true;
                                }
                            }
                        }
                    }
                    // If allowed, the text input opens prefilled with nameValue and page 5 waits
                    // for its result. If refused, a message is shown and the page stays as it is.
                    if (result) {
                        TextInput.open(0, false, nameValue);
                        userFlags = 5;
                        break;
                    }
                    Text var7 = new Text("不能修改昵称。");
                    new MenuPanel().openAt(var7, 1, null);
                    break;
                }
                // Opens the hero-pick grid as page 10.
                case 5:
                    userFlags = 10;
                    break;
                default:
                    break;
                }
                break;
            }
            // The upload button is enabled while the chosen picture differs from the avatar cached
            // for the profile.
            case 3:
                ((AnchoredNode) moveLayer.nodeAt(5)).alternateMode = Arrays.differs(
                        game.avatarCache.loadEntry(game.player.avatarUrl, game.defaultAvatar.avatarImage).getImage(), sprite);
                switch (moveLayer.processInput()) {
                case 1:
                    game.playerStats.playSound(0);
                    userFlags = 1;
                    break;
                // Results 3 and 4 both move to page 9 to wait for the picker, after resuming or
                // pausing picture loading respectively.
                case 3:
                    Picture.resumeLoading();
                    userFlags = 9;
                    break;
                case 4:
                    Picture.pauseLoading();
                    userFlags = 9;
                    break;
                // The upload gets a fresh AvatarUploader as the state machine's seedHandler and
                // raises the request count. ActionHandler clears the handler and lowers the count
                // when the reply or the failure status arrives.
                case 5: {
                    game.playerStats.playSound(0);
                    ActionHandler uc = new ActionHandler();
                    uc.target = this;
                    game.stateMachine.seedHandler = new AvatarUploader();
                    game.stateMachine.seedHandler.init();
                    game.stateMachine.incrementRequestCount();
                    ByteBuffer image = sprite.getTextureInfo();
                    game.stateMachine.seedHandler.upload(uc, image);
                    break;
                }
                default:
                    break;
                }
                break;
            case 4: {
                AnchoredNode an2 = (AnchoredNode) nameLayer.nodeAt(2);
                // Node 2 is in alternate mode only when all three password fields are non-empty.
                if (oldPassword.length() <= 0) {
                    an2.alternateMode = false;
                } else if (newPassword.length() <= 0) {
                    an2.alternateMode = false;
                } else if (confirmPassword.length() <= 0) {
                    an2.alternateMode = false;
                } else {
                    an2.alternateMode = true;
                }
                switch (nameLayer.processInput()) {
                case 1:
                    game.playerStats.playSound(0);
                    userFlags = 1;
                    break;
                case 2: {
                    game.playerStats.playSound(0);
                    DialogBox dlg2 = null;
                    Text msg = null;
                    // Checks run in order: the old password must match the stored one, the
                    // confirmation must equal the new password, and the new password must differ
                    // from the old. The first failed check picks message 3, 2 or 1; dlg2 only
                    // marks that a check failed.
                    if (oldPassword.equalsText(game.accountStore.password)) {
                        if (confirmPassword.equalsText(newPassword)) {
                            if (oldPassword.equalsText(newPassword)) {
                                dlg2 = new DialogBox();
                                msg = new Text("$LANGUAGE$改密码提示1");
                            }
                        } else {
                            dlg2 = new DialogBox();
                            msg = new Text("$LANGUAGE$改密码提示2");
                        }
                    } else {
                        dlg2 = new DialogBox();
                        msg = new Text("$LANGUAGE$改密码提示3");
                    }
                    if (dlg2 != null) {
                        game.playerStats.playSound(13);
                        new MenuPanel().openAt(msg, 1, null);
                        break;
                    }
                    // Once all checks pass, the three fields go to the server as request code 103,
                    // and ActionHandler stores the new password on success.
                    ActionHandler handler = new ActionHandler();
                    handler.target = this;
                    ReservedC reserved = game.stateMachine.friendHandler;
                    Text newPwd = newPassword;
                    Text confirm = confirmPassword;
                    Text oldPwd = oldPassword;
                    GameState gameState = GameState.getInstance();
                    Text command = new Text("cp");
                    Text action = new Text("password");
                    ConfigNode params = new ConfigNode();
                    // One key object is reused, with its value reset before each put.
                    Text key = new Text();
                    key.setValue("newpasswd1");
                    params.put(key, newPwd);
                    key.setValue("newpasswd2");
                    params.put(key, confirm);
                    key.setValue("password");
                    params.put(key, oldPwd);
                    gameState.stateMachine.sendRequest(gameState.stateMachine.apiHost, command, action, null, 103, params, true, true, true, handler);
                    break;
                }
                // Buttons 3, 4 and 5 open the text input and wait on pages 6, 8 and 7, which fill
                // the old password, the confirmation and the new password.
                case 3:
                    TextInput.open(1, true, null);
                    userFlags = 6;
                    break;
                case 4:
                    TextInput.open(1, true, null);
                    userFlags = 8;
                    break;
                case 5:
                    TextInput.open(1, true, null);
                    userFlags = 7;
                    break;
                default:
                    break;
                }
                break;
            }
            // Pages 5 to 8 wait for the text input. stateIndex 8 delivers the text in
            // game.nullBase and 9 means none; both reset stateIndex to -1 and return to the
            // calling page.
            case 5:
                switch (game.stateIndex) {
                case 8: {
                    Text cleaned = ((Text) game.nullBase).trim();
                    // A nickname that fails the check is dropped without a message, and the
                    // previous nameValue is kept.
                    if (NicknameWindow.isValidNickname(cleaned)) {
                        nameValue = cleaned.trim();
                    }
                    game.stateIndex = -1;
                    userFlags = 2;
                    break;
                }
                case 9:
                    game.stateIndex = -1;
                    userFlags = 2;
                    break;
                default:
                    break;
                }
                break;
            case 6:
                switch (game.stateIndex) {
                case 8:
                    oldPassword = ((Text) game.nullBase).trim();
                    game.stateIndex = -1;
                    userFlags = 4;
                    break;
                case 9:
                    game.stateIndex = -1;
                    userFlags = 4;
                    break;
                default:
                    break;
                }
                break;
            case 7:
                switch (game.stateIndex) {
                case 8:
                    newPassword = ((Text) game.nullBase).trim();
                    game.stateIndex = -1;
                    userFlags = 4;
                    break;
                case 9:
                    game.stateIndex = -1;
                    userFlags = 4;
                    break;
                default:
                    break;
                }
                break;
            case 8:
                switch (game.stateIndex) {
                case 8:
                    confirmPassword = ((Text) game.nullBase).trim();
                    game.stateIndex = -1;
                    userFlags = 4;
                    break;
                case 9:
                    game.stateIndex = -1;
                    userFlags = 4;
                    break;
                default:
                    break;
                }
                break;
            // Page 9 waits for the picker. Code 27 delivers a Picture in game.nullBase and 28
            // returns with none; both go back to page 3.
            case 9:
                switch (game.stateIndex) {
                case 27:
                    sprite = (Picture) game.nullBase;
                    game.stateIndex = -1;
                    busy = true;
                    userFlags = 3;
                    break;
                case 28:
                    game.stateIndex = -1;
                    userFlags = 3;
                    break;
                default:
                    break;
                }
                break;
            case 10:
                switch (attackLayer.processInput()) {
                // Result 8 hides the grid and goes back to page 2.
                case 8:
                    game.playerStats.playSound(0);
                    subScreen.active = false;
                    userFlags = 2;
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            // Child sprites get input after the page logic, and only while no slide is running.
            Scene.handleInput(this);
        }
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor def) {
        Scene.removeSprite(this, sprite, def);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
