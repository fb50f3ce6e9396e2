/*
 * Sealed hierarchy with one case carrying a title, so an exhaustive when needs one branch.
 */
package com.melrolio.android.melrolio.presentation.file.provider

sealed  class ProviderTitle {
    data class SetTitle(val title : String) : ProviderTitle()
}
