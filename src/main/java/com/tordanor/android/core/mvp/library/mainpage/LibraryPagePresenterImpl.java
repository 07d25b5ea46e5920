/*
 * Connects a library page view to its interactor. The presenter is also the interactor's listener,
 * so each result flows from the interactor into the presenter and then on to the view. The view
 * can be detached and later reattached; while it is detached, every incoming result is dropped.
 */
package com.tordanor.android.core.mvp.library.mainpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.LibraryRecord;

import java.util.List;

import retrofit2.Response;

public class LibraryPagePresenterImpl implements LibraryPagePresenter, LibraryPageInteractor.OnLoadFinished {

    private final LibraryPageInteractor interactor;
    /**
     * Fixed at construction and passed to every load as the record limit.
     */
    private final int maxItemCountOnPage;
    @Nullable
    private LibraryPageView view;

    public LibraryPagePresenterImpl(@NonNull LibraryPageView view, int maxItemCountOnPage) {
        this.view = view;
        this.maxItemCountOnPage = maxItemCountOnPage;
        // Passes this as the listener, so the interactor's results return to the callbacks below.
        this.interactor = new LibraryPageInteractorImpl(this);
    }

    @Override
    public void loadLibraryRecords(AppTordanor app) {
        interactor.loadLibraryRecords(app, this.maxItemCountOnPage);
    }

    @Override
    public void onDestroy() {
        // Results that arrive after this point are discarded, because every callback checks view
        // for null first.
        view = null;
    }

    @Override
    public void onBind(LibraryPageView view) {
        // Reattaches a view, for example after it has been recreated, so later results reach it
        // again.
        this.view = view;
    }

    @Override
    public void onEmptyResponse() {
        if (view != null) {
            view.onEmptyResponse();
        }
    }

    @Override
    public void onError(@Nullable Throwable t) {
        if (view != null) {
            view.onError(t);
        }
    }

    @Override
    public void onUnsuccessful(Response response) {
        if (view != null) {
            view.onUnsuccessful(response);
        }
    }

    @Override
    public void onLibraryLoaded(List<LibraryRecord> libraryRecords) {
        if (view != null) {
            view.onLibraryRecordsLoaded(libraryRecords);
        }
    }

    @Override
    public void onAnnouncement() {
        if (view != null) {
            view.getAnnouncement();
        }
    }
}
