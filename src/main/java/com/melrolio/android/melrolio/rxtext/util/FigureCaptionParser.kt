package com.melrolio.android.melrolio.rxtext.util

/**
 * Replaces the asset-id comments of the input with numbered figure labels and collects
 * the asset ids in the same order.
 */
class FigureCaptionParser(input: String) {

    /**
     * Returns the first segment, the text, and second segment, the asset ID's
     */
    private val figureCaptions: Pair<String, List<String>>

    val assetIds: List<String>
        get() = figureCaptions.second

    val text: String
        get() = figureCaptions.first

    init {
        val captionMatches = Regex("""\<!-- \[asset-id='([0-9]+)'] --\>""")
            .findAll(input)

        // The set drops repeated comments, so each distinct asset id gets one figure number and
        // one list entry.
        figureCaptions = captionMatches
            .map { matchResult -> matchResult.groupValues }
            .toSet()
            .let { set ->
                insertFigureLabels(input, set) to firstAssetIds(set)
            }
    }

    /**
     * Every copy of a comment gets the same label; the first distinct comment becomes " [Figure 1]
     * ".
     */
    private fun insertFigureLabels(s: String, set: Set<List<String>>): String {
        var string = s
        set.forEachIndexed { idx: Int, list: List<String> ->
            string = string.replace(
                oldValue = list.first(),
                newValue = " [Figure ${idx + 1}] "
            )
        }

        return string
    }

    /**
     * The last group value is the captured digits, so ids line up with the figure numbers.
     */
    private fun firstAssetIds(set: Set<List<String>>): List<String> =
        set.map { list -> list.last() }
}
