/*
 * Maps an error response body from JSON into the shared payload shape, wrapping announcements and
 * tokens into one AnnouncementList and the redirect URL into a RedirectPayload, while unknown JSON
 * keys are ignored.
 */
package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorsPayLoadType implements InternalErrorsPayLoadType {

    /**
     * Created at field initialisation, before the constructor fills it.
     */
    private AnnouncementList announcementsList = new AnnouncementList();
    private RedirectPayload redirectPayload;
    private String remainsLockSeconds;

    /**
     * Jackson passes null for any absent key, yet both holders are still created, so callers
     * always get non-null containers whose contents may be null.
     */
    @JsonCreator
    public ErrorsPayLoadType(@JsonProperty("announcements") List<Announcement> announcements,
                             @JsonProperty("remainsLockSeconds") String remainsLockSeconds,
                             @JsonProperty("tokens") Map<String, String> tokens,
                             @JsonProperty("redirectUrl") String redirectUrl) {
        announcementsList.setAnnouncements(announcements);
        announcementsList.setTokens(tokens);

        redirectPayload = new RedirectPayload();
        redirectPayload.setRedirectUrl(redirectUrl);

        this.remainsLockSeconds = remainsLockSeconds;
    }

    @Override
    public AnnouncementList getAnnouncementList() {
        return announcementsList;
    }

    @Override
    public RedirectPayload getRedirectPayload() {
        return redirectPayload;
    }

    @Override
    public String getRemainsLockSeconds() {
        return remainsLockSeconds;
    }
}
