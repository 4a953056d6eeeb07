/*
 * Describes one server in the session's server list: its id, status, name, group, url, level,
 * mission and a roles list. update() decides whether the server is offered to the player. index is
 * written by the server picker.
 */
package app.server;

import app.base.BaseState;
import app.missionstate.MissionEntry;
import app.ordered.KeyedList;
import app.platform.Text;
import game.Partner;

public final class ServerInfo extends BaseState {

    public int serverId;
    public int status;
    public Text name;
    public int group;
    public Text url;
    public int level;
    public MissionEntry mission;
    public int index;
    public KeyedList roles;

    /**
     * The roles list is always created here, so update() can read its size without a null check.
     */
    public ServerInfo() {
        this.roles = null;
        this.roles = new KeyedList();
    }

    /**
     * An empty roles list means the server is open. Otherwise it is open only when level is at
     * most 11 and the list holds the current partner id. For example, with the id present, level
     * 11 returns true and level 12 returns false.
     */
    public final boolean update() {
        boolean available = true;
        // 名单非空时，需满足等级条件且包含当前标识
        if (this.roles.items.size() != 0) {
            if (11 >= this.level) {
                Text partnerId = Partner.partnerId();
                if (this.roles.containsKey(partnerId)) {
                    return available;
                }
            }

            available = false;
        }

        return available;
    }
}
