package app.model3;

import app.base.BaseState;
import app.platform.RemoteImage;
import app.platform.Text;

/**
 * One entry of the "more games" list (response 11): the app id, its icon, two name lines and the
 * page it links to.
 */
public final class ItemRecord extends BaseState {
    public int appId;
    public Text iconUrl;
    public Text name0;
    public Text name1;
    public Text url;
    public RemoteImage icon;
}
