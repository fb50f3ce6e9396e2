package com.melrolio.android.melrolio.ui.activities.login

import com.melrolio.android.melrolio.rxtext.TextChangeEvent
import io.reactivex.functions.Predicate

/**
 * Tests only the first (previous) text of the pair, so the transition from an empty key to typed
 * text is skipped.
 */
internal object NonEmptyTextPredicate :
    Predicate<Pair<TextChangeEvent.AfterTextChanged, TextChangeEvent.AfterTextChanged>> {
  override fun test(
      pair: Pair<TextChangeEvent.AfterTextChanged, TextChangeEvent.AfterTextChanged>) =
      pair.first.text.isNotEmpty()
}
