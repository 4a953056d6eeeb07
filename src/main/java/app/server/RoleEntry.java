/*
 * Plain record of one role: its id, the server it belongs to, slot, level, name and title.
 */
package app.server;

import app.base.BaseState;
import app.platform.Text;

public final class RoleEntry extends BaseState {

    public int id;
    public int serverId;
    public int slot;
    public int level;
    public Text name;
    public Text title;
}
