/*
 * Loads announcements for a view and shows them. getAnnouncements sends the request through the
 * shared request engine; on success the list goes to the view if one is still attached, and on
 * failure the error is only logged. onDestroy detaches the view so later responses are dropped.
 */
package com.tordanor.android.core.mvp.announcement;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;

import retrofit2.Response;

public class AnnouncePresenterImpl implements AnnouncePresenter {

    @Nullable
    private AnnounceView announceView;

    public AnnouncePresenterImpl(@Nullable AnnounceView announceView) {
        this.announceView = announceView;
    }

    @Override
    public void getAnnouncements(AppTordanor appTordanor) {
        RequestEngine.getInstance(appTordanor).getAnnouncements(new RetrofitMigrationCallback<AnnouncementList>() {
            @Override
            @Nullable
            public OnResponseListener getOnResponseListener() {
                // the answer with the announcements must not ask for them again
                return null;
            }

            @Override
            public void success(AnnouncementList announcements, Response response) {
                // The view is null after onDestroy, and a response with no list is skipped.
                if (announceView != null && announcements != null) {
                    announceView.showAnnouncements(announcements);
                }
            }

            @Override
            public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                // No retry and no message to the view; the failure appears only in the log.
                Log.e(RequestEngine.NETWORK_TAG, "announcements request failed " + throwable + " " + response);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Must be called when the view goes away, or a late response would reach a dead view.
        announceView = null;
    }
}
