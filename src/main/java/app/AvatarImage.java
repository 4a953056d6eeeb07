package app;

import app.base.BaseState;
import app.platform.Picture;
import engine.platform.Text;

/**
 * Each new instance loads the placeholder picture from its fixed path.
 */
public final class AvatarImage extends BaseState {
    public Picture avatarImage = Picture.loadPicture(new Text("data/noavatar.png"));
}
