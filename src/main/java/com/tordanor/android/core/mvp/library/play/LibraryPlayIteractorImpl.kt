/*
 * Pages library records for the player through a PaginationEngine. FilterRequest parameters are
 * stored on a LibraryDoRequestAbs instance that the engine is given. The engine's observable is
 * observed on the Android main thread and feeds a subscriber built from the shared dataKeeper.
 * Failures unsubscribe first and then go to onLoadListener. Only one paging subscription is kept
 * at a time.
 */
package com.tordanor.android.core.mvp.library.play

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.mvp.library.LibraryDoRequestAbs
import com.tordanor.android.core.network.OnResponseListener
import com.tordanor.android.core.network.TordanorServerException
import com.tordanor.android.core.ui.common.pagination.DataKeeper
import com.tordanor.android.core.ui.common.pagination.engine.PaginationEngine
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingSwitcherLogic
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * numberOfElements and pageNum are fixed at construction, so every startPagination call requests
 * the same window of pages.
 */
class LibraryPlayIteractorImpl(val onLoadListener: LibraryPlayIteractor.OnLoadFinished,
                               val videoPagingSwitcherLogic: VideoPagingSwitcherLogic<LibraryRecord, BaseResponseData<Content<LibraryRecord>>>,
                               val dataKeeper: DataKeeper<BaseResponseData<Content<LibraryRecord>>>,
                               val numberOfElements : Int ,
                               val pageNum : Int     ) : LibraryPlayIteractor {

    /**
     * Holds the active paging stream. After unsubscribing it still points to the finished
     * Subscription, which is why unSubscribe checks isUnsubscribed.
     */
    private var pagingSubscription: Subscription? = null

    private val doRequest = object : LibraryDoRequestAbs() {
        override fun getOnResponseListener(): OnResponseListener? {
            return onLoadListener
        }

        // Paging is stopped before the listener is told, so no further pages arrive after a
        // failure has been reported.
        override fun error(e: Throwable) {
            unSubscribe()
            // A TordanorServerException carries a server error response, which is passed on as an
            // unsuccessful result. Any other throwable is reported as an error.
            if (e is TordanorServerException) {
                onLoadListener.onUnsuccessful(e.errorResponse)
            } else {
                onLoadListener.onError(e)
            }
        }

        // Left empty, so this path fires no callback on onLoadListener.
        override fun response(content: Any?) {
        }
    }

    override fun setParams(requestBody: FilterRequest) {
        doRequest.setParams(requestBody)
    }

    override fun startPagination(appTordanor: AppTordanor) {
        // Cancels any earlier stream, so calling this twice does not leave two subscriptions
        // writing into dataKeeper.
        unSubscribe()
        // preload the current page together with its neighbours
        var paginationEngine = PaginationEngine<BaseResponseData<Content<LibraryRecord>>>(appTordanor,
                videoPagingSwitcherLogic, doRequest, numberOfElements, arrayListOf(pageNum - 1, pageNum, pageNum + 1))
        // With pageNum = 5, the engine above was given pages 4, 5 and 6. With pageNum = 0, the
        // list starts at -1.
        val subscriber = paginationEngine.createSubscriber(dataKeeper)

        pagingSubscription = paginationEngine.getPagingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    }


    override fun unSubscribe() {
        // Skips the call when there is no subscription yet or it has already been cancelled.
        if (pagingSubscription != null && pagingSubscription?.isUnsubscribed == false) {
            pagingSubscription?.unsubscribe()
        }
    }

}
