/*
 * Shapes a string through one shared ICU ArabicShaping instance and gives the input back unchanged
 * when shaping throws.
 */
package com.syderen.quote.util;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Turns Arabic letters into their contextual presentation forms, lam-alef ligatures included, and
 * leaves other characters and the logical order as they are.
 */
public class ArabicUtilities {
    /**
     * LENGTH_GROW_SHRINK lets the result's length differ from the input's, since a lam-alef pair
     * becomes a single ligature character.
     */
    private static final ArabicShaping SHAPER = new ArabicShaping(ArabicShaping.LETTERS_SHAPE
            | ArabicShaping.TEXT_DIRECTION_LOGICAL | ArabicShaping.LENGTH_GROW_SHRINK);

    /**
     * Gives null back for null.
     */
    public static String reshapeSentence(String sentence) {
        if (sentence == null) {
            return null;
        }
        try {
            return SHAPER.shape(sentence);
        } catch (ArabicShapingException e) {
            return sentence;
        }
    }
}
