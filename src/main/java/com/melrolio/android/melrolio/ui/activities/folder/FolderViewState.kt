/*
 * Lists the editing, loading, error, cancel-confirmation and folder-selection states of folder
 * editing.
 */
package com.melrolio.android.melrolio.ui.activities.folder

internal enum class FolderEditState {
    EDIT,
    LOADING,
    LOADING_ERROR,
    CREATING_ERROR,
    NAME_TAKEN_ERROR,
    NAME_MISSING_ERROR,
    SAVING_ERROR,
    CONFIRM_CANCEL,
    FOLDER_SELECTION
}
