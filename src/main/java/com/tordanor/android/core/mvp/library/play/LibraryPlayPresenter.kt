/*
 * Presenter for library playback that also acts as the interactor's load listener. It adds
 * lifecycle teardown and a way to record a track in the popular database.
 */
package com.tordanor.android.core.mvp.library.play

import com.tordanor.android.core.data.Track
import com.tordanor.android.core.data.recordsfilters.FilterRequest

interface LibraryPlayPresenter : LibraryPlayIteractor.OnLoadFinished {
    fun startPagination()
    fun setParam(requestBody: FilterRequest)
    fun onDestroy()
    fun updatePopularDb(track: Track)
}
