/*
 * States sent over the ValidationState event bus that userParentPresenterModule binds.
 */
package com.melrolio.android.melrolio.presenter.user

enum class ValidationState {
    VALIDATING,
    IS_VALID,
    IS_INVALID,
    EMAIL_INVALID;
}
