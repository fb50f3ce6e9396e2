/*
 * Nine named states, visible only within the module, with no data or behavior attached.
 */
package com.melrolio.android.melrolio.ui.activities.document

internal enum class DocumentEditState {
    INIT,
    FETCH,
    EDIT,
    CONFIRM_CANCEL,
    CONFIRM_ARCHIVE,
    TAGS,
    FOLDER,
    PROGRESS,
    ERROR_FAILED_TO_LOAD
}
