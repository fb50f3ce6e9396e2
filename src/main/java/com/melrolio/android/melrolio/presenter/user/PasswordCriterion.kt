/*
 * Models password rules as a sealed set of checks. Each check wraps one password and decides
 * validity either from its length or from a regex compiled once in the companion object.
 */
package com.melrolio.android.melrolio.presenter.user

sealed class PasswordCriterion {
    abstract fun isValid(): Boolean

    data class PasswordLength(val password: String) : PasswordCriterion() {
        override fun isValid(): Boolean {
            // The comparison is strict, so nine or more characters pass and an eight-character
            // password such as "abcdefgh" fails.
            return password.length > 8
        }
    }

    data class AtLeastOneNumber(val password: String) : PasswordCriterion() {
        override fun isValid(): Boolean = numberRegex.containsMatchIn(password)
    }

    data class AtLeastOneSymbol(val password: String) : PasswordCriterion() {
        override fun isValid(): Boolean = symbolRegex.containsMatchIn(password)
    }

    data class UpperAndLowerCase(val password: String) : PasswordCriterion() {
        override fun isValid(): Boolean = upperAndLowerRegex.containsMatchIn(password)
    }

    companion object {
        private val numberRegex = Regex("[0-9]")
        /**
         * Any character other than an ASCII letter or digit counts as a symbol, including spaces
         * and accented letters.
         */
        private val symbolRegex = Regex("[^A-Za-z0-9]")
        // Lookaheads: at least one lowercase and one uppercase letter
        private val upperAndLowerRegex = Regex("(?=.*[a-z])(?=.*[A-Z])")
    }
}
