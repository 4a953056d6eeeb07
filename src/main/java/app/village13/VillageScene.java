/*
 * Hosts the village map. The first updateTree call, while the loading screen runs, builds a
 * MapScene from layout resource 36 and a menu selector, wires them to a ResourceCheckTask, and
 * adds both as sprites. Drawing is suppressed until that setup has started. Every updateTree call
 * then updates the scene and handles input.
 */
package app.village13;

import app.device.DeviceInfo;
import app.layout.AnchoredNode;
import app.layout.ButtonView;
import app.platform.LoadingScreen;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Sprite;
import app.village.ui.MapScene;

public final class VillageScene extends app.engine.Scene {
    public boolean started;

    public VillageScene() {
    }

    @Override
    public final Sprite findChild(Text name, boolean recursive) {
        return sprite.Scene.findSprite(this, name, recursive);
    }

    @Override
    public final Rect2 getImage(int id) {
        return null;
    }

    @Override
    public final void update() {
        sprite.Scene.resetSprites(this);
        game.serverLogic.popPak();
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite child, Actor actor) {
        sprite.Scene.addSprite(this, child, actor);
    }

    @Override
    public final void draw(Painter painter) {
        if (started)
        sprite.Scene.drawScene(this, painter);
    }

    @Override
    public final void updateTree() {
        // one-time setup of the map screen and the menu overlay
        if (!started) {
            LoadingScreen.start();
            app.action.VillageScene selector;
            ResourceCheckTask listener;
            MapScene mapScreen;

            // started is set at the top of the block, so the setup runs only once even though
            // updateTree is called every frame.
            started = true;

            {
                // A pak is pushed and mission data is marked initialized before either screen is
                // built.
                game.serverLogic.pushPak();
                game.missionData.initialized = true;
            }

            // Action 1 makes the listener pass picked lists to the selector created below.
            listener = new ResourceCheckTask();
            listener.scene = this;
            listener.action = 1;

            selector = new app.action.VillageScene();
            mapScreen = new MapScene();
            mapScreen.locationHandler = selector;
            mapScreen.pickListener = listener;

            // Layout 36 must be loaded before the view is created from it, and the view is then
            // stretched to the screen size.
            mapScreen.resources.load(36, -1);
            mapScreen.background = mapScreen.resources.createView(36);

            
            {
                mapScreen.background.width = (short)mapScreen.screenWidth;
                mapScreen.background.height = (short)mapScreen.screenHeight;

                Text prefix = new Text("locationArrow");
                // The active dialog is fetched from server logic using the locationArrow prefix.
                mapScreen.activeDialog = mapScreen.game.serverLogic.getPak(prefix, null);
            }

            mapScreen.background.nodeAt(3);

            DeviceInfo.isDebug();

            {
                AnchoredNode gpsButton = (AnchoredNode)mapScreen.background.nodeAt(20);
                // The GPS button at node 20 starts in sync with the player's hidden flag, just as
                // the action handler resyncs it after each toggle.
                gpsButton.secondaryMode = mapScreen.game.player.hidden;
            }

            // Nodes are cached by fixed index. The original texts of the info and status labels
            // are kept as the time and count templates, and are captured before refreshTime runs.
            mapScreen.infoText = (ButtonView)mapScreen.background.nodeAt(8);
            mapScreen.baseColor = mapScreen.infoText.color;
            mapScreen.timeTemplate = mapScreen.infoText.text;

            mapScreen.cooldownPanel = (AnchoredNode)mapScreen.background.nodeAt(9);
            mapScreen.statusLabel = (ButtonView)mapScreen.background.nodeAt(2);

            mapScreen.hintPanel = (AnchoredNode)mapScreen.background.nodeAt(1);
            mapScreen.moveIcon = (AnchoredNode)mapScreen.background.nodeAt(14);
            mapScreen.moveIconAlt = (AnchoredNode)mapScreen.background.nodeAt(12);
            mapScreen.countTemplate = mapScreen.statusLabel.text;
            mapScreen.titleLabel = (ButtonView)mapScreen.background.nodeAt(6);
            
            ((AnchoredNode)mapScreen.background.nodeAt(4)).visible = false;
            mapScreen.detailLabel = (ButtonView)mapScreen.background.nodeAt(7);
            ((AnchoredNode)mapScreen.background.nodeAt(5)).visible = false;

            mapScreen.refreshTime();

            // userFlags starts at 0, the same value that steps 7 and 8 of the action handler reset
            // it to.
            mapScreen.userFlags = 0;
            sprite.Scene.addSprite(this, mapScreen, null);

            // The selector's layout must be built before its nodes and panels are adjusted: nodes
            // 10 and 13 are hidden, node 20 is shown, both panels are made inactive and the badge
            // is hidden.
            selector.buildLayout();
            ((AnchoredNode)selector.viewTemplate.nodeAt(10)).visible = false;
            selector.cityPanel.active = false;
            selector.mainPanel.active = false;
            ((AnchoredNode)selector.viewTemplate.nodeAt(13)).visible = false;
            ((AnchoredNode)selector.viewTemplate.nodeAt(20)).visible = true;
            selector.hideBadge();
            selector.isFirstLaunch_ = false;

            // The selector is added after the map screen. Sound 2 then plays and the loading
            // progress is set to 100.
            sprite.Scene.addSprite(this, selector, null);
            game.playerStats.playSound(2);

            LoadingScreen.setProgress(100);
        }

        // These run on every call, including the first one, after setup.
        sprite.Scene.updateScene(this);
        sprite.Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite child, Actor actor) {
        sprite.Scene.removeSprite(this, child, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
