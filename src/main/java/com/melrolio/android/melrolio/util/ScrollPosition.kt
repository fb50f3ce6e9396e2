package com.melrolio.android.melrolio.util

@JvmInline
value class ScrollPosition private constructor(val position: Long){

    // The lower 32 bits of the packed position.
    val lower: Int
        get() = position.toInt()

    companion object Factory {
        // Packs two ints into one Long, the first one in the upper 32 bits.
        fun of(upper: Int, lower: Int): ScrollPosition {
            // Example: of(1, 2) packs to 0x1_0000_0002, and lower returns 2.
            return ScrollPosition((upper.toLong() shl 32) + lower)
        }
    }

}
