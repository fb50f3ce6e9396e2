/*
 * Enumerates browse view states: root, search, content hub search and unsupported tasks.
 */
package com.melrolio.android.melrolio.presentation.browse

enum class ViewState() {
    STATE_VIEW_STATE_ROOT, STATE_VIEW_STATE_SEARCH,STATE_VIEW_STATE_CONTENT_HUB_SEARCH, STATE_VIEW_STATE_UNSUPPORTED_TASKS
}
