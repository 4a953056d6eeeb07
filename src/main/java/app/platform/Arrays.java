package app.platform;

import app.base.BaseState;

import java.util.Random;

/**
 * Static int maths shared by the game (not array helpers): linear mapping between ranges,
 * clamping, easing, bit flags, angles in ten-thousandths of a degree and a shared random source.
 */
public final class Arrays extends BaseState
{
    private static final Random RANDOM = new Random();

    private Arrays()
    {
    }

    public static int max(int a, int b)
    {
        return a > b ? a : b;
    }

    public static int min(int a, int b)
    {
        return a < b ? a : b;
    }

    public static int abs(int a)
    {
        return a < 0 ? -a : a;
    }

    public static int half(int a)
    {
        return a / 2;
    }

    /**
     * a / b, truncated toward zero.
     */
    public static int divide(int a, int b)
    {
        return a / b;
    }

    /**
     * The remainder of value / divisor, with the sign of value as in Java.
     */
    public static int modulo(int value, int divisor)
    {
        return value % divisor;
    }

    /**
     * An int is already whole, so it comes back as it is.
     */
    public static int round(int value)
    {
        return value;
    }

    /**
     * value kept within min..max.
     */
    public static int clamp(int value, int min, int max)
    {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Maps x linearly from the range x0..x1 onto y0..y1: x0 gives y0, x1 gives y1, and x outside
     * the range goes on along the same line. Works in long so large products do not overflow. An
     * empty range (x0 == x1) gives y1. interpolate(5, 0, 0, 10, 100) is 50.
     */
    public static int interpolate(int x, int x0, int y0, int x1, int y1)
    {
        if (x1 == x0)
        {
            return y1;
        }
        return (int) (y0 + (long) (x - x0) * (y1 - y0) / (x1 - x0));
    }

    /**
     * interpolate with x first kept within x0..x1, so the result stays between y0 and y1.
     */
    public static int clamp(int x, int x0, int y0, int x1, int y1)
    {
        int lo = min(x0, x1);
        int hi = max(x0, x1);
        return interpolate(clamp(x, lo, hi), x0, y0, x1, y1);
    }

    /**
     * One easing step from value toward target: a divisor-th of the gap, at least minStep and at
     * most maxStep, never past the target. approach(100, 0, 20, MAX, 1) is 95.
     */
    public static int approach(int value, int target, int divisor, int maxStep, int minStep)
    {
        int gap = target - value;
        if (gap == 0)
        {
            return value;
        }
        int step = abs(gap) / divisor;
        step = clamp(step, minStep, maxStep);
        if (step > abs(gap))
        {
            step = abs(gap);
        }
        return gap > 0 ? value + step : value - step;
    }

    /**
     * Shake offset for one frame: amplitude, shrinking linearly as remaining counts down from
     * period, on the side the sign of direction gives.
     */
    public static int shakeOffset(int amplitude, int direction, int period, int remaining)
    {
        int size = period <= 0 ? amplitude : amplitude * remaining / period;
        return direction < 0 ? -size : size;
    }

    public static boolean isTrue(boolean value)
    {
        return value;
    }

    public static boolean invert(boolean value)
    {
        return !value;
    }

    public static boolean greaterThan(int a, int b)
    {
        return a > b;
    }

    /**
     * Whether value is still below limit (the profile page shows its node 4 while the account
     * store's count is below 2).
     */
    public static boolean pick(int limit, int value)
    {
        return value < limit;
    }

    public static boolean indexMatches(int a, int b)
    {
        return a == b;
    }

    public static boolean differs(boolean a, boolean b)
    {
        return a != b;
    }

    public static boolean differs(int a, int b)
    {
        return a != b;
    }

    /**
     * Whether two references differ (null differs from any object): the button enables of the
     * chat (the friend is loaded) and the avatar uploads (a new picture is chosen).
     */
    public static boolean differs(Object a, Object b)
    {
        return a != b;
    }

    /**
     * Whether a reference is held (not null).
     */
    public static boolean isSet(Object value)
    {
        return value != null;
    }

    /**
     * flags with mask set or cleared.
     */
    public static int setBit(int flags, boolean on, int mask)
    {
        return on ? flags | mask : flags & ~mask;
    }

    /**
     * Whether any bit of mask is set in flags.
     */
    public static boolean hasBit(int flags, int mask)
    {
        return (flags & mask) != 0;
    }

    /**
     * Whether bit number bit (0 is the lowest) of value is set.
     */
    public static boolean isBitSet(int value, int bit)
    {
        return (value >> bit & 1) != 0;
    }

    /**
     * cos of an angle in ten-thousandths of a degree, times 10000: cos(900000) is 0, cos(0) 10000.
     */
    public static int cos(int angle)
    {
        return (int) Math.round(Math.cos(Math.toRadians(angle / 10000.0)) * 10000.0);
    }

    public static int sin(int angle)
    {
        return (int) Math.round(Math.sin(Math.toRadians(angle / 10000.0)) * 10000.0);
    }

    /**
     * A random int in 0..bound-1; a bound of 0 or less gives 0.
     */
    public static int random(int bound)
    {
        return bound <= 0 ? 0 : RANDOM.nextInt(bound);
    }

    /**
     * A random int from lo up to, not including, hi; hi not above lo gives lo.
     */
    public static int randomRange(int lo, int hi)
    {
        return hi <= lo ? lo : lo + RANDOM.nextInt(hi - lo);
    }

    /**
     * Manor screen x+2y or 2y-x back to a tile index: divided by 80, truncated toward zero.
     */
    public static int isoToTile(int value)
    {
        return value / 80;
    }

    /**
     * Left x for content size wide placed in the box x..x+width by the anchor's horizontal bits:
     * 1 centres, 8 aligns right, anything else aligns left. alignX(0, x, w, 3) is the box's
     * centre.
     */
    public static int alignX(int size, int x, int width, int anchor)
    {
        if ((anchor & 1) != 0)
        {
            return x + (width - size) / 2;
        }
        if ((anchor & 8) != 0)
        {
            return x + width - size;
        }
        return x;
    }

    /**
     * Top y for content size high placed in the box y..y+height by the anchor's vertical bits: 2
     * centres, 32 aligns the bottom, anything else aligns the top.
     */
    public static int alignY(int size, int y, int height, int anchor)
    {
        if ((anchor & 2) != 0)
        {
            return y + (height - size) / 2;
        }
        if ((anchor & 32) != 0)
        {
            return y + height - size;
        }
        return y;
    }

    /**
     * The rectangle x, y, width, height relative to a frame's origin, after the frame's transform:
     * 0 none, 1 mirror and rotate 180, 2 mirror, 3 rotate 180, 4 mirror and rotate 270, 5 rotate
     * 90, 6 rotate 270, 7 mirror and rotate 90 (rotations clockwise, mirror about the vertical
     * axis first).
     */
    public static Rect2 transform(int x, int y, int width, int height, int transform)
    {
        switch (transform)
        {
            case 1:
                return new Rect2(x, -y - height, width, height);
            case 2:
                return new Rect2(-x - width, y, width, height);
            case 3:
                return new Rect2(-x - width, -y - height, width, height);
            case 4:
                return new Rect2(y, x, height, width);
            case 5:
                return new Rect2(-y - height, x, height, width);
            case 6:
                return new Rect2(y, -x - width, height, width);
            case 7:
                return new Rect2(-y - height, -x - width, height, width);
            default:
                return new Rect2(x, y, width, height);
        }
    }

    /**
     * Byte length of a value of the given bit width, as ResourceFile.readValue takes it: up to 8
     * bits read as 1 byte, up to 16 as 2, wider as 4.
     */
    public static byte inverse(byte bits)
    {
        if (bits <= 8)
        {
            return 1;
        }
        return (byte) (bits <= 16 ? 2 : 4);
    }
}
