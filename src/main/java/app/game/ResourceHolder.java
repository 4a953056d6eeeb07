/*
 * Wraps an optional resource map so it can pass as a BaseState.
 */
package app.game;

import app.base.BaseState;
import app.platform.ObjectMap;

public final class ResourceHolder extends BaseState
{
    public ObjectMap resourceMap = null;
}
