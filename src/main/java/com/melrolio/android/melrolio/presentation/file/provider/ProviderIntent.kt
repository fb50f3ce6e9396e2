/*
 * Immutable pair of two string ids, compared by data-class value equality.
 */
package com.melrolio.android.melrolio.presentation.file.provider

data class ProviderIntent (val providerId: String, val providerFileId : String)
