/*
 * Drives paged loading. Page numbers come from DataLoader load events and from startPositions, are
 * filtered against plannedRequests, and switchMap turns each into a blocking doRequest call on a
 * background executor, retried on error. A Subscriber from createSubscriber feeds results to the
 * DataKeeper and DoRequest, then tells the DataLoader loading finished. plannedRequests is shared
 * across threads and each access takes its lock; removePageFromPlannedRequest lets pages load
 * again.
 */
package com.tordanor.android.core.ui.common.pagination.engine

import android.util.Log
import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.network.OnResponseListener
import com.tordanor.android.core.network.TordanorServerException
import com.tordanor.android.core.ui.common.pagination.DataKeeper
import com.tordanor.android.core.ui.common.pagination.DataLoader
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.Subscriptions
import java.io.IOException

class PaginationEngine<T : Any>(private val appTordanor: AppTordanor,
                                private val dataLoader: DataLoader,
                                doRequest: DoRequest<out T>,
                                private val limitOnPage: Int) {

    companion object {
        var PAG = "pag"

        private var MAX_ATTEMPTS_TO_RETRY_LOADING = 3
    }

    /**
     * The cast is unchecked; it lets results be handled as T when they are passed to response and
     * to the subscriber.
     */
    private val doRequest: DoRequest<T> = doRequest as DoRequest<T>
    /**
     * Read once at construction from the companion value.
     */
    private val retryCount = MAX_ATTEMPTS_TO_RETRY_LOADING

    constructor(appTordanor: AppTordanor,
                dataLoader: DataLoader,
                doRequest: DoRequest<out T>,
                limitOnPage: Int,
                startPositionsList: List<Int>
    ) : this(appTordanor, dataLoader, doRequest, limitOnPage) {
        // Property initialisers run before secondary constructor bodies, so startPositions already
        // exists here and its empty default is replaced.
        startPositions.clear()
        startPositions.addAll(startPositionsList)
    }

    constructor(appTordanor: AppTordanor,
                dataLoader: DataLoader,
                doRequest: DoRequest<out T>,
                limitOnPage: Int,
                startPosition: Int
    ) : this(appTordanor, dataLoader, doRequest, limitOnPage) {
        startPositions.clear()
        startPositions.add(startPosition)
    }

    /**
     * Pages already requested; new emissions of these pages are dropped until
     * removePageFromPlannedRequest clears them.
     */
    val plannedRequests = hashSetOf<Int>()
    /**
     * Pages emitted as soon as the paging observable is subscribed; negative values are skipped.
     */
    val startPositions = hashSetOf<Int>()

    fun getPagingObservable(): Observable<T> {
        val startNumberOfRetryAttempt = 0

        // The unbounded buffer keeps load events from being dropped when the background side is
        // slow, and subscribing, and so registering the listener, happens on the main thread.
        val scrollObservable = getDataLoaderObservable().onBackpressureBuffer(Int.MAX_VALUE.toLong())
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter { pag -> synchronized(plannedRequests) { !plannedRequests.contains(pag) } }
                .observeOn(Schedulers.from(BackgroundExecutor.getSafeBackgroundExecutor()))

        // switchMap unsubscribes from the previous page's request when a new page arrives, so only
        // the latest page's result is delivered, while the superseded page stays in
        // plannedRequests.
        return scrollObservable.switchMap { page ->
            Log.d("keeper", " switchMap $page")

            // onNextPage marks the page as planned at once, before the deferred request runs.
            getPagingObservable(pagingListener,
                    pagingListener.onNextPage(page),
                    startNumberOfRetryAttempt,
                    page,
                    retryCount)
        }
    }

    private fun getDataLoaderObservable(): Observable<Int> {
        return Observable.create { subscriber ->
            Log.d(PAG, " create DataLoader.OnLoadListener ")
            val onLoadListener: DataLoader.OnLoadListener = object : DataLoader.OnLoadListener {
                override fun OnLoadEvent(pageNum: Int) {
                    Log.d(PAG, " OnLoadEvent before $pageNum")
                    // Events are ignored after unsubscribing, for pages already planned, and for
                    // negative page numbers.
                    if (!subscriber.isUnsubscribed && !synchronized(plannedRequests) { plannedRequests.contains(pageNum) } && pageNum >= 0) {
                        Log.d(PAG, " OnLoadEvent $pageNum")
                        subscriber.onNext(pageNum)
                    }
                }
            }
            // Each new subscription starts with an empty plannedRequests, so the start positions
            // load again.
            synchronized(plannedRequests) { plannedRequests.clear() }
            dataLoader.addOnLoadListener(onLoadListener)
            // Unsubscribing detaches the listener from the DataLoader.
            subscriber.add(Subscriptions.create {
                Log.d("keeper", " Action0 call")
                dataLoader.removeOnLoadListener(onLoadListener)
            })

            startPositions.forEach { position -> if (position >= 0) subscriber.onNext(position) }
        }
    }

    /**
     * loadFinish is called after each page and on completion, but not on error.
     */
    fun createSubscriber(adapter: DataKeeper<T>) = object : Subscriber<T>() {
        override fun onCompleted() {
            Log.d(PAG, "onCompleted ")
            dataLoader.loadFinish()
        }

        override fun onError(e: Throwable) {
            Log.e(PAG, "onError $e")
            doRequest.error(e)
        }

        override fun onNext(page: T) {
            adapter.addMediaData(page)
            doRequest.response(page)
            dataLoader.loadFinish()
        }
    }

    private val pagingListener = object : PagingListener<T> {
        override fun onNextPage(offset: Int): Observable<T> {
            synchronized(plannedRequests) {
                plannedRequests.add(offset)
                Log.d(PAG, "onNextPage offset " + offset +
                        " plannedRequests " + plannedRequests.size +
                        " plannedRequests " + plannedRequests +
                        " limitOnPage " + limitOnPage)
            }

            return Observable.defer {
                Log.d(PAG, "just normal offset $offset")
                // Inside defer, the blocking call happens on subscription, on the background
                // scheduler, and an exception it throws becomes an onError that the retry logic
                // catches.
                Observable.just(doRequest.doRequest(appTordanor, offset, limitOnPage))
            }
        }
    }

    /**
     * Frees every planned page at or above lastCompletePage; for example, planned {0, 20, 40} with
     * 20 leaves {0}, so later events for 20 and 40 pass again.
     */
    fun removePageFromPlannedRequest(lastCompletePage: Int) {
        synchronized(plannedRequests) {
            val forRemove = plannedRequests.filter { page -> page >= lastCompletePage }
            plannedRequests.removeAll(forRemove)
            Log.d("DelPag", "removePageFromPlannedRequest plannedRequests " + plannedRequests.size +
                    " plannedRequests " + plannedRequests +
                    " forRemove " + forRemove +
                    " lastCompletePage " + lastCompletePage)
        }
    }

    /**
     * Supplies the blocking page fetch and receives results and errors; pageNum is the emitted
     * page number and itemsOnPage is limitOnPage.
     */
    interface DoRequest<T> {
        @Throws(IOException::class, TordanorServerException::class)
        fun doRequest(appTordanor: AppTordanor, pageNum: Int, itemsOnPage: Int): T
        fun response(content: Any?)
        fun error(e: Throwable)
        fun getOnResponseListener(): OnResponseListener?
    }

    // On error the page is requested again until retryCount attempts are used up
    private fun getPagingObservable(listener: PagingListener<T>,
                                    observable: Observable<T>,
                                    numberOfAttemptToRetry: Int,
                                    offset: Int,
                                    retryCount: Int): Observable<T> {
        // With retryCount 3, the first try plus up to three retries run, four requests in all,
        // before the error passes on; each retry calls onNextPage again, which re-adds the offset.
        return observable.onErrorResumeNext { throwable ->
            Log.d("keeper", " onErrorResumeNext ${throwable.message}")
            if (numberOfAttemptToRetry < retryCount) {
                val attemptToRetryInc = numberOfAttemptToRetry + 1
                getPagingObservable(listener, listener.onNextPage(offset), attemptToRetryInc, offset, retryCount)
            } else {
                Observable.error(throwable)
            }
        }
    }

}
