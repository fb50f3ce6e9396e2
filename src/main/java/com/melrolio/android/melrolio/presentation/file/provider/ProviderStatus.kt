/*
 * Five statuses: root, loading and three separate error variants.
 */
package com.melrolio.android.melrolio.presentation.file.provider

enum class ProviderStatus {
    STATE_ROOT,
    STATE_LOADING,
    STATE_ERROR_CONFLICT,
    STATE_ERROR_CREDENTIALS,
    STATE_ERROR_GENERAL
}
