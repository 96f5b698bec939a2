/*
 * Computes modular powers by recursive squaring and turns a long into eight positive byte values.
 * The constructor fixes modulus, generator and a random offset, while secret is not set here and
 * keeps its default of 0.
 */
package chat;

/**
 * Holds the modulus and generator used with modPow; randomOffset is fixed at construction in the
 * range 0 to 126.
 */
public final class ModPowHasher {
    public long modulus;
    public long generator;
    public long secret;
    public int randomOffset;

    public ModPowHasher() {
        this.modulus = 180799207L;
        this.generator = 10787047L;
        this.randomOffset = (int) (127.0D * Math.random());
    }

    /**
     * Squares the base and halves the exponent on each call, multiplying in base once for odd
     * exponents: modPow(3, 5, 7) recurses through bases 2 and 4 and returns 5, which is 243 mod 7.
     * The products of values below mod must fit in a long.
     */
    public final long modPow(long base, long exp, long mod) {
        if (exp == 0L) {
            return 1L;
        } else {
            long halfPower = modPow(base * base % mod, exp / 2L, mod);
            if (exp % 2L != 0L) {
                return halfPower * base % mod;
            } else {
                return halfPower;
            }
        }
    }

    // Little-endian bytes; zero bytes take their mirrored byte, negatives are made positive.
    public static byte[] toBytes(long value) {
        byte[] data;
        (data = new byte[8])[0] = (byte)(int)(value & 255L);
        value >>= 8;
        data[1] = (byte)(int)(value & 255L);
        value >>= 8;
        data[2] = (byte)(int)(value & 255L);
        value >>= 8;
        data[3] = (byte)(int)(value & 255L);
        value >>= 8;
        data[4] = (byte)(int)(value & 255L);
        value >>= 8;
        data[5] = (byte)(int)(value & 255L);
        value >>= 8;
        data[6] = (byte)(int)(value & 255L);
        value >>= 8;
        data[7] = (byte)(int)(value & 255L);

        // A zero byte takes its mirror once, and stays 0 if the mirror is zero too; -128 becomes
        // 127 because its negation does not fit in a byte.
        for(int i = 0; i < 8; ++i) {
            if (data[i] == 0) {
                data[i] = data[7 - i];
            }

            if (data[i] == -128) {
                data[i] = 127;
            } else if (data[i] < 0) {
                data[i] = (byte)(-data[i]);
            }
        }

        return data;
    }
}
