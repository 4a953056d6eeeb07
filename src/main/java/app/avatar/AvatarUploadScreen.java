/*
 * Runs a small screen for choosing and uploading an avatar picture, driven by updateTree as a
 * two-state machine. userData holds a requested next state (-1 means none) and userFlags the
 * current one. State 0 handles buttons: upload, close, and two picture-source commands that switch
 * to state 1. State 1 waits until gameState.stateIndex reports a result and then returns to state
 * 0. An upload hands avatarImage's texture bytes to an AvatarUploader with an AvatarUploadHandler,
 * which writes back into this screen when the reply arrives.
 */
package app.avatar;

import app.platform.Arrays;

import app.platform.ByteBuffer;

import app.GameState;

import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ImageView2;
import app.layout.PageList;

import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.platform.Text;

import app.village12.AvatarUploader;

import game.animation.MoveAnimation;

import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

public final class AvatarUploadScreen extends Sprite {
    public AnimationCursor scene;
    public FinishHandler panel;
    public GameState gameState = (GameState) current;

    public Picture avatarImage;
    public PageList resources;
    /**
     * Set true only when a picture is delivered in state 1 (stateIndex 27).
     */
    public boolean imageSelected;

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public final void draw(Painter g) {
        // The layout is drawn at the sprite's global position, and zOrder and alpha are combined
        // into its colour scale.
        scene.offsetX = (short) Sprite.getGlobalX(this);
        scene.offsetY = (short) Sprite.getGlobalY(this);
        scene.scale = Painter.multiplyColor(zOrder, alpha);

        scene.draw(g);
    }

    @Override
    public final void updateTree() {
        // 切换状态
        if (userData != -1) {
            // Each request is applied once and then cleared. For example, userData 0 becomes
            // userFlags 0, the image view is refreshed, and userData returns to -1.
            userFlags = userData;
            userData = -1;

            switch (userFlags) {
                case 0:
                    // Node 10 is the preview that shows the currently chosen picture.
                    ImageView2 imageView = (ImageView2) scene.nodeAt(10);
                    imageView.image = avatarImage;
                    break;
            }
        }

        switch (userFlags) {
            case 0:
                AnchoredNode titleNode = (AnchoredNode) scene.nodeAt(1);
                // Upload (node 1) is enabled once a picture other than the current avatar is chosen.
                titleNode.alternateMode = Arrays.differs(gameState.avatarCache.loadEntry(gameState.player.avatarUrl, gameState.defaultAvatar.avatarImage).getImage(), avatarImage);

                // Each frame, processInput returns the command of any activated node. Values that
                // are not listed below do nothing.
                int command = scene.processInput();
                switch (command) {
                    case 1:  // 上传头像
                    {
                        gameState.playerStats.playSound(0);

                        // The handler's owner must be set before the upload so that the reply
                        // updates this screen.
                        AvatarUploadHandler handler = new AvatarUploadHandler();
                        handler.owner = this;
                        // The uploader is installed and initialised before upload is called. The
                        // request count is raised first so that the decrement in the handler's
                        // callbacks balances it.
                        gameState.stateMachine.seedHandler = new AvatarUploader();
                        gameState.stateMachine.seedHandler.init();
                        gameState.stateMachine.incrementRequestCount();
                        ByteBuffer compressedBits = avatarImage.getTextureInfo();
                        gameState.stateMachine.seedHandler.upload(handler, compressedBits);
                    }
                    break;

                    case 6: // 关闭
                    {
                        gameState.playerStats.playSound(0);
                        MoveAnimation animitor = new MoveAnimation();
                        // The screen fades from alpha 255 to 0 while the parent removes it.
                        MoveAnimation.start(animitor, this, true, 6, 255, 0);
                        parent.removeSprite(this, animitor);
                    }
                    break;

                    case 2:
                    {
                        gameState.playerStats.playSound(0);
                        // This command and command 3 both enter state 1 and then wait for the
                        // picture-selection result.
                        Picture.resumeLoading();
                        userData = 1;
                    }
                    break;

                    case 3:
                    {
                        gameState.playerStats.playSound(0);
                        Picture.pauseLoading();
                        userData = 1;
                    }
                    break;
                }
                break;

            case 1:  // 等待图片选择结果
                // stateIndex is consumed by resetting it to -1. 27 takes the picture from
                // gameState.nullBase, 28 returns without a picture, and any other value keeps
                // state 1 waiting.
                int fetchType = gameState.stateIndex;
                switch (fetchType) {
                    case 27: {
                        avatarImage = (Picture) gameState.nullBase;
                        gameState.stateIndex = -1;

                        imageSelected = true;
                        userData = 0;
                    }
                    break;

                    case 28:
                        gameState.stateIndex = -1;
                        userData = 0;
                        break;
                }
                break;
        }
    }

    @Override
    public final void update() {
        // Releases the loaded layout resources and finishes any attached panel.
        resources.clear();

        if (panel != null) {
            panel.detach(null);
        }
    }

    @Override
    public final boolean isBusy() {
        // The screen counts as busy while it still has child sprites.
        return Sprite.hasChildren(this);
    }

    @Override
    public final Rect2 getImage(int nodeType) {
        return scene.boundsFor(nodeType);
    }

    @Override
    public final Sprite findChild(Text id, boolean deep) {
        return null;
    }

    public AvatarUploadScreen() {
        super();
        // The singleton replaces the value cast from current in the field initializer.
        gameState = GameState.getInstance();
        resources = gameState.buildRenderInfo();
        imageSelected = false;
    }
}
