/*
 * Record of a cached avatar URL with its creation time in seconds.
 */
package avatar.cache;

import app.platform.Text;

import app.base.BaseState;

public final class CachedImageInfo extends BaseState {
    public Text url;
    // Cache creation date
    public int createDate;
}
