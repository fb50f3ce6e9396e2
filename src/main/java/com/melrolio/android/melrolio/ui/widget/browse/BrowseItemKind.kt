/*
 * Enumerates twenty-six item kinds with no properties or behaviour, so only their names and
 * declaration order tell them apart.
 */
package com.melrolio.android.melrolio.ui.widget.browse

enum class BrowseItemKind {
    /**
     * Ordinals follow declaration order from zero, so reordering changes them.
     */
    DISPLAYED_TITLE,
    DOCUMENT,
    FOLDER,
    GROUP,
    USER,
    HIDDEN_TITLE,
    LOADING,
    PLACEHOLDER,
    SEARCH_RESULT_ONE_LINE,
    SEARCH_RESULT_TWO_LINE,
    SEARCH_RESULT_WITH_DESCRIPTION,
    SEARCH_SUGGESTION,
    SEARCH_SUGGESTION_HEADER,
    SEARCH_SUBJECT,
    SELECTION_TAG,
    SELECTION_TEST,
    STORAGE_PROVIDER,
    PENDING_STORAGE_PROVIDER,
    STORAGE_PROVIDER_CONTENT,
    TEST,
    TAG,
    TAG_ADD_TITLE,
    TASK_DUE,
    TASK_NOT_DUE,
    UNSUPPORTED_TASK_LIST,
    UNSUPPORTED_TASK_ITEM
}
