package com.bravovo.primaiptvpro;

/**
 * Stand-in: the app unwraps its hidden strings (bosofa, toni, ramos) through these two methods.
 * No decoder is written here: each method hands its string on unchanged, and the strings
 * themselves hold placeholders, not the hidden values.
 */
public class TextTransform {

    /**
     * Both methods return their argument unchanged.
     */
    public static String prepare(String text) {
        return text;
    }

    public static String transform(String text) {
        return text;
    }
}
