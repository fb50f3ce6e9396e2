package com.melrolio.android.melrolio.encryption

/**
 * Three support states, one being supported but without a due date.
 */
enum class ObjectSupport {
    SUPPORTED,
    UNSUPPORTED,
    SUPPORTED_NO_DUE_DATE
}
