/*
 * Finish handler that, in mode 0, starts a MoveAnimation on its capture scene and has the scene's
 * parent remove the scene with that animation; any other mode does nothing. The scene defaults to
 * BaseState.current.
 */
package app.pet4;

import app.base.BaseState;
import game.animation.MoveAnimation;
import sprite.FinishHandler;

public final class ReturnToMapAction extends FinishHandler {
    public PetCaptureScene scene;
    public int mode;

    public ReturnToMapAction() {
	this.scene = (PetCaptureScene) BaseState.current;
    }

    @Override
    public final void detach(BaseState sprite) {
	switch (this.mode) {
	case 0:
	    PetCaptureScene parentScene = this.scene;
	    MoveAnimation moveAnim = new MoveAnimation();
	    MoveAnimation.start(moveAnim, parentScene, true, 6, 255, 0);
	    parentScene.parent.removeSprite(parentScene, moveAnim);
	    break;
	default:
	    break;
	}

    }
}
