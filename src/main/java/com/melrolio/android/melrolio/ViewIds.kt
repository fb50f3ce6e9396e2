/*
 * Gives screens constant aliases for view ids, so code can name those views through one object
 * instead of R.id. Each entry is a const set from the R.id of the same name. The compiler
 * therefore inlines the id value at every use, and the object is never read at run time.
 */
package com.melrolio.android.melrolio

/**
 * The view ids some screens name through ViewIds rather than R.id; each is the R.id of the same name.
 */
object ViewIds {
    /**
     * A const val must be a compile-time constant, so these aliases compile only while the R.id
     * fields are final constants of this module.
     */
    const val accountAboutViewLayout = R.id.accountAboutViewLayout
    const val accountSiteMessageViewLayout = R.id.accountSiteMessageViewLayout
    const val accountViewLayout = R.id.accountViewLayout
    const val changePasswordLayout = R.id.changePasswordLayout
    const val emailEditText = R.id.emailEditText
    const val emailInputLayout = R.id.emailInputLayout
    const val endDateClearButton = R.id.endDateClearButton
    const val endDateLayout = R.id.endDateLayout
    const val endDateTextView = R.id.endDateTextView
    const val expirationTextView = R.id.expirationTextView
    /**
     * Keeps the layout's underscore spelling, because each alias must match its R.id name exactly.
     */
    const val fab_add_tag = R.id.fab_add_tag
    const val firstNameEditText = R.id.firstNameEditText
    const val firstNameInputLayout = R.id.firstNameInputLayout
    const val lastNameEditText = R.id.lastNameEditText
    const val lastNameInputLayout = R.id.lastNameInputLayout
    const val middleNameEditText = R.id.middleNameEditText
    const val passwordExpiresLayout = R.id.passwordExpiresLayout
    const val passwordExpiresSpinner = R.id.passwordExpiresSpinner
    const val startDateClearButton = R.id.startDateClearButton
    const val startDateLayout = R.id.startDateLayout
    const val startDateTextView = R.id.startDateTextView
    /**
     * The eight textSizeButton ids are plain ids; which size each button applies is decided
     * wherever their clicks are handled, not here.
     */
    const val textSizeButton100 = R.id.textSizeButton100
    const val textSizeButton125 = R.id.textSizeButton125
    const val textSizeButton150 = R.id.textSizeButton150
    const val textSizeButton200 = R.id.textSizeButton200
    const val textSizeButton400 = R.id.textSizeButton400
    const val textSizeButton75 = R.id.textSizeButton75
    const val textSizeButtonLarge = R.id.textSizeButtonLarge
    const val textSizeButtonSmall = R.id.textSizeButtonSmall
    /**
     * Renaming or removing a view id in a layout breaks compilation at its alias here, which is
     * where a stale name first shows.
     */
    const val toolbar = R.id.toolbar
    const val usernameEditText = R.id.usernameEditText
    const val usernameInputLayout = R.id.usernameInputLayout
    const val usernameParentLayout = R.id.usernameParentLayout
}
