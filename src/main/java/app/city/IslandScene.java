/*
 * Builds the island view: one scene holding a single ManorScene world, with two viewport
 * controllers wired into it, and the world's camera, cursor, boards, influence grid and sprite
 * paks set up before the viewport is placed. The scene is the world's height plus 100 pixels above
 * and below, with the world drawn 100 down. In mode 0 the viewport position lives in
 * game.savedPosition so it carries over to the next scene built; the controllers, update and
 * storeViewport all write to it. Each draw clamps the viewport to the parent's bounds first.
 */
package app.city;

import app.platform.ObjectList;
import app.platform.Position;
import app.platform.Screen;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class IslandScene extends Scene {
    public ManorScene world;

    public IslandScene() {
        // viewA, in mode 1, becomes listenerB and viewB, in mode 2, becomes listenerC; init hands
        // both this scene.
        ViewportController viewA = new ViewportController();
        viewA.init(this, 1);
        ViewportController viewB = new ViewportController();
        viewB.init(this, 2);
        this.world = new ManorScene();
        ManorScene world = this.world;
        world.listenerB = viewA;
        world.listenerA = null;
        world.listenerC = viewB;
        world.tag = this.world.game.farmWorldView;
        world.panel = this.world.game.buildRenderInfo();
        world.hoverInfo = this.world.game.farmBuildings;
        world.screenWidth = 2160;
        world.screenHeight = 1080;
        world.camera = new VillageRenderer();
        world.camera.model = world;
        // Lay the camera out over the world's content size.
        VillageRenderer camera = world.camera;
        // Content and view sizes are both the world's 2160 by 1080, so the else branches run and
        // every scroll limit becomes 0.
        int contentW = world.screenWidth;
        int contentH = world.screenHeight;
        int viewW = world.screenWidth;
        int viewH = world.screenHeight;
        camera.contentWidth = (short) contentW;
        camera.contentHeight = (short) contentH;
        if (contentW > viewW) {
            camera.scrollMinX = 0 - (contentW - viewW) / 2;
            camera.scrollMaxX = camera.scrollMinX;
        } else {
            camera.scrollMinX = 0;
            camera.scrollMaxX = viewW - contentW;
        }
        if (contentH > viewH) {
            camera.scrollMinY = 0 - (contentH - viewH) / 2;
            camera.scrollMaxY = camera.scrollMinY;
        } else {
            camera.scrollMinY = 0;
            camera.scrollMaxY = viewH - contentH;
        }
        // The cursor gets its hover target before setup and moveCursor run; ViewportController
        // mode 2 reads it later.
        world.selector = new CursorController();
        world.selector.view = world;
        // The tile cursor, kept as hoverTarget, is column 0 of the effect pak.
        // ViewportController mode 2 reads that node's width and height.
        world.selector.hoverTarget = world.createEffect(0);
        world.setup(7, 4);
        world.selector.moveCursor(world.touchX, world.touchY);
        world.tileLayerA = new ObjectList();
        world.panel.load(87, -1);
        world.sideMenuBoard = world.panel.createView(87);
        Text bengbengName = new Text("bengbeng");
        world.game.serverLogic.getPak(bengbengName);
        world.panel.load(79, -1);
        world.bottomBoard = world.panel.createView(79);
        world.grid = new InfluenceCalc();
        world.grid.village = world;
        Text islandName = new Text("island");
        world.cursorMarker = world.game.serverLogic.getPak(islandName, world.game.nullDb);
        // The island pak sprite is scaled and pinned at world point (0, 0) as the cursor marker.
        world.cursorMarker.scaleW = 20000;
        world.cursorMarker.scaleH = 20000;
        ManorScene.placeAt(world.cursorMarker, 0, 0);
        Text cloudName = new Text("islandClound");
        world.spriteCache = world.game.serverLogic.getPak(cloudName);
        world.userData = -1;
        world.userFlags = 0;
        Scene.addSprite(this, this.world, null);
        // Mode 0 scales the view from the game's level and space settings; other modes use fixed
        // values of 75 and 100.
        if (this.world.mode == 0) {
            this.world.setViewScale(this.game.maxLevelSetting, this.game.maxSpaceSetting);
        } else {
            this.world.setViewScale(75, 100);
        }

        this.world.posX = 0;
        this.world.posY = 100;
        // With the 2160 by 1080 world this makes the scene 2160 by 1280.
        this.screenWidth = 0 + this.world.screenWidth;
        this.screenHeight = 100 + this.world.screenHeight + 100;
        if (this.world.mode == 0) {
            // The first visit in mode 0 creates the saved position, centres the view and stores
            // it; later visits restore the stored position.
            if (this.game.savedPosition == null) {
                this.game.savedPosition = new Position();
                this.centerViewport();
                this.storeViewport();
            } else {
                this.posX = this.game.savedPosition.x;
                this.posY = this.game.savedPosition.y;
            }
        } else {
            this.centerViewport();
        }
    }

    private void centerViewport() {
        // Screen.getCellCount and getTileSize serve as the screen width and height, the same pair
        // ViewportController uses; for example, a 1920-wide screen with the 2160-wide scene gives
        // posX 960 - 1080 = -120.
        int cellW = Screen.getCellCount();
        int cellH = Screen.getTileSize();
        this.posX = cellW / 2 - this.screenWidth / 2;
        this.posY = cellH / 2 - this.screenHeight / 2;
    }

    @Override
    public final Sprite findChild(Text name, boolean flag) {
        return Scene.findSprite(this, name, flag);
    }

    @Override
    public final app.platform.Rect2 getImage(int i) {
        return null;
    }

    /**
     * Only mode 0 persists the position, and savedPosition must already exist; the constructor
     * creates it in that mode.
     */
    public final void storeViewport() {
        if (this.world.mode == 0) {
            this.game.savedPosition.x = this.posX;
            this.game.savedPosition.y = this.posY;
        }
    }

    @Override
    public final void update() {
        // Saves the last position before the sprites are reset, skipping the save when no saved
        // position exists.
        if (this.world.mode == 0 && this.game.savedPosition != null) {
            this.game.savedPosition.x = this.posX;
            this.game.savedPosition.y = this.posY;
        }

        Scene.resetSprites(this);
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor actor) {
        Scene.addSprite(this, sprite, actor);
    }

    /**
     * Recomputes the size from the inner world and keeps the viewport inside
     * the parent's bounds, centering it when it is smaller than the parent.
     */
    public final void clampViewport() {
        // Worked example with parent width 1920 and scene width 2160: posX 40 clamps to 0 and posX
        // -300 clamps to 1920 - 2160 = -240; a scene narrower than its parent is always centred,
        // whatever its scroll.
        this.screenWidth = 0 + this.world.screenWidth;
        this.screenHeight = 100 + this.world.screenHeight + 100;
        if (this.screenWidth < this.parent.screenWidth) {
            this.posX = (this.parent.screenWidth - this.screenWidth) / 2;
        } else if (this.posX > 0) {
            this.posX = 0;
        } else if (this.posX < this.parent.screenWidth - this.screenWidth) {
            this.posX = this.parent.screenWidth - this.screenWidth;
        }

        if (this.screenHeight < this.parent.screenHeight) {
            this.posY = (this.parent.screenHeight - this.screenHeight) / 2;
        } else if (this.posY > 0) {
            this.posY = 0;
        } else if (this.posY < this.parent.screenHeight - this.screenHeight) {
            this.posY = this.parent.screenHeight - this.screenHeight;
        }
    }

    @Override
    public final void draw(app.platform.Painter painter) {
        // Clamping before each draw pulls any scroll the controllers pushed out of range back into
        // range before it is seen.
        this.clampViewport();
        Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
