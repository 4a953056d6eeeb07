/*
 * Application subclass that adds nothing beyond the default startup.
 */
package zenlavia.wom.cmge;

import android.app.Application;

public class HLApplication extends Application{
	@Override
	public void onCreate(){
		super.onCreate();
	}
	
}
