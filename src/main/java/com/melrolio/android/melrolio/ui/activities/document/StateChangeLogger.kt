/*
 * A file-private RxJava Consumer that writes each ScreenState of DocumentRevisionActivity to the
 * debug log through Arbor.
 */
package com.melrolio.android.melrolio.ui.activities.document

import io.reactivex.functions.Consumer

private object StateChangeLogger: Consumer<DocumentRevisionActivity.ScreenState> {

    override fun accept(state: DocumentRevisionActivity.ScreenState) {
        com.toxicbakery.logging.Arbor.d("State changed to $state")
    }
}
