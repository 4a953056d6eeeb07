/*
 * Scene whose updateTree does one-time loading on its first call, then each tick updates children,
 * handles input and acts on a one-shot request held in userFlags. Request 0 builds the island
 * world and either a VillageScene controller, when playerHolder reports ready, or a PlayScene with
 * its HUD nodes and scrollable list. In both cases the island's world is stored in session.
 * Drawing waits for loaded, and update undoes what loading pushed.
 */
package app.city;

import app.platform.GameState;

import app.layout.AnchoredNode;
import app.layout.ButtonView;
import app.layout.ImageView2;
import app.platform.LoadingScreen;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.GameSession;
import avatar.cache.AvatarImageEntry;
import app.player.PlayerEntry;
import app.dialog.ScrollableList;
import sprite.Actor;
import sprite.Sprite;
import sprite.Scene;
import app.action.VillageScene;
import game.view.PlayScene;

public final class LevelScene extends app.engine.Scene {
    public boolean loaded;
    public ManorScene session;
    public VillageScene controller;

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    /**
     * The pak pushed on first load is popped here after the sprites are reset, so each pushPak has
     * one matching popPak.
     */
    @Override
    public final void update() {
        Scene.resetSprites(this);
        game.serverLogic.popPak();
        game.worship.peer = null;
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite node, Actor actor) {
        Scene.addSprite(this, node, actor);
    }

    @Override
    public final void draw(Painter painter) {
        if (this.loaded) {
            Scene.drawScene(this, painter);
        }

    }

    @Override
    public final void updateTree() {
        // loaded is set before the rest of the setup, so this block runs only on the first call.
        // LoadingScreen is started at the beginning and set to 100 once setup ends.
        if (!this.loaded) {
            LoadingScreen.start();
            this.loaded = true;
            game.serverLogic.pushPak();
            this.tag = game.farmSubScreen;
            game.missionData.initialized = true;
            game.playerStats.play(1);
            if (game.stateIndex == 62) {
                game.stateIndex = -1;
            }

            LoadingScreen.setProgress(100);
        }

        Scene.updateScene(this);
        // A pending action is detached and dropped only when the scene is not paused, after
        // GameState.disable(). While the scene is paused, the action stays queued for a later
        // tick.
        if (!this.paused && game.pendingAction != null) {
            GameState.disable();
            game.pendingAction.detach(null);
            game.pendingAction = null;
        }

        Scene.handleInput(this);
        // userFlags holds a one-shot request. It is copied into userData and reset to -1, so the
        // switch below runs once per request, while userData keeps the last request for the
        // per-tick switch further down.
        if (this.userFlags != -1) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            switch (this.userData) {
            case 0:
                IslandScene island = new IslandScene();
                Scene container = new Scene();
                // The empty container is added to this scene first and the island is placed inside
                // it, so the island sits one level below the scene.
                Scene.addSprite(this, container, (Actor) null);
                this.session = island.world;
                container.addSprite(island, (Actor) null);
                ActionHandler action = new ActionHandler();
                action.handler = this;
                action.type = 2;
                // Both branches attach their root to this scene. The VillageScene path gets two
                // CityActions, configured on the island world with 6 and 14, as its parent and
                // menu surfaces.
                if (game.playerHolder.isReady()) {
                    CityAction parentAction = new CityAction();
                    parentAction.configure(this.session, 6);
                    CityAction menuAction = new CityAction();
                    menuAction.configure(this.session, 14);
                    this.controller = new VillageScene();
                    this.controller.buildLayout();
                    this.controller.parentSurface = parentAction;
                    this.controller.menuSurface = menuAction;
                    Scene.addSprite(this, this.controller, (Actor) null);
                } else {
                    PlayScene playScene = new PlayScene();
                    PlayerEntry player = playScene.player = game.player;
                    playScene.timer.load(20, -1);
                    // The HUD comes from the timer's view 20, sized to the screen. Nodes are
                    // looked up by index, so these indices must match that view's layout: 2 is the
                    // avatar image, 1, 5 and 7 are counters, 15 and 21 are anchored nodes, and 9
                    // is always hidden.
                    playScene.renderer = playScene.timer.createView(20);
                    playScene.renderer.width = (short) playScene.screenWidth;
                    playScene.renderer.height = (short) playScene.screenHeight;
                    ((AnchoredNode) playScene.renderer.nodeAt(9)).visible = false;
                    if (GameSession.getInstance().resources.friends.size() <= 1) {
                        ((AnchoredNode) playScene.renderer.nodeAt(16)).visible = false;
                    }

                    playScene.panel = (ImageView2) playScene.renderer.nodeAt(2);
                    // The avatar cache is given the panel's current image, and the image of the
                    // entry it returns replaces it.
                    AvatarImageEntry avatar = playScene.game.avatarCache.loadEntry(playScene.game.player.avatarUrl, playScene.panel.image);
                    playScene.panel.image = avatar.getImage();
                    playScene.lifeCounter = (ButtonView) playScene.renderer.nodeAt(1);
                    playScene.speedCounter = (ButtonView) playScene.renderer.nodeAt(5);
                    playScene.pointer = (AnchoredNode) playScene.renderer.nodeAt(21);
                    playScene.progressBar = (AnchoredNode) playScene.renderer.nodeAt(15);
                    playScene.scoreCounter = (ButtonView) playScene.renderer.nodeAt(7);
                    playScene.scoreCounter.text = player.getLabel();
                    playScene.viewport = playScene.renderer.boundsFor(21);
                    // items starts empty. It is handed to the ScrollableList together with a list
                    // scene built from view 20 and a handler bound to playScene with state 0.
                    ObjectList items = new ObjectList();
                    game.view.LevelScene listScene = new game.view.LevelScene();
                    listScene.updater = listScene.game.buildRenderInfo();
                    listScene.updater.load(20, -1);
                    listScene.setup(listScene.updater.createView(20));
                    game.view.ActionHandler listHandler = new game.view.ActionHandler();
                    listHandler.scene = playScene;
                    listHandler.state = 0;
                    playScene.transition = new ScrollableList();
                    ScrollableList.setup(playScene.transition, true, items, listScene, listHandler);
                    playScene.transition.screenWidth = 0;
                    playScene.transition.scrollOffset = 0;
                    playScene.transition.itemGap = 4;
                    Scene.addSprite(playScene, playScene.transition, (Actor) null);
                    Scene.addSprite(this, playScene, (Actor) null);
                }

                // The next tick stores 5 in userData, a value neither switch acts on, so request 0
                // is not rebuilt.
                this.userFlags = 5;
                break;
            default:
                break;
            }
        }

        // While userData is 2, a true result from GameState.isDownNow(-1) queues request 3 for the
        // next tick.
        switch (this.userData) {
        case 2:
            if (GameState.isDownNow(-1)) {
                this.userFlags = 3;
            }
            break;
        default:
            break;
        }
    }

    @Override
    public final void removeSprite(Sprite node, Actor actor) {
        Scene.removeSprite(this, node, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
