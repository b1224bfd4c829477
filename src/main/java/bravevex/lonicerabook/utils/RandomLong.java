/*
 * Produces random long values from one lazily created, shared SecureRandom. next packs eight
 * random bytes into a long, with byte 0 as the lowest-order byte. The other methods keep drawing
 * until a value meets their bound.
 */
package bravevex.lonicerabook.utils;

import java.security.SecureRandom;

/**
 * 随机long生成器
 */
public class RandomLong {
    private static SecureRandom rng;

    private static void nextBytes(byte[] buffer) {
        if (rng == null) {
            synchronized (RandomLong.class) {
                if (rng == null) {
                    rng = new SecureRandom();
                }
            }
        }
        rng.nextBytes(buffer);
    }


    public static long next() {
        byte[] buffer = new byte[8];
        nextBytes(buffer);

        long result = 0;
        for (int i = 0; i < 8; i++) {
            // Masking with 0xFF stops a negative byte from sign-extending. For example, byte -1
            // becomes 0xFF rather than all ones.
            result |= ((buffer[i] & 0x00FFL) << (i * 8));
        }

        return result;
    }

    public static long nextPositive() {
        long result = next();
        while (result <= 0) {
            result = next();
        }

        return result;
    }

    public static long next(long min) {
        long result = next();
        while (result < min) {
            result = next();
        }

        return result;
    }

}
