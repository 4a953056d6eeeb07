/*
 * Forwards a finished request and its parsed ConfigNode to the handler's postDrawCallback.
 */
package app.base;

import app.config.ConfigNode;

import app.net.Request;
import app.net.ResultCallback;

final class ForwardingCallback implements ResultCallback
{
    @Override
    public final void onComplete(Object request, Object result)
    {
        GameContext.handler.postDrawCallback((Request) request, (ConfigNode) result);
    }
}
