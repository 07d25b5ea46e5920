/*
 * Connects a LibraryPlayView to LibraryPlayIteractorImpl and a TrackRepositoryImpl. The presenter
 * registers itself as the interactor's listener, so load failures and announcements come back here
 * and are forwarded to the view while one is attached. Call setParam before startPagination so the
 * request carries the filter.
 */
package com.tordanor.android.core.mvp.library.play

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.Track
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.db.locale.TrackRepositoryImpl
import com.tordanor.android.core.ui.common.pagination.DataKeeper
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingSwitcherLogic
import retrofit2.Response

class LibraryPlayPresenterImpl(private var app: AppTordanor,
                               private var libraryView: LibraryPlayView? = null,
                               videoPagingSwitcherLogic: VideoPagingSwitcherLogic<LibraryRecord, BaseResponseData<Content<LibraryRecord>>>,
                               var dataKeeper: DataKeeper<BaseResponseData<Content<LibraryRecord>>>,
                               var numberOfElements : Int,
                               var  pageNum  : Int) : LibraryPlayPresenter {

    /**
     * The interactor copies numberOfElements and pageNum here. Later changes to the presenter's
     * var fields do not affect it.
     */
    private var libraryPlayIteractor = LibraryPlayIteractorImpl(this,videoPagingSwitcherLogic,dataKeeper,numberOfElements,pageNum)
    private var trackIteractor = TrackRepositoryImpl(app)

    override fun setParam(requestBody: FilterRequest) {
        libraryPlayIteractor.setParams(requestBody)
    }

    override fun startPagination() {
        libraryPlayIteractor.startPagination(app)
    }

    override fun onDestroy() {
        libraryPlayIteractor.unSubscribe()
        // After this, every forwarding callback is a no-op, because each one uses a null-safe call
        // on libraryView.
        libraryView = null
    }

    override fun onError(throwable: Throwable?) {
        libraryView?.onError(throwable)
    }

    override fun onUnsuccessful(response: Response<*>) {
        libraryView?.onUnsuccessful(response)
    }

    /**
     * An announcement event from the response listener is turned into a getAnnouncement call on
     * the view.
     */
    override fun onAnnouncement() {
        libraryView?.getAnnouncement()
    }

    /**
     * Passes the track to the repository's insertPopularLang, separately from the paging flow.
     */
    override fun updatePopularDb(track: Track) {
        trackIteractor.insertPopularLang(track)
    }
}
