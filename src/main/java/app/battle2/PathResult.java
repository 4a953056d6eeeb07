/*
 * Pairs a battle result tree with the win flag read from it.
 */
package app.battle2;

import app.base.BaseState;
import app.config.ConfigNode;

public final class PathResult extends BaseState {
    public ConfigNode path;
    public boolean reachable;
}
