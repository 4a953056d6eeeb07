package app.platform;

import app.base.BaseState;

/**
 * Process-wide switch bits (MainState reads bit 128). Also the small boolean helpers the game's
 * actions use.
 */
public final class Flags extends BaseState
{
    public static int bits;

    private Flags()
    {
    }

    public static boolean isSet(int mask)
    {
        return (bits & mask) != 0;
    }

    /**
     * The negation: an enabled action is not blocked.
     */
    public static boolean check(boolean enabled)
    {
        return !enabled;
    }
}
