/*
 * Holds one avatar's image and advances its loading one step each time getImage is called. States
 * go 0 to 1 to 2, or straight to 2 through setImage.
 */
package avatar.cache;

import app.platform.Text;

import app.base.BaseState;
import app.platform.Picture;

public final class AvatarImageEntry extends BaseState {
    public Text url;
    public Picture defaultFace;
    // Image cache object
    public Picture image = new Picture();
    // State: 0=Not started 1=Loading 2=Loaded
    public int loadState;
    /**
     * The caller is expected to poll this method. Each call moves the state at most one step, and
     * once the state reaches 2 the method only returns the image.
     */
    public final Picture getImage() {
        switch (loadState) {
            case 0: {
                // An image that is already finished skips the reload.
                if (image.isDone()) {
                    loadState = 2;
                } else {
                    image.reloadFrom(url, defaultFace);
                    loadState = 1;
                }
                break;
            }
            case 1: {
                if (image.isDone()) {
                    loadState = 2;
                }
                break;
            }
        }
        return image;
    }
    /**
     * Replaces the picture and marks it loaded, so getImage never reloads from the URL afterwards.
     */
    public final void setImage(final Picture image) {
        this.image = image;
        this.loadState = 2;
    }
}
