package app.platform;

import app.base.BaseState;

import java.util.Random;

/**
 * Fixed-point maths in 26.6 form: a fixed value is the number times 64. Angles are fixed degrees,
 * and cos, sin and atan2 work on them.
 */
public final class Conversions extends BaseState
{
    public static final int ONE = 64;

    private static final Random RANDOM = new Random();

    private Conversions()
    {
    }

    public static int toFixed(int value)
    {
        return value * ONE;
    }

    /**
     * Whole part, rounded toward minus infinity.
     */
    public static int toInt(int fixed)
    {
        return fixed >> 6;
    }

    /**
     * whole + thousandths / 1000 as fixed: fromDecimal(0, 500) is a half, 32.
     */
    public static int fromDecimal(int whole, int thousandths)
    {
        return whole * ONE + thousandths * ONE / 1000;
    }

    /**
     * Product of two fixed values.
     */
    public static int multiply(int a, int b)
    {
        return (int) ((long) a * b >> 6);
    }

    /**
     * Square root of a fixed value, as fixed.
     */
    public static int sqrt(int fixed)
    {
        if (fixed <= 0)
        {
            return 0;
        }
        return (int) Math.sqrt((double) fixed * ONE);
    }

    /**
     * Rounded to the nearest whole number, still in fixed form.
     */
    public static int roundStep(int fixed)
    {
        return (fixed + ONE / 2) & ~(ONE - 1);
    }

    /**
     * cos of a fixed angle in degrees, as fixed.
     */
    public static int cos(int angle)
    {
        return (int) Math.round(Math.cos(Math.toRadians((double) angle / ONE)) * ONE);
    }

    public static int sin(int angle)
    {
        return (int) Math.round(Math.sin(Math.toRadians((double) angle / ONE)) * ONE);
    }

    /**
     * Angle of the vector (x, y) in fixed degrees, -180..180; y and x may be whole or fixed as
     * long as both are alike.
     */
    public static int atan2(int y, int x)
    {
        return (int) Math.round(Math.toDegrees(Math.atan2(y, x)) * ONE);
    }

    /**
     * A level as a fixed value, the base that battle bonuses scale.
     */
    public static int levelToValue(int level)
    {
        return toFixed(level);
    }

    /**
     * percent per cent of a fixed value: applyBonus(toFixed(10), 150) is toFixed(15).
     */
    public static int applyBonus(int fixed, int percent)
    {
        return (int) ((long) fixed * percent / 100);
    }

    /**
     * A random int from lo up to, not including, hi; the bounds may come in either order, and
     * equal bounds give lo.
     */
    public static int random(int lo, int hi)
    {
        if (lo == hi)
        {
            return lo;
        }
        int a = Math.min(lo, hi);
        int b = Math.max(lo, hi);
        return a + RANDOM.nextInt(b - a);
    }

    /**
     * A random int from -|range| to |range| inclusive.
     */
    public static int randomOffset(int range)
    {
        int r = Math.abs(range);
        return RANDOM.nextInt(2 * r + 1) - r;
    }
}
