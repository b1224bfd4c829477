package bravevex.lonicerabook.utils;

/**
 * Ids of new rows: random positive longs, since ids of 0 or less mean "none".
 */
public class LongIdGenerator {

    public static long next() {
        return RandomLong.nextPositive();
    }
}
