/*
 * Passes a failed request on to GameContext.handler.drawFrame for processing.
 */
package app.base;

import app.net.FailureCallback;
import app.net.Request;

final class ForwardingListener implements FailureCallback
{
    @Override
    public final void onFailure(Request request)
    {
        GameContext.handler.drawFrame(request);
    }
}
