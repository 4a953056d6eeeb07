/*
 * Popup menu that opens beside a host grid item and lists entries from an ObjectList in a
 * scrollable list. showAt must run before the first draw or updateTree, because it creates the
 * frame view, the side copy of that view, the anchor and the list. The constructor pushes a
 * server-logic pak and update pops it. A finished entry goes through a MenuListener in mode 1 to
 * the caller's handler and then to showDetail, which removes the scene. updateTree also closes the
 * menu when isDownNow reports input 0x8000000 and isStartHit misses the scene's rectangle.
 */
package app.panel;

import app.dialog.GridItem;
import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.GameState;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class MenuScene extends Scene
{
    public ObjectList target;
    public PageList layer;
    public AnimationCursor sprite;
    public AnimationCursor view;
    public ScrollableList dialog;
    public GridItem host;
    public Rect2 anchor;
    public boolean shown;
    public FinishHandler handler;
    public FinishHandler onClose;

    public MenuScene()
    {
        target = null;
        game.serverLogic.pushPak();
        tag = game.selectorForm;
        layer = game.buildRenderInfo();
    }

    @Override
    public final Sprite findChild(Text text, boolean flag)
    {
        return Scene.findSprite(this, text, flag);
    }

    @Override
    public final Rect2 getImage(int i)
    {
        // Ids below 1000 go to the frame's own slots. For example, getImage(1002) gives the global
        // rectangle of the list's third sprite, or null when the list has fewer than three
        // sprites.
        if(i < 1000)
            return view.boundsFor(i);
        // ids from 1000 on address the entries of the list
        int j = i - 1000;
        Rect2 rect2 = null;
        if(j < dialog.sprites.size())
        {
            Sprite sprite1 = (Sprite)dialog.sprites.get(j);
            rect2 = new Rect2();
            rect2.x = Sprite.toGlobalX(sprite1, 0);
            rect2.y = Sprite.toGlobalY(sprite1, 0);
            rect2.width = sprite1.screenWidth;
            rect2.height = sprite1.screenHeight;
        }
        return rect2;
    }

    @Override
    public final void update()
    {
        // popPak balances the pushPak made in the constructor; onClose runs last and gets no
        // state.
        layer.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
        if(onClose != null)
            onClose.detach(null);
    }

    @Override
    public final void addChild(Actor actor)
    {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite sprite1, Actor actor)
    {
        Scene.addSprite(this, sprite1, actor);
    }

    @Override
    public final void draw(Painter painter)
    {
        // The frame and its side copy are drawn with the same combined zOrder and alpha value.
        int i = Painter.multiplyColor(zOrder, alpha);
        view.offsetX = (short)Sprite.getGlobalX(this);
        view.offsetY = (short)Sprite.getGlobalY(this);
        view.scale = i;
        view.draw(painter);
        sprite.scale = i;
        sprite.draw(painter);
        Scene.drawScene(this, painter);
    }

    public final void showAt(ObjectList objectlist, int i, int j, int k, int l, GridItem griditem, FinishHandler finishhandler)
    {
        target = objectlist;
        host = griditem;
        onClose = null;
        handler = finishhandler;
        shown = true;
        // Page 50 is loaded and its view is put back to frame 0, so slot 9, the anchor, is
        // measured from the base frame.
        layer.load(50, -1);
        view = layer.createView(50);
        view.frameIndex = 0;
        view.refreshSize();
        anchor = view.boundsFor(9);
        // The width is the host's width plus the frame's border, that is the view width minus slot
        // 9's width. For example, a host of 200, a view of 240 and a slot width of 220 give 220.
        // The height starts at the tile size minus 20.
        screenWidth = griditem.screenWidth + view.width - anchor.width;
        screenHeight = Screen.getTileSize() - 20;
        // The list is built only for the first showAt of this scene, using that call's target and
        // host; later calls attach the existing list again.
        if(dialog == null)
        {
            MenuListener menulistener = new MenuListener();
            menulistener.scene = this;
            menulistener.mode = 1;
            dialog = new ScrollableList();
            ScrollableList.setup(dialog, false, target, host, menulistener);
            dialog.itemGap = 2;
            dialog.scrollOffset = 0;
            dialog.resizeToContent();
        }
        Scene.addSprite(this, dialog, null);
        int i1;
        // The frame only needs to grow when the list is taller than slot 9, and screenHeight is
        // then capped at that need. For example, a view of 100, a slot of 80 and a list of 150
        // need 170.
        if(dialog.screenHeight <= anchor.height)
            i1 = view.height;
        else
            i1 = view.height + dialog.screenHeight - anchor.height;
        if(screenHeight > i1)
            screenHeight = i1;
        sprite = view.copy();
        int j1 = Screen.getCellCount();
        int k1;
        int l1;
        // open to the right of the anchor when there is room, else to the left
        if(j1 - (i + k) > screenWidth + sprite.width)
        {
            sprite.frameIndex = 1;
            sprite.refreshSize();
            // The right side is used when the cells past i + k leave room for the menu and the
            // side copy. For example, i 100, k 50 and a side width of 10 put the menu at x 160.
            k1 = k + i;
            l1 = k1 + sprite.width;
            sprite.offsetX = (short)l1;
        } else
        {
            // On the left side the menu ends its side width short of i. For example, i 300, width
            // 220 and side width 10 put it at x 70.
            sprite.frameIndex = 2;
            sprite.refreshSize();
            k1 = i - screenWidth;
            l1 = k1 - sprite.width;
            sprite.offsetX = (short)((l1 + screenWidth) - sprite.width);
        }
        // The side copy is centered vertically on the host's row, from j to j + l.
        sprite.offsetY = (short)(j + (l - sprite.height) / 2);
        // The menu is centered on the same row, then clamped to keep 10 units clear at the top and
        // bottom of the tile-size height. For example, j 5, l 40 and height 100 give -25, so y
        // becomes 10.
        int i2 = j + (l - screenHeight) / 2;
        int l3;
        if(i2 < 10)
        {
            l3 = 10;
        } else
        {
            int j2 = Screen.getTileSize();
            int k2 = 10 + screenHeight;
            l3 = i2;
            if(i2 > j2 - k2)
                l3 = j2 - k2;
        }
        // The opening animation runs from 0 to 255 while startDrag moves the scene to the chosen x
        // and y at the computed size.
        MoveAnimation moveanimation = new MoveAnimation();
        MoveAnimation.start(moveanimation, this, false, 6, 0, 255);
        Sprite.startDrag(this, moveanimation, l1, l3, screenWidth, screenHeight);
    }

    @Override
    public final void updateTree()
    {
        Scene.updateScene(this);
        boolean flag = false;
        // GameState.disable is called whenever the frame returned an input code above 0 or still
        // has a focused node under its current node.
        if(view.processInput() > 0)
            flag = true;
        if(flag || view.currentNode().getFocused() != null)
            flag = true;
        if(flag)
            GameState.disable();
        short word0 = (short)Sprite.getGlobalX(this);
        short word1 = (short)Sprite.getGlobalY(this);
        if(GameState.isDownNow(0x8000000) && !GameState.isStartHit(word0, word1, screenWidth, screenHeight))
            showDetail();
        // The frame is stretched to the menu's final size before slot 9 is read, so the list's
        // bounds follow that size.
        view.width = (short)screenWidth;
        view.height = (short)screenHeight;
        Rect2 rect2 = view.boundsFor(9);
        Sprite.setBounds(dialog, anchor.x, anchor.y, rect2.width, rect2.height);
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite1, Actor actor)
    {
        Scene.removeSprite(this, sprite1, actor);
    }

    @Override
    public final boolean isBusy()
    {
        return Sprite.hasChildren(this);
    }

    /**
     * Starts a MoveAnimation from 255 to 0 over 6 and passes it to the parent's removeSprite to
     * take this scene out.
     */
    public final void showDetail()
    {
        MoveAnimation moveanimation = new MoveAnimation();
        MoveAnimation.start(moveanimation, this, true, 6, 255, 0);
        parent.removeSprite(this, moveanimation);
    }
}
