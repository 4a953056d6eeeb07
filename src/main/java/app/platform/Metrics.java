package app.platform;

/**
 * Process-wide slots, frame pacing and the soft-key docks of layout buttons. The store keeps the
 * long-lived singletons by slot (0 the game state, 1 the game session); mode is the frame time in
 * milliseconds that the renderer and the game view pace themselves to.
 *
 * A layout button may be docked to a phone soft key (AnchoredNode docks 1-5): each dock gives the
 * key mask the button answers to (the masks GameView.keyToFlag sets: MENU 65536, BACK 131072,
 * ENTER 262144) and the side it sits on (alignment bit 4 left, 8 right, 0 none).
 */
public final class Metrics
{
    /** Frame time at startup: 33 ms, about 30 frames a second. */
    public static final int DEFAULT_MODE = 33;

    public static final int KEY_MENU = 65536;
    public static final int KEY_BACK = 131072;
    public static final int KEY_ENTER = 262144;
    public static final int ALIGN_LEFT = 4;
    public static final int ALIGN_RIGHT = 8;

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

    /** Dock 1: left soft key, the menu key. */
    public static int getHeaderSize()
    {
        return ALIGN_LEFT;
    }

    public static int getBaseWidth()
    {
        return KEY_MENU;
    }

    /** Dock 2: right soft key, the back key. */
    public static int getFooterSize()
    {
        return ALIGN_RIGHT;
    }

    public static int getBaseHeight()
    {
        return KEY_BACK;
    }

    /** Dock 3: centre key, confirm. */
    public static int getSideSize()
    {
        return 0;
    }

    public static int getScaleWidth()
    {
        return KEY_ENTER;
    }

    /** Dock 4: left, the menu key. */
    public static int getCornerSize()
    {
        return ALIGN_LEFT;
    }

    public static int getScaleHeight()
    {
        return KEY_MENU;
    }

    /** Dock 5: right, the back key. */
    public static int getBottomSize()
    {
        return ALIGN_RIGHT;
    }

    public static int getMaxSize()
    {
        return KEY_BACK;
    }
}
