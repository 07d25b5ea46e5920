package com.tordanor.android.core;

import android.content.Context;
import android.support.annotation.Nullable;

import retrofit2.Response;

/**
 * What every screen (activity, fragment, page) offers to the presenters: its context, the announcements
 * the server flags, and the display of failures.
 */
public interface GlobView {

    Context getContext();

    void getAnnouncement();

    void onError(@Nullable Throwable error);

    void onUnsuccessful(Response response);
}
