/*
 * Main-thread handler that passes each message to the MessageHandler stored in msg.obj, so obj
 * must implement that interface.
 */
package zenlavia.wom.cmge;

import android.os.Handler;
import android.os.Message;

import app.platform.MessageHandler;

final class MessageHandlerImpl extends Handler
{
	final GameView view;

    MessageHandlerImpl(GameView view)
    {
        this.view = view;
    }

    public final void handleMessage(Message msg)
    {
        ((MessageHandler)msg.obj).onMessage(msg);
    }
}
