/*
 * Callback for the server picker that acts by the mode set in init. Mode 0 stores the picked
 * ServerInfo as the scene's selected server, finds the first role on it and rewrites label node 4.
 * Mode 3 clears pendingData and calls chooseServer again, so that call no longer takes the pending
 * branch.
 */
package app.server;

import app.GameSession;
import app.GameState;
import app.base.BaseState;
import app.layout.GameLayer;
import app.platform.Text;
import sprite.FinishHandler;

public final class ServerSelectHandler extends FinishHandler {

    public GameState game;
    public ServerSelectState state;
    public int mode;

    /**
     * These casts are overwritten by init, which must run before detach.
     */
    public ServerSelectHandler() {
        this.state = (ServerSelectState) this.current;
        this.game = (GameState) this.current;
    }

    @Override
    public final void detach(BaseState entry) {
        switch (this.mode) {
            case 0:
                this.state.selected = (ServerInfo) entry;
                GameSession session = GameSession.getInstance();
                int roleCount = session.setting.entries.size();
                int index = 0;

                RoleEntry role;
                // Linear search for the first role on the picked server; role stays null when none
                // matches, and the label then reads 未建角色.
                while (true) {
                    if (index >= roleCount) {
                        role = null;
                        break;
                    }

                    role = (RoleEntry) session.setting.entries.get(index);
                    if (role.serverId == this.state.selected.serverId) {
                        break;
                    }

                    ++index;
                }

                Text label = ServerSelectState.buildServerLabel(this.state.selected, role, true);
                ((GameLayer) this.state.cursor.nodeAt(4)).text = label;
                break;
            case 3:
                // pendingData is cleared first, so chooseServer's pending check now fails and the
                // scene falls through to a server choice.
                this.game.pendingData = null;
                this.state.chooseServer();
                break;
            default:
                break;
        }

    }

    public final void init(ServerSelectState owner, int mode) {
        this.state = owner;
        this.mode = mode;
        this.game = GameState.getInstance();
    }
}
