/*
 * Shows the terms announcements from the intent with an Accept button and sends one acceptance
 * request per announcement, one after another. Each success removes that announcement from
 * notAcceptedYet and sends the next; an empty queue moves on to the main screen when asked and
 * finishes. isSending blocks further clicks while a chain runs. After a failure the remaining
 * announcements stay queued, so the next click resumes with the first one not yet accepted.
 */
package com.tordanor.android.mobile.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Announcement;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.ToAAccept;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.ui.announcement.MobAnnounceActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Terms of acceptance on the phone: the messages the account must accept after log in; accepting sends the acceptance
 * of each of them (POST api/account/toa) and then opens the main screen when the log in asked for it.
 */
public class ToAMobActivity extends FundActivity {
    public static final String EXTRA_TOA_ANNOUNCEMENTS = "toa_announcements";
    public static final String EXTRA_TOA_MOVE_TO_MAIN_MENU = "toa_move_to_main_menu";

    private final List<Announcement> notAcceptedYet = new ArrayList<>();
    private boolean moveToMainMenu;
    private boolean isSending;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnnouncementList toa = getIntent().getParcelableExtra(EXTRA_TOA_ANNOUNCEMENTS);
        // A missing extra counts as true.
        moveToMainMenu = getIntent().getBooleanExtra(EXTRA_TOA_MOVE_TO_MAIN_MENU, true);
        if (toa != null && toa.getAnnouncements() != null) {
            notAcceptedYet.addAll(toa.getAnnouncements());
        }
        setContentView(MobAnnounceActivity.createContent(this, toa, onAcceptClickListener, "Accept"));
    }

    /**
     * Field initializers run at construction, before onCreate, so the listener is already set when
     * createContent receives it.
     */
    private final View.OnClickListener onAcceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isSending) {
                sendNextAcceptance();
            }
        }
    };

    private void sendNextAcceptance() {
        // With nothing left, including a list that was empty from the start, the chain ends; e.g.
        // with three announcements the fourth call lands here.
        if (notAcceptedYet.isEmpty()) {
            isSending = false;
            onAllAccepted();
            return;
        }
        isSending = true;
        final Announcement announcement = notAcceptedYet.get(0);
        final AppTordanor appTordanor = (AppTordanor) getApplication();
        RequestEngine.getInstance(appTordanor).sendToAMessage(new ToAAccept(announcement.getId()), new RetrofitMigrationCallback<ResponseBody>() {
            @Override
            public void success(ResponseBody responseData, Response response) {
                // Removed by object rather than by index, then the next request is sent from this
                // callback.
                notAcceptedYet.remove(announcement);
                sendNextAcceptance();
            }

            @Override
            public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                // Cleared before the finishing check so a later click can retry from the failed
                // announcement.
                isSending = false;
                if (isFinishing()) {
                    return;
                }
                // With a response the network error is shown, otherwise only the throwable.
                if (response != null) {
                    ErrorHandler.showNetworkError(appTordanor, ToAMobActivity.this, throwable, response);
                } else {
                    ErrorHandler.showThrowableError(appTordanor, ToAMobActivity.this, throwable);
                }
            }
        });
    }

    private void onAllAccepted() {
        if (moveToMainMenu) {
            UtilsCore.moveToMainScreen(this, (AppTordanor) getApplication());
        }
        // The activity finishes whether or not the main screen was opened.
        finish();
    }

    @Override
    public boolean isSplash() {
        return true;
    }
}
