/*
 * One shared, unseeded generator, so the sequences differ between runs.
 */
package net.brironix.app.util;

import java.util.Random;

/**
 * Random whole numbers for the game, from one shared generator.
 */
public final class RandomUtil {
    private static final Random random = new Random();

    private RandomUtil() {
    }

    /** A number from min up to but not including max. */
    public static int nextInt(int min, int max) {
        // max must exceed min: nextInt(3, 3) passes 0 to Random.nextInt, which throws
        // IllegalArgumentException.
        return min + random.nextInt(max - min);
    }
}
