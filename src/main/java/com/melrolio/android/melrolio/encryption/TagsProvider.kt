package com.melrolio.android.melrolio.encryption

import io.reactivex.Single

/**
 * Declares a single asynchronous lookup of due tasks as TasksDue.
 */
interface TagsProvider {
    fun getDueTasks(): Single<TasksDue>
}
