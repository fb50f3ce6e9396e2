/*
 * Header names for requests: the standard Authorization header and the custom X-Is-Refresh header.
 */
package com.melrolio.android.melrolio.api

const val AUTHORIZATION = "Authorization"
const val AUTH_REFRESH_HEADER = "X-Is-Refresh"
