/*
 * A Kodein TypeReference subclass that captures DocumentRevisionPresenter as a generic type; the
 * file-level suppressions allow extending that class from here.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.melrolio.android.melrolio.ui.activities.document

import com.melrolio.android.melrolio.document.presenter.DocumentRevisionPresenter
import org.kodein.type.TypeReference

class PresenterTypeToken : TypeReference<DocumentRevisionPresenter>()
