/*
 * Serialises database-changing work through one queue that a background executor drains, while
 * results are delivered on the Android main thread. Callers enqueue a DBQueueItem through
 * putRequestForChangeDB and get back a replaying observable. The background subscription runs each
 * item's query in order, and the main-thread observer runs the item's broadcast and pushes the
 * item into its subject. After every drain the observer closes the shared static read and write
 * connections and subscribes again, so draining repeats for the life of the singleton.
 * currentDBQueueItem marks the item in progress and lets runWriteInMainThread close the write
 * connection only when the queue is idle.
 */
package com.tordanor.android.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.ui.common.pagination.engine.BackgroundExecutor;

import java.util.concurrent.LinkedBlockingDeque;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class DBPendingRequestEngine {
    /**
     * Pending requests in arrival order; producers put at the tail and the background loop polls
     * from the head.
     */
    private LinkedBlockingDeque<DBQueueItem<?>> linkedBlockingDeque;

    /**
     * Shared by every helper that calls getWriteConnection; it is opened lazily there and closed
     * when a drain completes or when runWriteInMainThread finds the queue idle.
     */
    private static SQLiteDatabase writeConnection;
    private static SQLiteDatabase readConnection;

    private static DBPendingRequestEngine dbEngine = new DBPendingRequestEngine();

    /**
     * Written by the background loop and read from the main thread and the error handler, hence
     * volatile; null means no item is in progress.
     */
    @Nullable
    private volatile DBQueueItem<?> currentDBQueueItem;

    private Observable.OnSubscribe<DBQueueItem<?>> onBackgroundSubscribe = new Observable.OnSubscribe<DBQueueItem<?>>() {
        @Override
        public void call(Subscriber<? super DBQueueItem<?>> subscriber) {
            // poll does not block, so an empty queue ends the loop at once and the subscription
            // completes.
            currentDBQueueItem = linkedBlockingDeque.poll();
            while (currentDBQueueItem != null) {
                Log.d("DBPendingRequestEngine", "RX onBackgroundSubscribe   Deque.size" + linkedBlockingDeque.size() + " " + currentDBQueueItem.requestIdentification);
                // Runs the query on the background executor. If it throws, the error leaves this
                // loop and onErrorReturn in getExecutedObservable turns it into the current item
                // carrying backgroundThrowable, which leaves later items queued for the next pass.
                currentDBQueueItem.runBackgroundRunnable();

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(currentDBQueueItem);
                }
                currentDBQueueItem = linkedBlockingDeque.poll();
            }
            if (!subscriber.isUnsubscribed()) {
                subscriber.onCompleted();
            }
        }
    };
    private Observable<DBQueueItem<?>> observable;

    /**
     * Private so that getInstance hands out the single static instance; the first subscription
     * starts here, during class initialisation.
     */
    private DBPendingRequestEngine() {
        linkedBlockingDeque = new LinkedBlockingDeque<>();

        Observer<DBQueueItem<?>> observer = new Observer<DBQueueItem<?>>() {
            @Override
            public void onCompleted() {

                // Connections are closed only after a drain finishes, so the next user reopens
                // them through getWriteConnection or getReadConnection.
                if (writeConnection != null && writeConnection.isOpen()) {
                    writeConnection.close();
                    Log.d("RX", "Close write connection");
                }
                if (readConnection != null && readConnection.isOpen()) {
                    readConnection.close();
                    Log.d("RX", "Close read connection");
                }
                // Resubscribing restarts the background drain, which is what keeps the queue being
                // consumed after each completion.
                getExecutedObservable().subscribe(this);
            }

            @Override
            public void onError(Throwable e) {
                Log.d("DBPendingRequestEngine", "RX onError + " + e);
                Throwable newThrowable = new Throwable("DBPendingRequestEngine onError - this is impossible", e);
                newThrowable.printStackTrace();
                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(newThrowable);
                // onErrorReturn normally replaces errors before they reach here; if one does
                // arrive, it is reported and the drain restarts just as in onCompleted.
                getExecutedObservable().subscribe(this);
            }

            @Override
            public void onNext(DBQueueItem<?> o) {
                Log.d("DBPendingRequestEngine", "RX onNext + " + linkedBlockingDeque.size() + " " + o.requestIdentification);
                final DBQueueItem dbQueueItem = o;

                // The broadcast runs on the main thread inside its own observable, so a failure in
                // it is caught by onErrorReturn below and stored on the item instead of breaking
                // the outer subscription.
                Observable.OnSubscribe<DBQueueItem> onSubscribe = new Observable.OnSubscribe<DBQueueItem>() {
                    @Override
                    public void call(Subscriber<? super DBQueueItem> subscriber) {
                        runBroadcast(dbQueueItem);
                        subscriber.onNext(dbQueueItem);
                        subscriber.onCompleted();
                    }
                };
                // Either way the subject receives exactly one item followed by completion, which
                // ends the caller's observable.
                Observable.create(onSubscribe)
                        .onErrorReturn(new Func1<Throwable, DBQueueItem<?>>() {
                            @Override
                            public DBQueueItem<?> call(Throwable throwable) {
                                Throwable newThrowable = new Throwable(dbQueueItem.requestIdentification, throwable);
                                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(newThrowable);
                                newThrowable.printStackTrace();
                                dbQueueItem.broadcastSendThrowable = throwable;
                                return dbQueueItem;
                            }
                        })
                        .subscribe((Observer<DBQueueItem>) dbQueueItem.subject);
            }
        };
        getExecutedObservable().subscribe(observer);
    }

    private Observable<DBQueueItem<?>> getExecutedObservable() {
        // Clears the in-progress marker before each new subscription so runWriteInMainThread sees
        // the queue as idle between drains.
        currentDBQueueItem = null;
        if (observable == null) {
            // Built once and reused; each subscribe call starts a fresh run of
            // onBackgroundSubscribe on the background executor.
            observable = Observable.create(onBackgroundSubscribe)
                    .subscribeOn(Schedulers.from(BackgroundExecutor.getSafeBackgroundExecutor()))
                    .onErrorReturn(new Func1<Throwable, DBQueueItem<?>>() {
                        @Override
                        public DBQueueItem<?> call(Throwable throwable) {
                            // Relies on currentDBQueueItem still pointing at the item whose query
                            // threw.
                            Throwable newThrowable = new Throwable(currentDBQueueItem.requestIdentification, throwable);
                            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(newThrowable);
                            newThrowable.printStackTrace();
                            currentDBQueueItem.backgroundThrowable = throwable;
                            return currentDBQueueItem;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observable;
    }

    public <T> Observable<DBQueueItem<T>> putRequestForChangeDB(@Nullable BroadcastSendRunnable broadcastSendRunnable, Invoke<T> backgroundDataChangingRunnable) {
        return putRequestForChangeDB(broadcastSendRunnable, backgroundDataChangingRunnable, null);
    }

    /**
     * A ReplaySubject is used so a caller that subscribes after the result was emitted still
     * receives the item and the completion. A null requestIdentification is stored as
     * UNKNOWN_REQUEST.
     */
    public <T> Observable<DBQueueItem<T>> putRequestForChangeDB(@Nullable BroadcastSendRunnable broadcastSendRunnable, Invoke<T> backgroundDataChangingRunnable, @Nullable String requestIdentification) {
        Log.d("DBPendingRequestEngine", "RX putRequestForChangeDB  + " + linkedBlockingDeque.size() + " " + requestIdentification);

        DBQueueItem<T> dbQueueItem = new DBQueueItem<>();
        dbQueueItem.broadcastSend = broadcastSendRunnable;
        dbQueueItem.backgroundRunnable = backgroundDataChangingRunnable;

        Subject<DBQueueItem<T>, DBQueueItem<T>> subject = ReplaySubject.create();
        dbQueueItem.subject = subject;
        dbQueueItem.requestIdentification = (requestIdentification == null) ? DBQueueItem.UNKNOWN_REQUEST : requestIdentification;

        putRequestToQueueOrNotifyAboutError(dbQueueItem, subject);

        return subject.asObservable();
    }

    /**
     * Retries put once if the thread is interrupted. For example, if the first put is interrupted
     * and the second succeeds, the item is queued but false is returned. If both fail, the item
     * gets backgroundThrowable, its broadcast runs on the calling thread and the subject is
     * completed directly, so the caller still gets a result.
     */
    private <T> boolean putRequestToQueueOrNotifyAboutError(DBQueueItem<T> dbQueueItem, Subject<DBQueueItem<T>, DBQueueItem<T>> subject) {
        boolean wasAdded = true;
        try {
            linkedBlockingDeque.put(dbQueueItem);

        } catch (InterruptedException e) {
            Throwable newThrowable = new Throwable(dbQueueItem.requestIdentification, e);
            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(newThrowable);
            newThrowable.printStackTrace();
            wasAdded = false;

            try {
                linkedBlockingDeque.put(dbQueueItem);
            } catch (InterruptedException exc) {

                dbQueueItem.backgroundThrowable = new Throwable("Error request putting to queue", exc);

                Throwable newThrowableSecond = new Throwable(dbQueueItem.requestIdentification, exc);
                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(newThrowableSecond);
                newThrowableSecond.printStackTrace();

                try {
                    runBroadcast(dbQueueItem);
                } catch (Throwable throwable) {
                    Throwable newThrowableThird = new Throwable(dbQueueItem.requestIdentification, throwable);
                    QAUtils.CrashLoggerUtils.sendNonFatalThrowable(newThrowableThird);
                    newThrowableThird.printStackTrace();
                    dbQueueItem.broadcastSendThrowable = throwable;
                }
                subject.onNext(dbQueueItem);
                subject.onCompleted();
            }
        }

        return wasAdded;
    }

    /**
     * Passes any background failure to the broadcast before running it; a null broadcastSend is
     * skipped.
     */
    private void runBroadcast(DBQueueItem dbQueueItem) {
        if (dbQueueItem.broadcastSend != null) {
            dbQueueItem.broadcastSend.setOperationThrowable(dbQueueItem.backgroundThrowable);
            dbQueueItem.broadcastSend.run();
        }
    }

    public static DBPendingRequestEngine getInstance() {
        return dbEngine;
    }

    /**
     * Synchronized so concurrent callers share one open connection; a closed one is reopened from
     * DBHelper.
     */
    public static synchronized SQLiteDatabase getWriteConnection(Context mContext) {
        if (writeConnection == null || !writeConnection.isOpen()) {
            writeConnection = DBHelper.getInstance(mContext).getWritableDatabase();
            Log.d("RX", "Open write connection");
        } else {
            Log.d("RX", "Get write connection");
        }
        return writeConnection;
    }

    /**
     * This connection is also opened through getWritableDatabase, but it is kept in a field
     * separate from the write connection.
     */
    public static synchronized SQLiteDatabase getReadConnection(Context mContext) {
        if (readConnection == null || !readConnection.isOpen()) {
            readConnection = DBHelper.getInstance(mContext).getWritableDatabase();
            Log.d("RX", "Open read connection");
        } else {
            Log.d("RX", "Get read connection");
        }
        return readConnection;
    }

    /**
     * Runs the query on the caller's thread, not through the queue; synchronized serialises these
     * direct calls with each other. Afterwards the write connection is closed only when nothing is
     * queued and no item is in progress.
     */
    public synchronized <T> T runWriteInMainThread(Invoke<T> invoke) {
        T o = invoke.runQuery();
        if (linkedBlockingDeque.isEmpty() && currentDBQueueItem == null) {
            if (writeConnection != null && writeConnection.isOpen()) {
                writeConnection.close();
            }
        }
        return o;
    }

    /**
     * Unit of work run against the database; its return value becomes the item's result data.
     */
    public interface Invoke<T> {
        T runQuery();
    }

    /**
     * Receives the background failure, or null, before run is called on the main thread.
     */
    public interface BroadcastSendRunnable extends Runnable {
        void setOperationThrowable(Throwable throwable);
    }

    /**
     * One queued request: its query, optional broadcast, result, the subject that reports it, and
     * any failure from the query or broadcast stage.
     */
    public static class DBQueueItem<T> {

        static final String UNKNOWN_REQUEST = "UNKNOWN_REQUEST";
        Invoke<T> backgroundRunnable;
        @Nullable
        BroadcastSendRunnable broadcastSend;
        Subject<DBQueueItem<T>, DBQueueItem<T>> subject;

        @Nullable
        Throwable backgroundThrowable;
        @Nullable
        Throwable broadcastSendThrowable;
        @Nullable
        String requestIdentification;

        private T resultData;

        public T getResultData() {
            return resultData;
        }

        protected void setResultData(T resultData) {
            this.resultData = resultData;
        }

        void runBackgroundRunnable() {
            resultData = backgroundRunnable.runQuery();
        }

        public Invoke<T> getBackgroundRunnable() {
            return backgroundRunnable;
        }

        @Nullable
        public BroadcastSendRunnable getBroadcastSend() {
            return broadcastSend;
        }

        @Nullable
        public Throwable getThrowable() {
            return backgroundThrowable;
        }

        @Nullable
        public Throwable getBroadcastSendThrowable() {
            return broadcastSendThrowable;
        }

        @Nullable
        public String getRequestIdentification() {
            return requestIdentification;
        }
    }


}
