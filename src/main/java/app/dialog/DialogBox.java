/*
 * Shows a message panel built from layout resource 94, sized to its text, brought in by a
 * MoveAnimation and centred on screen, then closed by one of its buttons. Each open overload loads
 * the panel, fills it through setTitle and showText and stores its handlers. Each updateTree reads
 * the pressed button into step and, on a press, removes the dialog with a reverse animation.
 * update then clears the loaded resources and calls the handler that step selects. open must run
 * before draw, updateTree or getImage, since they all use panel.
 */
package app.dialog;

import app.GameState;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import app.text.Canvas2;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

/**
 * Custom dialog box allocated with an {@link AnimationCursor}.
 */
public final class DialogBox extends Sprite {
    /**
     * Used both to load the layout into effects and to create the panel view from it.
     */
    private static final int DIALOG_RESOURCE = 94;
    public AnimationCursor panel;
    public PageList effects;
    /**
     * Close result of the last updateTree: 0 means none, 1 or 2 runs callback, and 3 runs
     * cancelCallback.
     */
    public int step;
    public FinishHandler callback;
    public FinishHandler cancelCallback;
    
    public DialogBox () {
        GameState gameState = GameState.getInstance ();
        this.tag = gameState.messageBox;
        // The dialog gets its own render-info list, which open loads into and update clears.
        this.effects = gameState.buildRenderInfo ();
    }
    
    public final void setTitle (Text title) {
        // Node 2 of the panel is the title button; a null title is replaced by an empty Text, so
        // the button is never given null.
        ButtonView titleButton = (ButtonView) this.panel.nodeAt (2);
        if (title == null) {
            title = new Text ();
        }
        titleButton.text = title;
    }
    
    public final void showText (Text message, int align) {
        GameLayer panelText = (GameLayer) this.panel.nodeAt (1);
        panelText.text = message;
        panelText.align = (byte) align;

        // Limits start from the screen and are reduced by the panel's chrome, the part of its size
        // outside the text area. With 480 cells, a 300-wide panel and 240-wide text bounds:
        // textMaxWidth = 320 - 60 = 260 and fullWidth = 460 - 60 = 400.
        Rect2 textBounds = this.panel.boundsFor (1);
        int textMaxWidth = Screen.getCellCount() * 2 / 3;
        int fullWidth = Screen.getCellCount () - 20;
        int textMaxHeight = Screen.getTileSize () - 20;
        textMaxWidth -= (this.panel.width - textBounds.width);
        fullWidth -= (this.panel.width - textBounds.width);
        textMaxHeight -= (this.panel.height - textBounds.height);
        
        Canvas2 sc = new Canvas2 ();
        sc.setSize(textMaxWidth, textBounds.height);
        sc.setStyle(panelText.fontSize, panelText.color, panelText.outlineColor, 
                      panelText.lineSpacing, align, panelText.outlineFlags);
        sc.setText (message);
        sc.layout ();
        // A layout that fits the height limit is shrunk by fit(), and its width never drops
        // below the template's text width.
        boolean ok = sc.height <= textMaxHeight;
        if (ok) {
            sc.fit ();
            if (sc.width < textBounds.width) {
                sc.width = textBounds.width;
            }
        } else {
            // too tall at 2/3 of the screen width: lay out again with the full width available
            sc = new Canvas2 ();
            sc.setSize(fullWidth, textBounds.height);
            sc.setStyle(panelText.fontSize, panelText.color, panelText.outlineColor, 
                          panelText.lineSpacing, align, panelText.outlineFlags);
            sc.setText (message);
            sc.layout ();
            // As in the first pass, fit() runs after layout(); the result is used without a
            // height check.
            sc.fit ();
        }
        // The chrome is kept, so the panel changes by as much as the text differs from the
        // template's text area: text 260 wide in 240-wide bounds adds 20 to panel.width.
        this.panel.width += (sc.width - textBounds.width);
        this.panel.height += (sc.height - textBounds.height);
    }
    
    /**
     * Single-handler variant on frame 1; only callback is set and cancelCallback is left as it
     * was.
     */
    public final void open (Text title, Text message, int align, FinishHandler ac) {
        this.effects.load (DIALOG_RESOURCE, -1);
        this.panel = this.effects.createView (DIALOG_RESOURCE);
        this.panel.frameIndex = 1;
        // The frame is set before refreshSize so that the panel size used by showText and by the
        // centring below matches this frame.
        this.panel.refreshSize ();
        this.setTitle (title);
        this.showText (message, align);
        this.callback = ac;
        MoveAnimation anim = new MoveAnimation ();
        // The entrance animation runs from 0 to 255, and centring uses the panel size that
        // showText has just adjusted.
        MoveAnimation.start (anim, this, false, 6, 0, 255);
        Sprite.startDrag (this, anim, (screenWidth - this.panel.width) / 2, 
                              (screenHeight - this.panel.height) / 2, 
                              this.panel.width, this.panel.height);
    }
    
    /**
     * Two-handler variant on frame 0: okAction runs for results 1 and 2, and noAction for result
     * 3.
     */
    public final void open (Text title, Text message, int align, 
                      FinishHandler okAction, FinishHandler noAction) {
        this.effects.load (DIALOG_RESOURCE, -1);
        this.panel = this.effects.createView (DIALOG_RESOURCE);
        this.panel.frameIndex = 0;
        this.panel.refreshSize ();
        this.setTitle (title);
        this.showText (message, align);
        this.callback = okAction;
        this.cancelCallback = noAction;
        MoveAnimation anim = new MoveAnimation ();
        MoveAnimation.start (anim, this, false, 6, 0, 255);
        Sprite.startDrag (this, anim, (screenWidth - this.panel.width) / 2, 
                              (screenHeight - this.panel.height) / 2, 
                              this.panel.width, this.panel.height);
    }
    
    @Override
    public final void draw (Painter g) {
        this.panel.offsetX = (short) Sprite.getGlobalX (this);
        this.panel.offsetY = (short) Sprite.getGlobalY (this);
        this.panel.scale = Painter.multiplyColor (this.zOrder, this.alpha);
        this.panel.draw (g);
    }
    
    @Override
    public final void updateTree () {
        // Reset on every call, so a result is only reported in the frame in which a button is
        // pressed.
        this.step = 0;
        // the pressed button decides which handler runs once the dialog is removed
        switch (this.panel.processInput ()) {
        case 3:
            this.step = 2;
            GameState.getInstance ().playerStats.playSound (0);
            break;
        case 4:
            this.step = 1;
            GameState.getInstance ().playerStats.playSound (0);
            break;
        case 6:
            this.step = 3;
            GameState.getInstance ().playerStats.playSound (0);
            break;
        default:
            break;
        }
        // Any recognised button plays sound 0 and hands a 255-to-0 animation to the parent's
        // removeSprite.
        if (this.step != 0) {            
            MoveAnimation anim = new MoveAnimation ();
            MoveAnimation.start (anim, this, true, 6, 255, 0);
            this.parent.removeSprite (this, anim);
        }
    }
    
    @Override
    public final boolean isBusy () {
        return hasChildren (this);
    }
    
    @Override
    public final Sprite findChild (Text tag, boolean atOnce) {
        return null;
    }
    
    @Override
    public final void update () {
        // The loaded layout resources are released before dispatch; each handler is called with
        // null.
        this.effects.clear ();
        switch (this.step) {
        case 1:
        case 2:
            if (this.callback != null) {
                this.callback.detach (null);
            }
            break;
        case 3:
            if (this.cancelCallback != null) {
                this.cancelCallback.detach (null);
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public final Rect2 getImage (int frame) {
        // Frame bounds come from the panel layout, so this needs an earlier open.
        return this.panel.boundsFor (frame);
    }
    
    @Override
    public final void addChild (Actor a) {
        Sprite.addPending (this, a);
    }
}
