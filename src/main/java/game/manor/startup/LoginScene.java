/*
 * Scene that runs the login steps as a small state machine driven by userFlags. Setup is lazy: the
 * first updateTree pushes a pak, loads render info, creates a full-screen view and stops sound,
 * and draw does nothing until that has happened. Every frame, a pending userFlags value is moved
 * into userData and reset to -1, so each requested step runs once. Step 0 queues a syncLoginInsId
 * request, 1 queues a getMyUserBaseInfo request, 2 opens server selection and 3 shows a GPS
 * dialog. SyncResponseHandler and StartupHandler choose the next flag.
 */
package game.manor.startup;

import app.GameSession;
import app.GameState;
import app.dialog.DialogBox;
import app.engine.Scene;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.layout.TransformedNode;
import app.net.Request;
import app.config.ConfigNode;
import app.device.DeviceInfo;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Sound;
import app.platform.Text;
import app.protocol.ResponseRouter;
import app.server.scene.ServerSelectScene;
import game.Partner;
import game.reply.ResponseParser;
import sprite.Actor;
import sprite.Sprite;

/**
 * 登录场景 - 同步用户信息并获取用户基本信息
 * Login scene: syncs user info and requests the user's base info from the server.
 */
public final class LoginScene extends Scene {

    public PageList timer;
    public AnimationCursor view;
    /**
     * Stays false until the first updateTree has done the setup. draw checks it so that nothing is
     * drawn before the view exists.
     */
    public boolean started;

    @Override
    public final Sprite findChild(Text name, boolean recursive) {
        return sprite.Scene.findSprite(this, name, recursive);
    }

    @Override
    public final Rect2 getImage(int animIdx) {
        return null;
    }

    @Override
    public final void update() {
        // Relies on updateTree having run at least once, since timer is built only there. The
        // popPak here pairs with the pushPak in the first updateTree.
        timer.clear();
        sprite.Scene.resetSprites(this);
        game.serverLogic.popPak();
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite child, Actor name) {
        sprite.Scene.addSprite(this, child, name);
    }

    @Override
    public final void draw(Painter g) {
        if (started) {
            TransformedNode rm = (TransformedNode) view.nodeAt(3);
            if (rm != null) {
                // For example, with screenHeight 960 and an image 480 high, the scale is 20000,
                // and offsetX and offsetY both receive that value. An image height of 0 would
                // divide by zero.
                int imgHeight = rm.image.getHeight();
                // scale the image to the screen height (10000 = 1.0)
                int scale = 10000 * screenHeight / imgHeight;
                rm.offsetY = scale;
                rm.offsetX = scale;
            }
            view.draw(g);
            // Child sprites are drawn after the view.
            sprite.Scene.drawScene(this, g);
        }
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void updateTree() {
        if (!started) {
            started = true;
            game.serverLogic.pushPak();
            // A userData of -1 means no step has run yet.
            userData = -1;
            timer = game.buildRenderInfo();
            // Loads resource 2 and creates view 2 from it, then lays the view over the whole
            // screen starting at frame 6.
            timer.load(2, -1);
            view = timer.createView(2);
            view.frameIndex = 6;
            view.setBounds(0, 0, screenWidth, screenHeight);
            var playerStats = game.playerStats;
            Sound.stopSound();
        }

        sprite.Scene.updateScene(this);
        sprite.Scene.handleInput(this);

        // A userFlags value of -1 means nothing is pending. The flag is copied and reset before
        // the step runs, so a flag set by a handler after this point is picked up on a later frame
        // rather than lost.
        if (userFlags >= 0) {
            userData = userFlags;
            userFlags = -1;
            switch (userData) {
                case 0: {
                    // The view shows frame 6 while syncing, and step 1 switches it to frame 7.
                    view.frameIndex = 6;
                    SyncResponseHandler callback = new SyncResponseHandler();
                    callback.scene = this;
                    ResponseParser parser = game.stateMachine.responseParser;
                    GameState state = GameState.getInstance();
                    // A random value from nextInt(0, 65535) goes into the request parameters after
                    // "user" and "base".
                    int index = parser.random.nextInt(0, 65535);
                    Request request = new Request();
                    // This request goes to gucDoHost with version 14. That number and the 15 used
                    // in step 1 match the codes SyncResponseHandler switches on.
                    request.host = state.stateMachine.gucDoHost;
                    request.version = 14;
                    request.listener = callback;
                    Text userTag = new Text();
                    userTag.setValue("user");
                    Text baseTag = new Text();
                    baseTag.setValue("base");
                    request.setParams(userTag, baseTag, Text.fromInt(index));
                    // Body fields: op names the action, bp and bpaccount come from Partner, and
                    // bpauth comes from the session. They are followed by the server id, the
                    // device platform, the OS label, a fixed clientver of 11 and the device id.
                    request.response = new ConfigNode();
                    Text opTag = new Text();
                    opTag.setValue("op");
                    Text opContent = new Text("syncLoginInsId");
                    request.response.put(opTag, opContent);
                    Text bpTag = new Text();
                    bpTag.setValue("bp");
                    Text bpContent = Partner.partnerId();
                    request.response.put(bpTag, bpContent);
                    Text bpAccountTag = new Text();
                    bpAccountTag.setValue("bpaccount");
                    Text bpAccountContent = Partner.partnerAccount();
                    request.response.put(bpAccountTag, bpAccountContent);
                    DeviceInfo device = DeviceInfo.getInstance();
                    Text bpAuthTag = new Text();
                    bpAuthTag.setValue("bpauth");
                    Text bpAuthContent = GameSession.getInstance().nameThree;
                    request.response.put(bpAuthTag, bpAuthContent);
                    Text sidTag = new Text();
                    sidTag.setValue("sid");
                    request.response.put(sidTag, state.player.serverId);
                    Text modelTag = new Text();
                    modelTag.setValue("dModel");
                    request.response.put(modelTag, device.platform);
                    Text systemTag = new Text();
                    systemTag.setValue("system");
                    DeviceInfo systemDevice = DeviceInfo.getInstance();
                    request.response.put(systemTag, systemDevice.osLabel);
                    Text clientVerTag = new Text();
                    clientVerTag.setValue("clientver");
                    request.response.put(clientVerTag, 11);
                    Text dIdTag = new Text();
                    dIdTag.setValue("dId");
                    request.response.put(dIdTag, device.deviceId);
                    // The body is built from the params and fields before the request is queued.
                    // The reply arrives later through SyncResponseHandler, which sets the next
                    // flag.
                    state.stateMachine.buildRequestBody(request);
                    state.stateMachine.localStore.enqueue(request);
                    break;
                }
                case 1: {
                    view.frameIndex = 7;
                    SyncResponseHandler callback = new SyncResponseHandler();
                    callback.scene = this;
                    ResponseParser parser = game.stateMachine.responseParser;
                    GameState state = GameState.getInstance();
                    int index = parser.random.nextInt(0, 65535);
                    Request request = new Request();
                    // Step 1 uses apiHost with version 15 and sends only uid, op and sid.
                    request.host = state.stateMachine.apiHost;
                    request.version = 15;
                    request.listener = callback;
                    Text userTag = new Text();
                    userTag.setValue("user");
                    Text baseTag = new Text();
                    baseTag.setValue("base");
                    request.setParams(userTag, baseTag, Text.fromInt(index));
                    request.response = new ConfigNode();
                    Text uidTag = new Text();
                    uidTag.setValue("uid");
                    request.response.put(uidTag, state.player.uid);
                    Text opTag = new Text();
                    opTag.setValue("op");
                    Text opContent = new Text("getMyUserBaseInfo");
                    request.response.put(opTag, opContent);
                    Text sidTag = new Text();
                    sidTag.setValue("sid");
                    request.response.put(sidTag, state.player.serverId);
                    state.stateMachine.buildRequestBody(request);
                    state.stateMachine.localStore.enqueue(request);
                    break;
                }
                case 2: {
                    // Opens server selection with a StartupHandler in mode 1. That handler clears
                    // pendingData and sets flag 1, so the base-info request is sent next.
                    StartupHandler handler = new StartupHandler();
                    handler.setup(this, 1);
                    new ServerSelectScene().setListener(handler);
                    break;
                }
                case 3: {
                    // The dialog's handler is in mode 2: it starts a location check and has the
                    // save create scene 3 with argument 1.
                    Text title = new Text("GPS\u8bf4\u660e");
                    Text message = new Text("\u672c\u6e38\u620f\u9700\u8981GPS\u652f\u6301\uff0c\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u5f00\u542f\u5b9a\u4f4d\u670d\u52a1\u3002|\uff08\u8bbe\u7f6e>\u5b9a\u4f4d\u670d\u52a1>\u6253\u5f00\u5b9a\u4f4d\u670d\u52a1\uff09");
                    StartupHandler handler1 = new StartupHandler();
                    handler1.setup(this, 2);
                    DialogBox dialog1 = new DialogBox();
                    dialog1.open(title, message, 6, handler1);
                    break;
                }
            }
        }
        int current = userData;
    }

    @Override
    public final void removeSprite(Sprite child, Actor name) {
        sprite.Scene.removeSprite(this, child, name);
    }
}
