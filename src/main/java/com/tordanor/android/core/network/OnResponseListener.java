package com.tordanor.android.core.network;

/**
 * Told by RequestEngine about what a successful response carries besides its body: the server flags
 * announcements for the user with the header X-Announcement.
 */
public interface OnResponseListener {

    void onAnnouncement();
}
