// Stand-in for Baidu's old map SDK (com.baidu.mapapi), which is not served: the members the game
// calls, over the Android Activity from android-all.
package com.baidu.mapapi;

import android.app.Activity;

/**
 * Activity that may host a MapView. Subclasses say whether they show a route.
 */
public abstract class MapActivity extends Activity
{
    protected abstract boolean isRouteDisplayed();
}
