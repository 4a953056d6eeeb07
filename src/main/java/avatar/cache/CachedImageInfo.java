package avatar.cache;

import app.base.BaseState;
import platform.core.Text;

/**
 * One persisted record per cached url. createDate is in Unix seconds and drives the two-day
 * expiry.
 */
public final class CachedImageInfo extends BaseState {
    public Text url;
    // Cache creation date
    public int createDate;
}
