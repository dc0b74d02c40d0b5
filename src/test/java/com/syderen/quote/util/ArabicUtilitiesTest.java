/*
 * Checks that reshapeSentence maps an Arabic phrase to contextual presentation forms, leaves text
 * without Arabic letters alone and passes null through.
 */
package com.syderen.quote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArabicUtilitiesTest {

    @Test
    public void arabicLettersTakeTheirContextualFormsAndOtherTextStays() {
        // seen initial, lam-alef final ligature, meem isolated; ain initial, lam, ya and kaf
        // medial, meem final
        assertEquals("\uFEB3\uFEFC\uFEE1 \uFECB\uFEE0\uFEF4\uFEDC\uFEE2",
                ArabicUtilities.reshapeSentence("سلام عليكم"));
        // Latin letters, punctuation and digits have no Arabic forms, so the text comes back
        // equal.
        assertEquals("Slow and steady, 1-2.", ArabicUtilities.reshapeSentence("Slow and steady, 1-2."));
        // Null comes back as null rather than throwing.
        assertNull(ArabicUtilities.reshapeSentence(null));
    }
}
