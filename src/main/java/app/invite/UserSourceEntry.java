/*
 * Grid cell for one user source option, bound to an IntHolder whose value picks the button
 * caption. bindData stores the holder, and onShown writes the caption into the ButtonView at node
 * 3 of the cell's cursor. draw stretches that cursor over the cell at its global position and
 * shows frame 4 while selected, frame 3 otherwise. createItem gives each new cell a copy of the
 * cursor through attach, which takes the cell's size from frame 3.
 */
package app.invite;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.IntHolder;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class UserSourceEntry extends GridItem
{
    public AnimationCursor sprite;
    /**
     * Set only by bindData and read by onShown and getItemData, so bindData must run before either
     * of them.
     */
    public IntHolder item;
    public PageList layer;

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
        if(layer != null)
            layer.clear();
        Scene.resetSprites(this);
    }

    @Override
    public final void onHidden()
    {
    }

    /**
     * Values 0, 1 and 2 each set a fixed caption; any other value leaves the button's earlier text
     * as it was.
     */
    @Override
    public final void onShown()
    {
        ButtonView buttonview = (ButtonView)sprite.nodeAt(3);
        switch(item.value)
        {
        case 0: // '\0'
            buttonview.text = new Text("\u9644\u8FD1\u7528\u6237");
            break;

        case 1: // '\001'
            buttonview.text = new Text("\u641C\u7D22\u7528\u6237");
            break;

        case 2: // '\002'
            buttonview.text = new Text("\u77ED\u4FE1\u9080\u8BF7");
            break;
        }
    }

    @Override
    public final void bindData(BaseState basestate)
    {
        item = (IntHolder)basestate;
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
        sprite.offsetX = (short)Sprite.getGlobalX(this);
        sprite.offsetY = (short)Sprite.getGlobalY(this);
        // The cursor is stretched to the cell's current size, not kept at its own frame size.
        sprite.width = (short)screenWidth;
        sprite.height = (short)screenHeight;
        sprite.scale = Painter.multiplyColor(zOrder, alpha);
        if(selected)
            sprite.frameIndex = 4;
        else
            sprite.frameIndex = 3;
        sprite.draw(painter);
    }

    /**
     * Frame 3 is applied and measured before the size is copied, so a new cell starts out with the
     * size of its unselected frame.
     */
    public final void attach(AnimationCursor animationcursor)
    {
        sprite = animationcursor;
        sprite.frameIndex = 3;
        sprite.refreshSize();
        screenWidth = sprite.width;
        screenHeight = sprite.height;
    }

    @Override
    public final void updateTree()
    {
        sprite.processInput();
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

    @Override
    public final BaseState getItemData()
    {
        return item;
    }

    @Override
    public final GridItem createItem()
    {
        // The new cell does not carry over item; it stays null until bindData is called on it.
        AnimationCursor animationcursor = sprite.copy();
        UserSourceEntry usersourceentry = new UserSourceEntry();
        usersourceentry.attach(animationcursor);
        return usersourceentry;
    }
}
