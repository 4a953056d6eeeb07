/*
 * Holds an avatar picture, loaded from data/noavatar.png when the object is created.
 */
package app;

import app.platform.Text;

import app.base.BaseState;
import app.platform.Picture;

public final class AvatarImage extends BaseState {
    public Picture avatarImage = Picture.loadPicture(new Text("data/noavatar.png"));
}
