/*
 * Receives the announcement list the presenter has loaded.
 */
package com.tordanor.android.core.mvp.announcement;

import com.tordanor.android.core.data.AnnouncementList;

public interface AnnounceView {

    void showAnnouncements(AnnouncementList announcements);
}
