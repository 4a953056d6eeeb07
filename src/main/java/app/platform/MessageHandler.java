/*
 * Declares one callback that receives an Android Message.
 */
package app.platform;

import android.os.Message;

public interface MessageHandler {
    public void onMessage(Message message);
}
