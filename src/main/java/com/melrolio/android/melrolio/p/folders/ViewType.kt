/*
 * The row kinds, whose ordinals are used as adapter view-type integers.
 */
package com.melrolio.android.melrolio.p.folders

enum class ViewType {
    HEADER,
    FOLDER
}
