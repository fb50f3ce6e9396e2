/*
 * Passes a pair of consecutive site-key text events only when the earlier event's text is
 * non-empty. The later event's text is not checked.
 */
package com.melrolio.android.melrolio.ui.activities.login

import com.melrolio.android.melrolio.rxtext.TextChanged
import io.reactivex.functions.Predicate

internal object NonEmptyTextPredicate :
    Predicate<Pair<TextChanged.After, TextChanged.After>> {
  override fun test(
      pair: Pair<TextChanged.After, TextChanged.After>) =
      pair.first.text.isNotEmpty()
}
