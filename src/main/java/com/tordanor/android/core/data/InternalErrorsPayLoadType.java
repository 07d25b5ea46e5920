/*
 * Shared read view of error and login payloads, so callers can read announcements, redirect URL
 * and remaining lock time without knowing the concrete type.
 */
package com.tordanor.android.core.data;

import android.support.annotation.Nullable;

public interface InternalErrorsPayLoadType {
    AnnouncementList getAnnouncementList();

    RedirectPayload getRedirectPayload();

    String getRemainsLockSeconds();

    class RedirectPayload {
        @Nullable
        private String redirectUrl;

        @Nullable
        public String getRedirectUrl() {
            return redirectUrl;
        }

        void setRedirectUrl(@Nullable String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }
    }
}
