/*
 * Generates pseudo-random numbers from two multiply-with-carry sequences kept in static fields, so
 * every instance shares one stream. Constructing an instance reseeds that stream for all
 * instances. nextRaw mixes both sequences into a value below 2^32, nextDouble maps it into (0,1),
 * and nextInt scales that to a range.
 */
package app.helpers;

public class MultiplyWithCarryRandom {

    public static long state1 = 45656L;
    public static long state2 = 62568L;
    private static long modulus = 4294967296L;

    public MultiplyWithCarryRandom(long seed1, long seed2) {
        MultiplyWithCarryRandom.state1 = seed1;
        MultiplyWithCarryRandom.state2 = seed2;
    }

    private long nextRaw() {
        // Multiplies the low 16 bits by 36969 and adds the high part as carry, then subtracts 2^32
        // once if the result reaches it.
        state1 = ((state1 & 0xFFFF) * 36969L) + (state1 >>> 16);
        if (state1 >= MultiplyWithCarryRandom.modulus) {
            state1 -= MultiplyWithCarryRandom.modulus;
        }
        state2 = ((state2 & 0xFFFF) * 18000L) + (state2 >>> 16);
        if (state2 >= MultiplyWithCarryRandom.modulus) {
            state2 -= MultiplyWithCarryRandom.modulus;
        }
        // For values below 2^32, this moves state1's low 16 bits into the high half. For example,
        // 0x00012345 becomes 0x23450000.
        long num = bitsFrom(state1, 16);
        num += state2;
        if (num >= MultiplyWithCarryRandom.modulus) {
            num -= MultiplyWithCarryRandom.modulus;
        }
        return num;
    }

    /**
     * Prepends or appends `with` once per missing character. For example, pad("101", "0", 5, true)
     * gives "00101", and a longer `with` overshoots maxLength.
     */
    public static String pad(String str, String with, int maxLength, boolean front) {
        int size = maxLength - str.length();
        if (size <= 0) {
            return str;
        }
        for (int i = 0; i < size; i++) {
            if (front) {
                str = with + str;
            } else {
                str = str + with;
            }
        }
        return str;
    }

    private static long bitsFrom(long value, int i) {
        String num = Long.toBinaryString(value);
        String padded32 = pad(num, "0", 32, true);
        String chunk = padded32.substring(i);
        String padded = pad(chunk, "0", 32, false);
        return Long.valueOf(padded, 2);
    }

    public int nextInt(int lower, int upper) {
        // The result lies in [lower, upper). For example, with 3, 5 and a double of 0.7: 2 × 0.7 =
        // 1.4, floored to 1, plus 3 gives 4.
        return (int) Math.floor((upper - lower) * this.nextDouble()) + lower;
    }

    public double nextDouble() {
        // Adding 1 to the raw value and 2 to the divisor keeps the result strictly between 0 and
        // 1. A raw value of 0 gives about 2.3e-10.
        return (nextRaw() + 1) / (Math.pow(2.0, 32.0) + 2);
    }
}
