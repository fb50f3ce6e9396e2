/*
 * Lists the three states a bottom sheet can take.
 */
package com.melrolio.android.melrolio.presentation.browse.bottomsheet

enum class BottomSheetState {
	Hidden, Peeking, Expanded
}
