/*
 * Compares two server entries by serverId as second minus first, so a higher id gives a negative
 * result; ids 105 and 101 return -4. The server picker sorts each group's servers with it.
 */
package app.server;

import app.base.BaseState;
import app.ordered.ListSorter;

public final class ServerIdComparator extends ListSorter {

    @Override
    public final int compare(BaseState first, BaseState second) {
        ServerInfo firstServer = (ServerInfo) first;
        ServerInfo secondServer = (ServerInfo) second;
        return secondServer.serverId - firstServer.serverId;
    }
}
