/*
 * Loads layout 16 and puts a blank Picture into node 3, scaled to fit the bounds of node 4, where
 * onConfirm later draws the village name. updateTree runs a small state machine: userFlags holds a
 * requested state that is moved into userData once. State 0 reads layout input, and state 1 sends
 * the name request, which VillageCallback finishes by calling onConfirm or showMainMenu. Every way
 * out ends in showMainMenu, which removes the scene from its parent.
 */
package game.village;

import app.GameState;
import app.config.ConfigNode;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.layout.TransformedNode;
import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.platform.Text;
import app.protocol.ResponseRouter;
import app.view.Refresher;
import app.village12.ManorApi;
import game.animation.MoveAnimation;
import sprite.Sprite;
import sprite.Actor;

/**
 * Scene that renders layout 16. On confirm it closes, but first asks the server for a name when
 * villageInfo has none.
 */
public final class VillageScene extends Sprite {
    public GameState game = GameState.getInstance();
    public PageList ui;
    public AnimationCursor layout;
    public Picture renderer;

    public VillageScene() {
        this.game = GameState.getInstance();
        this.ui = this.game.buildRenderInfo();
        this.ui.load(16, -1);
        this.layout = this.ui.createView(16);
        this.layout.refreshSize();


        this.renderer = Picture.newPicture();
        // Example: a 300 by 200 rect on a 600 by 800 screen gives ratios 5000 and 2500, and the
        // smaller 2500 is used for both axes.
        Rect2 rect = this.layout.boundsFor(4);
        TransformedNode node = (TransformedNode) this.layout.nodeAt(3);
        node.image = this.renderer;
        node.frame = 0;
        // Same scale on both axes, taken from the width and height ratios
        node.offsetY = node.offsetX = Arrays.min(rect.width * 10000 / screenWidth, rect.height * 10000 / screenHeight);

        this.game.playerStats.playSound(103);
    }

    @Override
    public final void update() {
        this.ui.clear();
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void draw(Painter px) {
        this.layout.offsetX = (short) Sprite.getGlobalX(this);
        this.layout.offsetY = (short) Sprite.getGlobalY(this);
        this.layout.scale = Painter.multiplyColor(this.zOrder, this.alpha);

        this.layout.draw(px);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void updateTree() {
        // -1 means nothing is pending; a pending value is applied once and then cleared.
        if (this.userFlags != -1) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            switch (this.userData) {
                case 1:
                    // Once userData is 1, state 0 input is no longer read, so only one request
                    // goes out while the reply is awaited.
                    VillageCallback callback = new VillageCallback();
                    callback.village = this;


                    ManorApi manorApi = this.game.stateMachine.buildingHandler;
                    GameState state = GameState.getInstance();
                    Text village = new Text("village");
                    Text statement = new Text("statement");
                    ConfigNode config = new ConfigNode();
                    Text key = new Text();
                    key.setValue("id");
                    // The config carries id 1 and bp set to the channel tag; the reply arrives at
                    // VillageCallback under code 1047.
                    config.put(key, 1);
                    key.setValue("bp");
                    config.put(key, ResponseRouter.channelTag());

                    state.stateMachine.sendRequest(state.stateMachine.apiHost, village,
                            statement, null, 1047, config, false, true, true, callback);
                    break;
            }
        }
        switch (this.userData) {
            case 0:
                int result = this.layout.processInput();
                switch (result) {
                    case 1:
                        this.game.playerStats.playSound(0);
                        this.showMainMenu();
                        break;
                    case 2:
                        this.game.playerStats.playSound(0);
                        // Without a name, the next updateTree enters state 1 and fetches it first.
                        if (this.game.villageInfo.name == null) {
                            this.userFlags = 1;
                        } else {
                            this.onConfirm();
                        }
                }
        }
    }

    public final void onConfirm() {
        Text villageName = this.game.villageInfo.name;
        Picture renderer = this.renderer;
        // Draws the name into the picture shown in node 3 before closing.
        Refresher.refresh(renderer, villageName);

        this.showMainMenu();
    }

    @Override
    public final sprite.Sprite findChild(Text text, boolean deep) {
        return null;
    }

    @Override
    public final Rect2 getImage(int idx) {
        return null;
    }

    public final void showPanel() {
        // Centred on screen, but y is never less than 28: a 280-high layout on a 300-high screen
        // gets y 28 instead of 10.
        int x = (screenWidth - this.layout.width) / 2;
        int y = (screenHeight - this.layout.height) / 2;
        if (y < 28)
            y = 28;

        MoveAnimation anim = new MoveAnimation();
        MoveAnimation.start(anim, this, false, 6, 0, 255);
        Sprite.startDrag(this, anim, x, y, this.layout.width, this.layout.height);
    }

    public final void showMainMenu() {
        // The scene leaves its parent together with the animation, so parent must be set when this
        // runs.
        MoveAnimation anim = new MoveAnimation();
        MoveAnimation.start(anim, this, true, 6, 255, 0);
        this.parent.removeSprite(this, anim);
    }
}
