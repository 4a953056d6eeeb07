/*
 * Turns screen-off and unlock broadcasts into calls to MainActivity.enterBackground and
 * enterForeground. The activity's screenOff flag makes repeated SCREEN_OFF broadcasts count once,
 * and USER_PRESENT counts only after a screen-off.
 */
package zenlavia.wom.cmge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenReceiver extends BroadcastReceiver
{
	final MainActivity activity;

    ScreenReceiver(MainActivity activity)
    {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("android.intent.action.USER_PRESENT".equals(action))
        {
            if (this.activity.screenOff)
            {
            	this.activity.enterForeground();
            	this.activity.screenOff = false;
            }
        }
        else if (("android.intent.action.SCREEN_OFF".equals(action)) && (!this.activity.screenOff))
        {
        	this.activity.enterBackground();
            this.activity.screenOff = true;
        }
    }
}
