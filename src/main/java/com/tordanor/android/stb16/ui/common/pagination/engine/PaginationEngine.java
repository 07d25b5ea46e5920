/*
 * Turns load requests for list offsets into a stream of fetched pages, with retries. When
 * getPagingObservable is subscribed, it registers a listener on the DataLoader and emits every
 * non-negative start position. It then emits each offset the loader reports that is non-negative
 * and not already requested, and distinct drops any repeats. On the background executor each
 * offset is switched to a page fetched through DoRequest, retried on failure. Subscribers from
 * createSubscriber push each page into the DataKeeper, report it through DoRequest.response and
 * tell the loader the load has finished.
 */
package com.tordanor.android.stb16.ui.common.pagination.engine;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.TordanorServerException;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.ui.common.pagination.engine.BackgroundExecutor;
import com.tordanor.android.core.ui.common.pagination.engine.PagingListener;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public class PaginationEngine<T> {

    public interface DoRequest<T> {
        T doRequest(AppTordanor appTordanor, int from, int to) throws IOException, TordanorServerException;

        void response(T t);

        void error(Throwable error);

        @Nullable
        OnResponseListener getOnResponseListener();
    }

    public static final String PAG = "pag";
    private static final int MAX_ATTEMPTS_TO_RETRY_LOADING = 3;

    /**
     * Passed as the retry limit for every offset; with 3, one failing offset is fetched at most
     * four times.
     */
    private int retryCount = MAX_ATTEMPTS_TO_RETRY_LOADING;
    /**
     * Offsets already handed to onNextPage; OnLoadEvent ignores these, and each new subscription
     * starts with it empty.
     */
    private HashSet<Integer> plannedRequests = new HashSet<>();
    /**
     * Offsets emitted as soon as the stream is subscribed; it stays empty with the four-argument
     * constructor, so loading then waits for the loader.
     */
    private Set<Integer> startPositions = new HashSet<>();


    private DataLoader dataLoader;
    private DoRequest<T> doRequest;
    private PagingListener<T> pagingListener;

    //it`s needs for start paginating
    public PaginationEngine(AppTordanor appTordanor, DataLoader dataLoader, DoRequest<T> doRequest, final int limitOnPage, int startPosition) {
        this(appTordanor, dataLoader, doRequest, limitOnPage);
        // Clearing first makes the given position the only start offset.
        startPositions.clear();
        startPositions.add(startPosition);
    }

    //it`s needs for start paginating
    public PaginationEngine(AppTordanor appTordanor, DataLoader dataLoader,
                            DoRequest<T> doRequest,
                            final int limitOnPage,
                            List<Integer> startPositionsList) {
        this(appTordanor, dataLoader, doRequest, limitOnPage);
        startPositions.clear();
        for (int startPosition : startPositionsList) {
            startPositions.add(startPosition);
        }
    }

    public PaginationEngine(final AppTordanor appTordanor, DataLoader dataLoader, DoRequest<T> doRequest, final int limitOnPage) {
        this.dataLoader = dataLoader;
        this.doRequest = doRequest;
        pagingListener = new PagingListener<T>() {
            @Override
            public Observable<T> onNextPage(final int offset) {
                plannedRequests.add(offset);
                Log.d(PAG, "onNextPage offset " + offset + " plannedRequests " + plannedRequests.size() + " plannedRequests " + plannedRequests + " limitOnPage " + limitOnPage);
                try {
                    // The fetch runs right here inside onNextPage, not when the returned
                    // Observable is subscribed; since switchMap calls this on the background
                    // executor, the request happens there, and a retry calls onNextPage again to
                    // repeat it.
                    final T content = doRequest.doRequest(appTordanor, offset, limitOnPage);
                    return Observable.defer(new Func0<Observable<T>>() {
                        @Override
                        public Observable<T> call() {
                            Log.d(PAG, "just normal offset " + offset);
                            return Observable.just(content);
                        }
                    });
                } catch (TordanorServerException | IOException e) {
                    // Only these two checked exceptions become an error Observable for the retry
                    // logic; the offset stays in plannedRequests either way.
                    return Observable.error(e);
                }
            }
        };
    }

    /**
     * onNext calls loadFinish after each page and onCompleted calls it too, while onError only
     * passes the failure to DoRequest.error.
     */
    public Subscriber<T> createSubscriber(final DataKeeper<T> adapter) {
        return new Subscriber<T>() {
            @Override
            public void onCompleted() {
                Log.d(PAG, "onCompleted ");
                dataLoader.loadFinish();
            }

            @Override
            public void onError(Throwable e) {
                Log.e(PAG, "onError " + e);
                doRequest.error(e);
            }

            @Override
            public void onNext(T page) {
                adapter.addMediaData(page);
                doRequest.response(page);
                dataLoader.loadFinish();
            }
        };
    }

    public Observable<T> getPagingObservable() {
        // subscribeOn runs the loader registration and start emissions on the main thread; the
        // unbounded buffer keeps fast load events from being dropped before observeOn moves them
        // to the background executor.
        Observable<Integer> scrollObservable =
                getDataLoaderObservable()
                        .onBackpressureBuffer(Integer.MAX_VALUE)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .distinct()
                        .observeOn(Schedulers.from(BackgroundExecutor.getSafeBackgroundExecutor()));
        // Each offset gets its own inner stream, built from a first fetch by onNextPage with the
        // attempt counter at 0.
        return scrollObservable.switchMap(new Func1<Integer, Observable<? extends T>>() {
            @Override
            public Observable<? extends T> call(final Integer offset) {
                Log.d("keeper", " switchMap " + offset);
                return getPagingObservable(
                        pagingListener,
                        pagingListener.onNextPage(offset),
                        0,
                        offset,
                        retryCount);
            }
        });
    }

    private Observable<Integer> getDataLoaderObservable() {

        Observable.OnSubscribe<Integer> onSubscribe = new Observable.OnSubscribe<Integer>() {
            // This method will be called when somebody needs data to be loaded
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                Log.d(PAG, " create DataLoader.OnLoadListener ");

                final DataLoader.OnLoadListener onLoadListener = new DataLoader.OnLoadListener() {
                    @Override
                    public void OnLoadEvent(int offset) {
                        // An offset is passed on only while the subscriber is still subscribed,
                        // was not already requested and is not negative; for example, with 20
                        // already in plannedRequests, a second OnLoadEvent(20) is dropped.
                        boolean check = !subscriber.isUnsubscribed();
                        if (check) {
                            check = check && !plannedRequests.contains(offset);
                            if (check) {
                                check = check && offset >= 0;
                            }
                        }

                        if (check) {
                            Log.d(PAG, " OnLoadEvent " + offset);
                            subscriber.onNext(offset);
                        }
                    }
                };
                // Resetting here lets a fresh subscription request offsets that an earlier one
                // already fetched.
                plannedRequests.clear();
                dataLoader.addOnLoadListener(onLoadListener);

                Action0 action0 = new Action0() {
                    @Override
                    public void call() {
                        Log.d("keeper", " Action0 call");
                        dataLoader.removeOnLoadListener(onLoadListener);
                    }
                };
                // Unsubscribing removes the listener from the DataLoader, so load events stop
                // reaching a finished stream.
                subscriber.add(Subscriptions.create(action0));

                // Start data loading
                for (int startPosition : startPositions) {
                    // Negative start positions are skipped, matching the check in OnLoadEvent.
                    if (startPosition >= 0) {
                        subscriber.onNext(startPosition);
                    }
                }
            }
        };

        return Observable.create(onSubscribe);
    }

    private Observable<T> getPagingObservable(
            final PagingListener<T> keeper,
            Observable<T> pagingRequestObservable,
            final int numberOfAttemptToRetry,
            final int offset,
            final int retryCount) {

        return pagingRequestObservable.onErrorResumeNext(new Func1<Throwable, Observable<? extends T>>() {
            @Override
            public Observable<? extends T> call(Throwable throwable) {
                Log.d("keeper", " onErrorResumeNext " + throwable.getMessage());
                // numberOfAttemptToRetry counts retries made: it starts at 0, so with retryCount 3
                // the failures at 0, 1 and 2 each trigger another onNextPage call, and the failure
                // at 3 is passed on as the error.
                if (numberOfAttemptToRetry < retryCount) {
                    return getPagingObservable(keeper, keeper.onNextPage(offset), numberOfAttemptToRetry + 1, offset, retryCount);
                }
                return Observable.error(throwable);
            }
        });
    }

}
