/*
 * Shows the crop-choosing scene over the village view and slides it off screen when a crop is
 * picked, when a flick is detected or when the view reports column 1. The constructor pushes a pak
 * that update pops, so each scene must be constructed and later updated exactly once for the
 * pushes and pops to stay paired. selectCrop builds the scrolling crop list once, backed by the
 * farm crop table, with a CropNode template and a mode-1 CropListener that calls back into this
 * scene. updateTree sizes the view and the list every frame from the view's bounds.
 */
package app.crop;

import app.platform.GameState;

import app.dialog.PlainList;
import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import game.animation.ResizeAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class CropScene extends Scene {
    public FinishHandler observer;
    public FinishHandler timer;
    public AnimationCursor village;
    public PageList context;
    public ScrollableList pendingCrop;
    public PlainList cropMenu;
    public ScrollableList selectedCrop;
    public Rect2 viewport;
    /**
     * Compared with the width of bounds 20; when those bounds are narrower, the menu takes their
     * width.
     */
    public int maxTime;

    public CropScene() {
        game.serverLogic.pushPak();
        this.tag = game.cropListForm;
        this.context = game.buildRenderInfo();
    }

    @Override
    public final Sprite findChild(Text path, boolean recursive) {
        return Scene.findSprite(this, path, recursive);
    }

    /**
     * Indexes below 1000 ask the view tree for bounds; 1000 and above pick a sprite of the shown
     * list, so 1002 gives the global rectangle of its third sprite, and null comes back when the
     * list is shorter.
     */
    @Override
    public final Rect2 getImage(int imgIndex) {
        Rect2 imgRect = null;
        if (imgIndex < 1000) {
            imgRect = village.boundsFor(imgIndex);
        } else {
            int spriteIndex = imgIndex - 1000;
            ObjectList childList = selectedCrop.sprites;
            if (spriteIndex < childList.size()) {
                Sprite child = (Sprite)childList.get(spriteIndex);
                imgRect = new Rect2();
                imgRect.x = Sprite.toGlobalX(child, 0);
                imgRect.y = Sprite.toGlobalY(child, 0);
                imgRect.width = child.screenWidth;
                imgRect.height = child.screenHeight;
            }
        }
        return imgRect;
    }

    /**
     * Tears down in order: the cached list, the render context and the sprites, then pops the pak
     * pushed by the constructor, and finally tells the timer handler with a null state.
     */
    @Override
    public final void update() {
        if (pendingCrop != null)
            pendingCrop.update();
        context.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
        if (timer != null)
            timer.detach(null);
    }

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public final void addSprite(Sprite child, Actor state) {
        Scene.addSprite(this, child, state);
    }

    @Override
    public final void draw(Painter painter) {
        village.offsetX = (short)Sprite.getGlobalX(this);
        village.offsetY = (short)Sprite.getGlobalY(this);
        village.scale = Painter.multiplyColor(zOrder, alpha);
        village.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        int triggerColumn = village.processInput();
        // Input is turned off for this frame when the view has a focused node or reported any
        // trigger column.
        int numEntries = village.currentNode().getFocused() != null ? 1 : 0;
        if (numEntries > 0)
            GameState.disable();
        else if (triggerColumn > 0)
            GameState.disable();
        switch (triggerColumn) {
        case 1:
            openHarvestDialog();
            break;
        default:
            break;
        }
        village.width = (short)screenWidth;
        village.height = (short)screenHeight;
        // Bounds 20 set the menu width only when they are narrower than maxTime.
        Rect2 cropRect = village.boundsFor(20);
        if (cropRect.width < maxTime) {
            int calcWidth = cropRect.width;
            cropMenu.screenWidth = calcWidth;
        }
        // The list is placed at the viewport origin but takes the size of bounds 9.
        if (selectedCrop != null) {
            Rect2 listRect = village.boundsFor(9);
            int left = this.viewport.x;
            int top = this.viewport.y;
            int width = listRect.width;
            int height = listRect.height;
            Sprite.setBounds(selectedCrop, left, top, width, height);
        }
        Scene.handleInput(this);
        if (GameState.isFlicked())
            openHarvestDialog();
    }

    @Override
    public final void removeSprite(Sprite child, Actor state) {
        Scene.removeSprite(this, child, state);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    /**
     * The animation is added to the parent, so it keeps running outside this scene's own sprite
     * list.
     */
    public final void openHarvestDialog() {
        ResizeAnimation anim = new ResizeAnimation();
        int screenBottom = Screen.getHeight();
        // Slides this scene from its current position down to the screen height.
        ResizeAnimation.start(anim, this, true, 6, posX, posY, screenWidth, screenHeight, posX, screenBottom, screenWidth, screenHeight);
        parent.addChild(anim);
    }

    /**
     * Only menu entry 0 acts. Selecting it again while the cached list is already shown does
     * nothing; any other shown list is removed first.
     */
    public final void selectCrop() {
        switch (cropMenu.selectedIndex) {
        case 0:
            boolean createSprite = true;
            if (selectedCrop != null) {
                ScrollableList newSprite = pendingCrop;
                if (selectedCrop == newSprite)
                    createSprite = false;
                else {
                    Scene.removeSprite(this, selectedCrop, null);
                    selectedCrop = null;
                }
            }
            if (createSprite) {
                // The list and its template row are built only once and reused; later selections
                // add the same cached list again.
                if (pendingCrop == null) {
                    ObjectList cropList = game.farmBuildings.cropItems;
                    CropListener listener = new CropListener();
                    // Mode 1 makes a finished row close this scene when its crop meets its level
                    // threshold.
                    listener.setup(this, 1);
                    CropNode node = new CropNode();
                    node.world = node.game.buildRenderInfo();
                    // The template row loads view 23 into its own render info and builds its tree
                    // from it.
                    node.world.load(23, -1);
                    AnimationCursor nodeTree = node.world.createView(23);
                    node.bind(nodeTree, 1);
                    pendingCrop = new ScrollableList();
                    ScrollableList menuList = pendingCrop;
                    menuList.needsCleanup = false;
                    ScrollableList.setup(menuList, true, cropList, node, listener);
                    menuList.itemGap = 2;
                    menuList.scrollOffset = 0;
                }
                selectedCrop = pendingCrop;
                Scene.addSprite(this, selectedCrop, null);
            }
            break;
        default:
            break;
        }
    }
}
