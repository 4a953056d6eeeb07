package app.platform;

import app.base.BaseState;

/**
 * Process-wide switch bits. FLUSH (1) lets the UI engine's flush run; the other bits are free for
 * callers. Also the small boolean helpers the game's actions use.
 */
public final class Flags extends BaseState
{
    public static final int FLUSH = 1;

    public static int bits = FLUSH;

    private Flags()
    {
    }

    public static boolean isSet(int mask)
    {
        return (bits & mask) != 0;
    }

    public static void set(int mask, boolean on)
    {
        bits = on ? bits | mask : bits & ~mask;
    }

    public static boolean isFlushEnabled()
    {
        return isSet(FLUSH);
    }

    public static void setEnabled(boolean on)
    {
        set(FLUSH, on);
    }

    /**
     * The negation: an enabled action is not blocked.
     */
    public static boolean check(boolean enabled)
    {
        return !enabled;
    }
}
