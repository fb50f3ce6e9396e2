/*
 * Retrofit declarations that list the current user's tasks, either filtered by completion or
 * limited to one document.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.models.response.ResponseListWrapper

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface TaskAPI {

    /**
     * completed is a String, not a Boolean, so whatever text the caller passes is sent URL-encoded
     * as the completed value.
     */
    @GET("v1/users/me/tasks")
    fun getTasksObservable(
            @Query("completed") completed: String
    ): Single<Response<ResponseListWrapper<Task>>>

    @GET("v1/users/me/tasks/documents/{documentId}")
    fun getTasksForDocument(
            @Path("documentId") documentId: String
    ): Single<Response<ResponseListWrapper<Task>>>

}
