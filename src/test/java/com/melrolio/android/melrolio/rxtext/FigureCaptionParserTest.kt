/*
 * Checks that distinct asset ids are numbered once, in order of first appearance, and that every
 * marker becomes its figure label.
 */
package com.melrolio.android.melrolio.rxtext

import com.melrolio.android.melrolio.rxtext.util.FigureCaptionParser
import org.junit.Assert.assertEquals
import org.junit.Test

class FigureCaptionParserTest {

    @Test
    fun numbersEachDistinctAssetOnceInOrder() {
        val parser = FigureCaptionParser(
            "See <!-- [asset-id='12'] --> and <!-- [asset-id='7'] -->, again <!-- [asset-id='12'] -->."
        )

        assertEquals(listOf("12", "7"), parser.assetIds)
        // Each marker is replaced by " [Figure n] " with its spaces, so the surrounding spaces
        // double.
        assertEquals("See  [Figure 1]  and  [Figure 2] , again  [Figure 1] .", parser.text)
    }
}
