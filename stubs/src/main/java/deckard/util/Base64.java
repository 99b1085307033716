// Stands in for the host platform's Base64 codec.
package deckard.util;

/**
 * Decodes standard and URL-safe Base64, with or without padding, ignoring whitespace.
 */
public class Base64 {

    public static final int DEFAULT = 0;

    public Base64() {
    }

    /**
     * @throws IllegalArgumentException when the text is not Base64
     */
    public byte[] decode(String input, int flags) {
        String text = input.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        return java.util.Base64.getDecoder().decode(text);
    }
}
