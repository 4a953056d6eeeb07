/*
 * Framed panel for the village reward list. It draws its cursor at the scene's global position,
 * removes itself when the cursor reports input code 1, and, when target is set, places it at
 * bounds with the size of slot 6. The constructor pushes a server-logic pak and update pops it.
 * update clears game.myRewards.hasTasks when no tasks are left, updates the dialog, clears the
 * layer and the sprites, then calls popup with no state.
 */
package app.village5;

import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class VillageScene extends Scene
{
    /**
     * The child laid out on every updateTree; while it is null, no layout happens.
     */
    public Sprite target = null;
    public PageList layer;
    public AnimationCursor sprite;
    /**
     * Gives target's top-left, so it must be set before target is assigned.
     */
    public Rect2 bounds;
    public ScrollableList dialog;
    public FinishHandler popup;

    public VillageScene()
    {
        game.serverLogic.pushPak();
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
        return null;
    }

    @Override
    public final void update()
    {
        // The flag is only ever cleared here, when the task list is empty; nothing in this class
        // sets it.
        if(game.myRewards.tasks.size() <= 0)
            game.myRewards.hasTasks = false;
        if(dialog != null)
            dialog.update();
        layer.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
        if(popup != null)
            popup.detach(null);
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
        int i = Painter.multiplyColor(zOrder, alpha);
        sprite.offsetX = (short)Sprite.getGlobalX(this);
        sprite.offsetY = (short)Sprite.getGlobalY(this);
        sprite.scale = i;
        sprite.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree()
    {
        Scene.updateScene(this);
        // Code 1 plays sound 0 and hands the parent a MoveAnimation from 255 to 0 over 6 while it
        // removes the scene; other codes are ignored.
        switch(sprite.processInput())
        {
        case 1: // '\001'
            game.playerStats.playSound(0);
            MoveAnimation moveanimation = new MoveAnimation();
            MoveAnimation.start(moveanimation, this, true, 6, 255, 0);
            parent.removeSprite(this, moveanimation);
            break;
        }
        if(target != null)
        {
            Rect2 rect2 = sprite.boundsFor(6);
            Sprite.setBounds(target, bounds.x, bounds.y, rect2.width, rect2.height);
        }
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
}
