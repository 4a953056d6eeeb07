package app.game.handler;

import app.base.BaseState;
import app.ordered.ListSorter;
import app.server.ServerInfo;

/**
 * 按排名降序比较
 */
public final class RankComparator extends ListSorter {

    /**
     * Compares two BaseState objects by rank score.
     * Both must be instances of ServerInfo.
     * Sorts in descending order: higher rank scores first.
     *
     * @param realA first object (ServerInfo)
     * @param realB second object (ServerInfo)
     * @return positive if realA.rank is lower (A should come after B),
     *         negative if realA.rank is higher (A should come before B)
     */
    @Override
    public final int compare(BaseState realA, BaseState realB) {
        // Throws ClassCastException if either argument is not a ServerInfo.
        ServerInfo serverA = (ServerInfo) realA;
        ServerInfo serverB = (ServerInfo) realB;
        // The subtraction is reversed to sort high ranks first. For rank 5 against rank 3 it
        // returns 3 - 5 = -2, so the rank-5 server sorts first.
        return serverB.index - serverA.index;
    }
}
