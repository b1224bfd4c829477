package bravevex.lonicerabook.utils;

import java.util.UUID;

/**
 * Unique tokens for ids and file names: a random UUID without dashes.
 */
public class MUUID {

    public static String next() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
