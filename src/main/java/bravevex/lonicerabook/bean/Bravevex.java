package bravevex.lonicerabook.bean;

/**
 * The text cipher that the app's server encodes its replies with, and that the app stores the
 * passcode in. The same call encodes and decodes: each printable ASCII character ('!'..'~') is
 * turned half way round that range (ROT47); every other character stays as it is.
 */
public class Bravevex {
    public String bravevex(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= '!' && c <= '~') {
                chars[i] = (char) ('!' + (c - '!' + 47) % 94);
            }
        }
        return new String(chars);
    }
}
