/*
 * Contract GameController fulfils to pass messages, clear signals and request outcomes into the
 * game state.
 */
package app.base;

import app.config.ConfigNode;

import app.net.Request;

public interface Dispatcher {
    void clearQueue();

    void postMessage(int type, BaseState message);

    void drawFrame(Request request);

    void postDrawCallback(Request request, ConfigNode callback);

    BaseState getState();
}
