/*
 * Plays a scripted conversation: loadScript splits the source into DialogLine entries, and a
 * per-frame state machine in updateTree shows each line with a speaker portrait, a name label and
 * typed text on one of two panes. userFlags holds a requested state. On the next tick it is copied
 * into userData, step is reset to 0 and the state's entry action runs once; after that, userData's
 * per-frame action runs on every tick. advanceLine chooses the next state from how the next line
 * differs from the current one. Lines with the "black" condition are handed to a separate
 * MapScene, whose DialogHandler calls advanceLine back. State 8 fades the scene out, and update
 * then clears the loaded layout and notifies the caller's FinishHandler.
 */
package app.dialog2;

import app.GameState;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.LayoutNode;
import app.layout.PageList;
import app.map4.MapScene;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.text.Canvas2;
import app.sprite.TileMap;
import app.village.ring.RingLayout;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class DialogScene extends Sprite {

    /**
     * Loader for layout 12; update clears it once and sets it to null, so repeated update calls
     * skip the clear.
     */
    public PageList sceneLoader;
    /**
     * Its frameIndex is stepped by next and previous in states 2, 4 and 5; frames 21 and 12 end
     * the forward run, and frames 14 and 5 end the backward run.
     */
    public AnimationCursor map;
    /**
     * Ticks since the current state was entered; it is reset on each state change and incremented
     * at the end of updateTree, so state 3 can measure a delay before accepting input.
     */
    public int step;
    public app.layout.Sprite leftPane;
    public app.layout.Sprite rightPane;
    public ButtonView portrait;
    public Canvas2 textBox;
    public FinishHandler handler;
    public ObjectList lines = null;
    /**
     * Replaced in the constructor by GameState.getInstance(), because field initializers run
     * before the constructor body.
     */
    public GameState game = (GameState) DialogScene.current;
    /**
     * Index of the shown line; as a byte it holds 0 to 127, and advanceLine clamps it to the last
     * line once the script is exhausted.
     */
    public byte lineIndex;
    /**
     * Image of the left pane at construction time, passed to each portrait TileMap as it loads.
     */
    public app.sprite.Sprite palette = null;

    public DialogScene() {
        this.game = GameState.getInstance();
        this.lines = new ObjectList();
        this.sceneLoader = this.game.buildRenderInfo();
        this.sceneLoader.load(12, -1);
        this.map = this.sceneLoader.createView(12);
        // The view covers the whole screen; node 3 is then read after switching frameIndex to 1
        // and then to 2, giving the left and right pane sprites.
        this.map.setBounds(0, 0, this.screenWidth, this.screenHeight);
        this.map.frameIndex = 1;
        this.leftPane = (app.layout.Sprite) this.map.nodeAt(3);
        this.palette = this.leftPane.image;
        this.map.frameIndex = 2;
        this.rightPane = (app.layout.Sprite) this.map.nodeAt(3);
        this.map.frameIndex = 13;
        // The text box is sized from node 1's bounds with frameIndex at 13, and frameIndex is left
        // at 5 afterwards.
        Rect2 textBounds = this.map.boundsFor(1);
        this.textBox = new Canvas2();
        this.textBox.init();
        this.textBox.setSize(textBounds.width, textBounds.height);
        this.lineIndex = 0;
        this.map.frameIndex = 5;
    }

    @Override
    public final Sprite findChild(Text name, boolean recursive) {
        return null;
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    /**
     * Frees the layout and then notifies the FinishHandler passed to loadScript, with a null
     * caller.
     */
    @Override
    public final void update() {
        if (this.sceneLoader != null) {
            this.sceneLoader.clear();
            this.sceneLoader = null;
        }
        if (this.handler != null) {
            this.handler.detach(null);
        }
    }

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    // Splits the script into lines of the form ${speaker|flag}text; an empty ${} repeats the previous speaker
    public final void loadScript(Text source, FinishHandler handler) {
        this.handler = handler;
        Text condition = null;
        int pos = 0;
        boolean pane = true;
        Text r_bracePrefix = new Text("${");
        int idx;
        while ((idx = source.indexOfTextFrom(r_bracePrefix, pos)) >= 0) {
            // 125 is the character code of the closing brace; a result not past the marker ends
            // parsing, keeping every line already added.
            int braceEnd = source.indexOfCharFrom(125, idx);
            if (braceEnd <= idx) {
                break;
            }
            int innerStart = idx + 2;
            Text tokenText = source.substring(innerStart, braceEnd);
            // An empty ${} reuses the previous token, and since pane is not reset on this branch
            // it also keeps the previous side: "${anna|1}Hi${}Bye" gives two lines, both with
            // condition "anna" and firstPane false.
            if (braceEnd == innerStart) {
                tokenText = condition;
            } else {
                ObjectList pipeParts = tokenText.split('|');
                // With a pipe, flag 0 puts the line on the first (left) pane and any other integer
                // puts it on the right; without a pipe the line goes to the left pane.
                if (pipeParts.size() > 1) {
                    tokenText = (Text) pipeParts.get(0);
                    Text r_flagText = (Text) pipeParts.get(1);
                    int flag = r_flagText.toInt();
                    if (flag == 0) {
                        pane = true;
                    } else {
                        pane = false;
                    }
                } else {
                    pane = true;
                }
            }
            // The body runs from just after the closing brace up to the next ${ marker, or to the
            // end of the source for the last line.
            int nextMarker = source.indexOfTextFrom(r_bracePrefix, braceEnd);
            Text bodyText;
            if (nextMarker >= 0) {
                int innerLen = braceEnd + 1;
                bodyText = source.substring(innerLen, nextMarker);
            } else {
                int innerLen = braceEnd + 1;
                bodyText = source.substringFrom(innerLen);
            }
            DialogLine line = new DialogLine();
            // The condition is stored lower-cased, so the portrait file name and the "black" test
            // do not depend on the case used in the script.
            Text r_condition = tokenText.toLowerCase();
            line.condition = r_condition;
            line.text = bodyText;
            line.firstPane = pane;
            this.lines.add(line);
            // The unlowered token is remembered for the next empty ${}, and pos moves past the
            // brace so the next search starts after it.
            condition = tokenText;
            pos = braceEnd + 1;
        }
        // After parsing, an opening MoveAnimation running from 0 to 0xff is started, and the scene
        // is placed over the full screen with it.
        MoveAnimation openAnim = new MoveAnimation();
        MoveAnimation.start(openAnim, this, false, 6, 0, 0xff);
        Sprite.startDrag(this, openAnim, 0, 0, this.screenWidth, this.screenHeight);
    }

    @Override
    public final void draw(Painter g) {
        // In state 8 the scene is being removed and draws nothing here.
        switch (this.userData) {
            case 8: {
                    break;
                }
            default: {
                    DialogLine current = (DialogLine) this.lines.get(this.lineIndex);
                    // The speaking side's pane image is set to column 0 on the left or column 2 on
                    // the right before the frame is drawn.
                    if (current.firstPane) {
                        this.leftPane.image.setColumn(0);
                    } else {
                        this.rightPane.image.setColumn(2);
                    }
                    this.map.drawFrame(g, this.posX, this.posY, this.screenWidth, this.screenHeight, this.alpha);
                    // The text box is drawn at node 1's position and is skipped when no bounds are
                    // returned.
                    Rect2 bounds = this.map.boundsFor(1);
                    if (bounds != null) {
                        this.textBox.draw(g, bounds.x, bounds.y);
                    }
                    break;
                }
        }
    }

    @Override
    public final void updateTree() {
        // An open ring menu on the map is finished first, and input is disabled through the
        // platform GameState.
        Sprite ringMenu = Scene.findSprite(this.game.mapState, this.game.popMenu, true);
        if (ringMenu != null) {
            ((RingLayout) ringMenu).onFinished();
            app.platform.GameState.disable();
        }
        DialogLine current = (DialogLine) this.lines.get(this.lineIndex);
        // A value other than -1 is a requested state: it becomes userData, is reset to -1, and its
        // entry action below runs on this tick only.
        if (this.userFlags != -1) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            this.step = 0;
            switch (this.userData) {
                case 0: {
                        // A black line shows frame 0 and returns before step is incremented; on
                        // the next tick the per-frame check sends it to state 6.
                        if (current.isBlack()) {
                            this.map.frameIndex = 0;
                            return;
                        }
                        Text r_condition = current.condition;
                        boolean pane = current.firstPane;
                        // The portrait file is the lower-cased condition plus ".pak", loaded with
                        // the saved palette and placed on the speaking side's pane.
                        Text r_path = r_condition.concat(".pak");
                        TileMap tileMap = new TileMap();
                        tileMap.startLoad(r_path, this.palette);
                        app.sprite.Sprite portraitSprite = app.sprite.Sprite.create(tileMap);
                        if (pane) {
                            this.leftPane.image = portraitSprite;
                        } else {
                            this.rightPane.image = portraitSprite;
                        }
                        DialogLine line = (DialogLine) this.lines.get(this.lineIndex);
                        if (this.lineIndex == 0) {
                            if (line.firstPane) {
                                this.map.frameIndex = 14;
                            } else {
                                this.map.frameIndex = 5;
                            }
                        } else if (line.firstPane) {
                            this.map.frameIndex = 19;
                        } else {
                            this.map.frameIndex = 10;
                        }
                        this.portrait = (ButtonView) this.map.nodeAt(6);
                        // The condition parsed as an integer selects, from npcNameData, the name
                        // shown in node 6.
                        int npcId = current.condition.toInt();
                        this.portrait.text = this.game.npcNameData.getName(npcId);
                        break;
                    }
                case 3: {
                        // Text state: frame 22 on the left or 13 on the right; tokens in the line
                        // are replaced using the player's name before the text goes to the text
                        // box.
                        if (current.firstPane) {
                            this.map.frameIndex = 22;
                        } else {
                            this.map.frameIndex = 13;
                        }
                        current.text = this.game.replaceUserTokens(current.text, true, this.game.player.name);
                        this.textBox.setText(current.text);
                        break;
                    }
                case 4: {
                        // From the text frames 22 or 13, the view steps back to 21 or 12 and the
                        // per-frame action keeps rewinding; from any other frame, state 8 is
                        // requested at once.
                        if (this.map.frameIndex == 22) {
                            this.map.frameIndex = 21;
                        } else if (this.map.frameIndex == 13) {
                            this.map.frameIndex = 12;
                        } else {
                            this.userFlags = 8;
                            return;
                        }
                        break;
                    }
                case 5: {
                        // Same rewind as state 4, but it ends in state 6, so the black line is
                        // shown once the panes are back.
                        if (this.map.frameIndex == 22) {
                            this.map.frameIndex = 21;
                        } else if (this.map.frameIndex == 13) {
                            this.map.frameIndex = 12;
                        } else {
                            this.userFlags = 6;
                            return;
                        }
                        break;
                    }
                case 6: {
                        // Hides the panes with frame 0 and opens a MapScene showing the current
                        // line's text; the DialogHandler given to it as loader calls advanceLine
                        // on this scene when detached in state 0.
                        this.map.frameIndex = 0;
                        DialogLine line = (DialogLine) this.lines.get(this.lineIndex);
                        line.text = this.game.replaceUserTokens(line.text, true, this.game.player.name);
                        DialogHandler finishHandler = new DialogHandler();
                        finishHandler.script = this;
                        finishHandler.state = 0;
                        MapScene mapScene = new MapScene();
                        Text r_normalized = line.text;
                        mapScene.loader = finishHandler;
                        mapScene.panel.setText(r_normalized);
                        mapScene.panel.layout();
                        MoveAnimation openAnim = new MoveAnimation();
                        MoveAnimation.start(openAnim, mapScene, false, 6, 0, 0xff);
                        Sprite.startDrag(mapScene, openAnim, 0, 0, mapScene.screenWidth, mapScene.screenHeight);
                        break;
                    }
                case 8: {
                        // Plays sound 0, starts a MoveAnimation from 0xff to 0, and removes this
                        // sprite from its parent with that animation.
                        this.game.playerStats.playSound(0);
                        MoveAnimation closeAnim = new MoveAnimation();
                        MoveAnimation.start(closeAnim, this, true, 6, 0xff, 0);
                        this.parent.removeSprite(this, closeAnim);
                        break;
                    }
            }
        }
        switch (this.userData) {
            case 0: {
                    // Each tick in state 0, a black line goes straight to state 6; otherwise the
                    // scene waits until the speaking pane's portrait model is done and then
                    // requests state 2.
                    if (current.isBlack()) {
                        this.userFlags = 6;
                        return;
                    }
                    app.sprite.Sprite paneSprite = current.firstPane ? this.leftPane.image : this.rightPane.image;
                    if (paneSprite.model.isDone()) {
                        this.userFlags = 2;
                    }
                    break;
                }
            case 2: {
                    // Steps the view forward each tick until frame 21 or 12, then requests text
                    // state 3.
                    this.map.next();
                    if (this.map.frameIndex == 21) {
                        this.userFlags = 3;
                    } else if (this.map.frameIndex == 12) {
                        this.userFlags = 3;
                    }
                    break;
                }
            case 3: {
                    LayoutNode hintNode = this.map.nodeAt(2);
                    // While step is 0 to 5 the hint node stays hidden; afterwards it follows
                    // whether input is enabled, and a release of input mask 0x8000000 advances the
                    // line only once the text box has stopped typing.
                    if (this.step > 5) {
                        if (app.platform.GameState.isReleasedNow(0x8000000) && !this.textBox.isTyping()) {
                            this.advanceLine();
                        }
                        hintNode.visible = app.platform.GameState.isInputEnabled();
                    } else {
                        hintNode.visible = false;
                    }
                    break;
                }
            case 4: {
                    // Steps the view back each tick until frame 14 or 5, then requests state 8 to
                    // remove the scene.
                    this.map.previous();
                    if (this.map.frameIndex == 14) {
                        this.userFlags = 8;
                    } else if (this.map.frameIndex == 5) {
                        this.userFlags = 8;
                    }
                    break;
                }
            case 5: {
                    // Same rewind, ending in state 6 for the black line.
                    this.map.previous();
                    if (this.map.frameIndex == 14) {
                        this.userFlags = 6;
                    } else if (this.map.frameIndex == 5) {
                        this.userFlags = 6;
                    }
                    break;
                }
        }
        this.step++;
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    /**
     * Moves to the next line and picks the next state. Past the end, it stays on the last line and
     * requests 4 to close. A black next line requests 5. A line with the same condition and side
     * requests 3, keeping the portrait and changing only the text. Any other change requests 0 to
     * load a new portrait. For lines anna-left, anna-left, bob-right, the requests are 3, then 0.
     */
    public final void advanceLine() {
        DialogLine previous = (DialogLine) this.lines.get(this.lineIndex);
        this.lineIndex++;
        int count = this.lines.size();
        if (this.lineIndex >= count) {
            this.lineIndex = (byte) (count - 1);
            this.userFlags = 4;
        } else {
            DialogLine next = (DialogLine) this.lines.get(this.lineIndex);
            if (next.isBlack()) {
                this.userFlags = 5;
            } else if (next.condition.equalsText(previous.condition)) {
                if (next.firstPane == previous.firstPane) {
                    this.userFlags = 3;
                } else {
                    this.userFlags = 0;
                }
            } else {
                this.userFlags = 0;
            }
        }
    }
}
