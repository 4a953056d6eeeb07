/*
 * Supplies arcCos for calcDistance, working from the IEEE 754 bits of the argument. getHighWord,
 * getLowWord and clearLowWord split or rebuild a double through a big-endian byte stream. arcCos
 * uses the high word to choose a range and evaluates the rational approximation pS/qS in each
 * range.
 */
package app.geo.trig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TrigMath {
    private static final double[] coefficientsC = {0.0, 1.350039202129749e-08};
    private static final double[] coefficientsB = {0.0, 0.5849624872207642};
    private static final double[] coefficientsA = {1.0, 1.5};
    /**
     * pi/2 is held as pio2_hi plus the small remainder pio2_lo, so their sum is more precise than
     * one double.
     */
    private static final double pio2_hi = 1.5707963267948966;
    private static double lastValue = 0;
    private static final double pio2_lo = 6.123233995736766e-17;

    private static final double pS[] = {0.16666666666666666, -0.3255658186224009,
            0.20121253213486293, -0.04005553450067941, 0.0007915349942898145, 0.00003479331075960212};

    private static final double qS[] = {-2.403394911734414, 2.0209457602335057, -0.6882839716054533, 0.07703815055590194};

    // Arc cosine in radians, computed from the high and low words of the argument
    public static double arcCos(double value) {
        double z, p, q, r, w, s, c;
        int hx, ix;
        hx = getHighWord(value);
        // Dropping the sign bit lets ix compare |value|: 0x3ff00000 is the high word of 1.0 and
        // 0x3fe00000 that of 0.5.
        ix = hx & 0x7fffffff;
        if (ix >= 0x3ff00000) {
            // For |value| >= 1, exactly 1 gives 0 and exactly -1 gives pi. Anything larger, or
            // NaN, gives (value-value)/(value-value), which is NaN.
            return ((ix - 0x3ff00000) | getLowWord(value)) == 0 ? ((hx > 0) ? 0.0 : Math.PI) : ((value - value) / (value - value));
        }
        if (ix < 0x3fe00000) {
            // For tiny |value|, including 0.0, the correction terms vanish and pio2_hi is
            // returned.
            if (ix <= 0x3c600000) {
                return pio2_hi;
            }
            z = value * value;
            p = z * (pS[0] + z * (pS[1] + z * (pS[2] + z * (pS[3] + z * (pS[4] + z * pS[5])))));
            q = 1.0 + z * (qS[0] + z * (qS[1] + z * (qS[2] + z * qS[3])));
            r = p / q;
            return pio2_hi - (value - (pio2_lo - value * r));
        } else if (hx < 0) {
            // For value <= -0.5, acos(x) = pi - 2*asin(sqrt((1+x)/2)). For example, x = -0.5 gives
            // z = 0.25, s = 0.5 and a result of about 2pi/3.
            z = (1.0 + value) * 0.5;
            s = Math.sqrt(z);
            p = z * (pS[0] + z * (pS[1] + z * (pS[2] + z * (pS[3] + z * (pS[4] + z * pS[5])))));
            q = 1.0 + z * (qS[0] + z * (qS[1] + z * (qS[2] + z * qS[3])));
            r = p / q;
            w = r * s - pio2_lo;
            return Math.PI - (s + w) * 2.0;
        } else {
            // For value >= 0.5, acos(x) = 2*asin(sqrt((1-x)/2)). s is split into df, its upper
            // bits, plus the correction c = (z - df*df)/(s + df), which recovers precision lost
            // when the square root was rounded. For example, x = 0.5 gives s = df = 0.5, c = 0 and
            // about pi/3.
            z = (1.0 - value) * 0.5;
            s = Math.sqrt(z);
            double df = clearLowWord(s);
            c = (z - df * df) / (s + df);
            p = z * (pS[0] + z * (pS[1] + z * (pS[2] + z * (pS[3] + z * (pS[4] + z * pS[5])))));
            q = 1.0 + z * (qS[0] + z * (qS[1] + z * (qS[2] + z * qS[3])));
            r = p / q;
            w = r * s + c;
            return (df + w) * 2.0;
        }
    }

    /**
     * Writes value as 8 big-endian bytes and reads back the first int: the sign, the exponent and
     * the top mantissa bits. Returns 0 on IOException.
     */
    private static int getHighWord(double value) {
        int hightWord = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        DataInputStream dis;
        try {
            dos.writeDouble(value);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            dis = new DataInputStream(bis);
            hightWord = dis.readInt();
            @SuppressWarnings("unused")
            int i = dis.readInt();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        try {
            dos.close();
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hightWord;
    }

    /**
     * Same round trip, keeping the second int, which holds the lower 32 mantissa bits.
     */
    private static int getLowWord(double value) {
        int lowWord = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeDouble(value);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            DataInputStream dis = new DataInputStream(bis);
            @SuppressWarnings("unused")
            int i = dis.readInt();
            lowWord = dis.readInt();
            dos.close();
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return lowWord;
    }

    // 将低32位清零
    private static double clearLowWord(double value) {
        // Writes the high word and then a zero int and reads the bytes back as a double; 0.5,
        // whose lower bits are already zero, comes back unchanged.
        int i = getHighWord(value);
        @SuppressWarnings("unused")
        int j = getLowWord(value);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeInt(i);
            dos.writeInt(0);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            DataInputStream dis = new DataInputStream(bis);
            value = dis.readDouble();
            dos.close();
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return value;
    }
}
