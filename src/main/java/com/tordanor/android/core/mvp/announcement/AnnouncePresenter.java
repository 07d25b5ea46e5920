package com.tordanor.android.core.mvp.announcement;

import com.tordanor.android.core.AppTordanor;

public interface AnnouncePresenter {

    /**
     * Loads the announcements of the device (the server marks a response with the X-Announcement header when there are some).
     */
    void getAnnouncements(AppTordanor appTordanor);

    void onDestroy();
}
