/*
 * Contract for loading library pages for playback. Callers set the filter parameters, start
 * pagination with the app instance, and unsubscribe when finished.
 */
package com.tordanor.android.core.mvp.library.play

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.network.OnResponseListener
import retrofit2.Response

interface LibraryPlayIteractor {

    fun startPagination(appTordanor: AppTordanor)
    fun setParams(requestBody: FilterRequest)
    fun unSubscribe()

    /**
     * Receives the two failure outcomes: a server response that was not successful, or a throwable
     * raised while loading.
     */
    interface OnLoadFinished : OnResponseListener {
        fun onUnsuccessful(response: Response<*>)
        fun onError(throwable: Throwable?)
    }
}
