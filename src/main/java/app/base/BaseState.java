/*
 * Base type for game objects, with an empty visibility-change hook.
 */
package app.base;

public class BaseState
{
    public static BaseState current = null;
    public static BaseState previous = null;

    public void onVisibilityChanged(boolean visible)
    {
    }
}
