/*
 * Declares one read-only integer index that implementing types must expose.
 */
package com.melrolio.android.melrolio.browse.action

interface AnswerCountable {
    val index: Int
}
