package app.ui.flow;

import app.GameState;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.dialog.ScrollGridView;
import game.animation.MoveAnimation;
import game.stage.DungeonStage;
import game.stage.MapInfo;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/** First-stage screen: hosts the scrollable grid and drives transition to second stage. */
public final class ScreenController extends Scene {

    public AnimationCursor scene;
    public ScrollGridView canvas;
    public ScrollGridView pendingView;
    public PageList layout;
    public ChannelPair session;
    public FinishHandler pendingStep;

    /* constructor: grabs singleton, binds data, creates session */
    public ScreenController() {
        GameState g = GameState.getInstance();
        // Retained here and released in update, so each constructed screen must be torn down
        // exactly once.
        g.serverLogic.pushPak();
        layout = g.buildRenderInfo();
        session = new ChannelPair();
    }

    /* this screen has no child lookup */
    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return null;
    }

    /* returns root animation's bounds by index */
    @Override
    public final Rect2 getImage(int root) {
        return scene.boundsFor(root);
    }

    /* hands the session to the pending handler, clears children, and releases resources */
    @Override
    public final void update() {
        // Code 36 nulls session, so closing that way reports nothing to pendingStep.
        if (pendingStep != null && session != null) {
            pendingStep.detach(session);
        }
        layout.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
    }

    /* appends sprite to the tree */
    @Override
    public final void addChild(Actor s) {
        Sprite.addPending(this, s);
    }

    /* adds sprite to the tree */
    @Override
    public final void addSprite(Sprite s, Actor a) {
        Scene.addSprite(this, s, a);
    }

    /* launches second-stage scrollable grid: removes old view, builds the item template and adds the new grid to the same sprite tree */
    public final void startSession(Text area) {
        // Only one second-stage grid is kept, so a later area choice replaces the earlier grid.
        if (pendingView != null) {
            Scene.removeSprite(this, pendingView, null);
        }
        StepHandler step = new StepHandler();
        // Mode 2 means picks in this grid store the dungeon's dunId in session.second.
        step.configure(this, 2);
        Rect2 br = scene.boundsFor(7);
        // Converts slot 7's bounds to coordinates relative to this screen. For example, x=120 with
        // posX=40 gives 80.
        br.x -= posX;
        br.y -= posY;
        // Throws ClassCastException if the stage stored under area is not a MapInfo.
        MapInfo map = (MapInfo) game.furnaceData.furnaceDoors.getEntry(area);
        ObjectList entries = map.normalStages.values();
        // fac is passed to the grid as the item template. Copies made by createItem carry no
        // layout.
        SimpleViewState fac = new SimpleViewState();
        fac.layout = fac.game.buildRenderInfo();
        fac.layout.load(137, -1);
        fac.setCursor(fac.layout.createView(137));
        ScrollGridView grid = new ScrollGridView();
        ScrollGridView.setUp(grid, false, entries, fac, step);
        grid.spacingH = 2;
        grid.spacingV = 0;
        // Starts scrolled to the top with the first entry selected.
        grid.scrollOffset = 0;
        grid.selectedIndex = 0;
        Sprite.setBounds(grid, br.x, br.y, br.width, br.height);
        pendingView = grid;
        // The first dungeon is the one shown selected: it is the pick until another is tapped.
        session.second = entries.size() > 0 ? ((DungeonStage) entries.get(0)).dunId : null;
        Scene.addSprite(this, grid, null);
    }

    /* renders animation and scene children */
    @Override
    public final void draw(Painter canvas) {
        scene.offsetX = (short) getGlobalX(this);
        scene.offsetY = (short) getGlobalY(this);
        scene.scale = Painter.multiplyColor(zOrder, alpha);
        scene.draw(canvas);
        Scene.drawScene(this, canvas);
    }

    /* update tick: closes the screen on animation codes 36 and 60, then processes input */
    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        int code = scene.processInput();
        switch (code) {
            // There is no break, so code 36 drops the session and then closes exactly like code
            // 60.
            case 36: {
                session = null;
            }
            case 60: {
                MoveAnimation anim = new MoveAnimation();
                MoveAnimation.start(anim, this, true, 6, 255, 0);
                parent.removeSprite(this, anim);
                break;
            }
        }
        Scene.handleInput(this);
    }

    /* removes sprite from tree */
    @Override
    public final void removeSprite(Sprite s, Actor a) {
        Scene.removeSprite(this, s, a);
    }

    /* returns whether there are pending children */
    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
