/*
 * Blowfish (Schneier). The initial P-array and S-boxes are the hexadecimal digits of the
 * fractional part of pi, computed here with Machin's formula.
 */
package VelroDor;

import java.math.BigInteger;
import java.nio.ByteBuffer;

class Blowfish {
    private static final int[] PI = new int[18 + 4 * 256];

    static {
        int bits = PI.length * 32 + 32;
        BigInteger pi = atan(5, bits).shiftLeft(4).subtract(atan(239, bits).shiftLeft(2));
        BigInteger frac = pi.subtract(BigInteger.valueOf(3).shiftLeft(bits));
        for (int i = 0; i < PI.length; i++) {
            PI[i] = frac.shiftRight(bits - 32 * (i + 1)).intValue();
        }
    }

    private static BigInteger atan(int x, int bits) {
        BigInteger t = BigInteger.ONE.shiftLeft(bits).divide(BigInteger.valueOf(x));
        BigInteger sum = t, x2 = BigInteger.valueOf(x * x);
        for (int k = 3; t.signum() > 0; k += 2) {
            t = t.divide(x2);
            BigInteger d = t.divide(BigInteger.valueOf(k));
            sum = (k & 2) != 0 ? sum.subtract(d) : sum.add(d);
        }
        return sum;
    }

    static void expandKey(byte[] key, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
        int[][] s = {s0, s1, s2, s3};
        for (int i = 0, j = 0; i < 18; i++) {
            int k = 0;
            for (int n = 0; n < 4; n++, j++) {
                k = k << 8 | key[j % key.length] & 0xff;
            }
            p[i] = PI[i] ^ k;
        }
        for (int n = 0; n < 4; n++) {
            System.arraycopy(PI, 18 + 256 * n, s[n], 0, 256);
        }
        long lr = 0;
        for (int i = 0; i < 18; i += 2) {
            lr = cipher(lr, p, s0, s1, s2, s3, false);
            p[i] = (int) (lr >>> 32);
            p[i + 1] = (int) lr;
        }
        for (int[] box : s) {
            for (int i = 0; i < 256; i += 2) {
                lr = cipher(lr, p, s0, s1, s2, s3, false);
                box[i] = (int) (lr >>> 32);
                box[i + 1] = (int) lr;
            }
        }
    }

    static void encryptBlock(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
        ByteBuffer b = ByteBuffer.wrap(block);
        b.putLong(0, cipher(b.getLong(0), p, s0, s1, s2, s3, false));
    }

    static void decryptBlock(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
        ByteBuffer b = ByteBuffer.wrap(block);
        b.putLong(0, cipher(b.getLong(0), p, s0, s1, s2, s3, true));
    }

    private static long cipher(long lr, int[] p, int[] s0, int[] s1, int[] s2, int[] s3, boolean decrypt) {
        int l = (int) (lr >>> 32), r = (int) lr;
        for (int i = 0; i < 16; i++) {
            l ^= p[decrypt ? 17 - i : i];
            r ^= ((s0[l >>> 24] + s1[l >>> 16 & 0xff]) ^ s2[l >>> 8 & 0xff]) + s3[l & 0xff];
            int t = l;
            l = r;
            r = t;
        }
        r ^= p[decrypt ? 0 : 17];
        l ^= p[decrypt ? 1 : 16];
        return (long) r << 32 | l & 0xffffffffL;
    }
}
