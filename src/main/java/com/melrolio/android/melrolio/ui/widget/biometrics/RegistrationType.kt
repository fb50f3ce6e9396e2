/*
 * Biometric uses the layout can describe: Auth, Sign, or both.
 */
package com.melrolio.android.melrolio.ui.widget.biometrics

enum class RegistrationType {
    Auth, AuthAndSign, Sign
}
