/*
 * Lists the preset text sizes as percentages, from 75 to 400.
 */
package com.melrolio.android.melrolio.ui.widget.document

enum class TextSize(val percent: Int) {
    SeventyFive(75),
    OneHundred(100),
    OneHundredTwentyFive(125),
    OneHundredFifty(150),
    TwoHundred(200),
    FourHundred(400),
}
