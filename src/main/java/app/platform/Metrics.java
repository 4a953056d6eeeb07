package app.platform;

/**
 * Process-wide slots and frame pacing. The store keeps the long-lived singletons by slot
 * (0 the game state, 1 the game session); mode is the frame time in milliseconds that the
 * renderer and the game view pace themselves to.
 */
public final class Metrics
{
    /** Frame time at startup: 33 ms, about 30 frames a second. */
    public static final int DEFAULT_MODE = 33;

    public static int mode = DEFAULT_MODE;

    private static ObjectList store;

    private Metrics()
    {
    }

    public static ObjectList getStore()
    {
        if (store == null)
        {
            store = new ObjectList();
        }
        return store;
    }

    /**
     * Puts the frame pacing back to its startup value; called when the game starts and when it is
     * rebuilt after a forced re-login.
     */
    public static void setMode()
    {
        mode = DEFAULT_MODE;
    }
}
