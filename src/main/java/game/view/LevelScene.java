/*
 * Grid item that shows one `SceneState` through its own sprite sheet. `bindData` stores the state.
 * `draw` compares the state's mode and id with the values last shown and calls `onShown` when
 * either differs; `onShown` picks the picture by mode and shows the id as marker text. `draw` then
 * places and draws the sheet at the item's global position. `createItem` copies the sheet and runs
 * `setup` on a new instance, which fetches three nodes and takes the sheet's size as the item's
 * size.
 */
package game.view;

import app.base.BaseState;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageDrawNode;
import app.layout.PageList;
import app.layout.TransformedNode;
import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.platform.Text;
import app.dialog.GridItem;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class LevelScene extends GridItem
{
    public LevelScene() {}

    @Override
    public final Sprite findChild(Text tag, boolean recursive_search)
    {
        return Scene.findSprite(this, tag, recursive_search);
    }

    @Override
    public final Rect2 getImage(int image)
    {
        return null;
    }

    @Override
    public final boolean isBusy()
    {
        // Busy while any child sprite is present.
        return Sprite.hasChildren(this);
    }

    @Override
    public final void update()
    {
        // `updater` may be unset; when present it is cleared before the sprites are reset.
        if (this.updater != null)
        {
            this.updater.clear();
        }

        Scene.resetSprites(this);
    }

    @Override
    public final void addChild(Actor actor)
    {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor actor)
    {
        Scene.addSprite(this, sprite, actor);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor)
    {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final void draw(Painter painter)
    {
        // refresh the sprites when the bound data has changed
        if (this.lastRow != this.state.mode)
        {
            this.onShown();
        }
        else
        if (this.lastCol != this.state.id)
        {
            this.onShown();
        }

        // Global position and size are narrowed to `short`, so values outside its range wrap.
        this.spriteSheet.offsetX = (short)Sprite.getGlobalX(this);
        this.spriteSheet.offsetY = (short)Sprite.getGlobalY(this);
        this.spriteSheet.width = (short)this.screenWidth;
        this.spriteSheet.height = (short)this.screenHeight;
        // Scale comes from `Painter.multiplyColor` of `zOrder` and `alpha`.
        this.spriteSheet.scale = Painter.multiplyColor(this.zOrder, this.alpha);

        this.spriteSheet.draw(painter);
    }

    @Override
    public final void onShown()
    {
        this.lastRow = this.state.mode;
        this.lastCol = this.state.id;

        // `mode` indexes the list returned by `getChildren(33)`, so it must be within that list's
        // bounds.
        Picture image = (Picture)this.spriteSheet.owner.getChildren(33).get(this.state.mode);

        this.frameSprite.image = image;
        // Frame and board share the same picture.
        this.boardSprite.image = image;

        // The default id of -1 hides the marker; an id of 0 or more is shown as its number.
        if (this.state.id >= 0)
        {
            this.markerSprite.visible = true;
            this.markerSprite.text = Text.fromInt(this.state.id);
        }
        else
        {
            this.markerSprite.visible = false;
        }
    }

    @Override
    public final void onHidden()
    {}

    @Override
    public final void bindData(BaseState state)
    {
        this.state = (SceneState)state;
    }

    @Override
    public final BaseState getItemData()
    {
        return this.state;
    }

    @Override
    public final void updateTree()
    {
        this.spriteSheet.processInput();
    }

    @Override
    public final GridItem createItem()
    {
        // The new item is set up on the sheet's `copy()`, not on this item's sheet.
        AnimationCursor sheet = this.spriteSheet.copy();
        LevelScene scene = new LevelScene();
        scene.setup(sheet);

        return scene;
    }

    public final void setup(AnimationCursor sheet)
    {
        this.spriteSheet = sheet;

        // Each `nodeAt` lookup runs with the `frameIndex` set just before it, so each assignment
        // must stay paired with its lookup.
        this.spriteSheet.frameIndex = 32;
        this.boardSprite = (TransformedNode)this.spriteSheet.nodeAt(23);

        this.spriteSheet.frameIndex = 31;
        this.frameSprite = (ImageDrawNode)this.spriteSheet.nodeAt(22);

        this.spriteSheet.frameIndex = 29;
        this.markerSprite = (ButtonView)this.spriteSheet.nodeAt(8);

        // The size is read after `refreshSize`, with `frameIndex` left at 29.
        this.spriteSheet.refreshSize();

        this.screenWidth = this.spriteSheet.width;
        this.screenHeight = this.spriteSheet.height;
    }

    public PageList updater;

    public AnimationCursor spriteSheet;

    public SceneState state;

    /**
     * Mode and id from the last `onShown`, compared in `draw` to detect changed data.
     */
    public int lastRow;
    public int lastCol;

    public ImageDrawNode frameSprite;
    public TransformedNode boardSprite;

    public ButtonView markerSprite;
}
