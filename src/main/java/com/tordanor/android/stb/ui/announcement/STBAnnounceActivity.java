/*
 * Shows the announcements one at a time. onCreate copies them and their tokens from the list
 * AnnounceActivity supplies, restores the index after a recreation, and shows that announcement or
 * finishes when there is none. Each OK press calls showNext, which advances currentPosition or
 * closes the screen after the last one, and showAnnouncement fills the counter, title and message,
 * passing the texts through fillTokens. Only the index goes into the saved state; the
 * announcements are read again on each creation.
 */
package com.tordanor.android.stb.ui.announcement;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tordanor.android.core.data.Announcement;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;
import com.tordanor.android.stb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The announcements of the provider on a TV box: one after another, OK shows the next one, the last one closes the screen.
 */
public class STBAnnounceActivity extends AnnounceActivity {

    private static final String BUNDLE_CURRENT_POSITION = "BUNDLE_CURRENT_POSITION";

    private List<Announcement> announcements = new ArrayList<>();
    @Nullable
    private Map<String, String> tokens;
    /**
     * Index into announcements of the one on screen; 0 on a fresh start, restored from the saved
     * state otherwise.
     */
    private int currentPosition;

    private TextView counterView;
    private TextView titleView;
    private TextView messageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce_stb);

        AnnouncementList announcementList = getAnnouncements();
        // A null list or null announcements leave the list empty and tokens null, so the screen
        // finishes below and fillTokens returns texts unchanged.
        if (announcementList != null && announcementList.getAnnouncements() != null) {
            announcements.addAll(announcementList.getAnnouncements());
            tokens = announcementList.getTokens();
        }
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(BUNDLE_CURRENT_POSITION, 0);
        }

        counterView = findViewById(R.id.announce_counter);
        titleView = findViewById(R.id.announce_title);
        messageView = findViewById(R.id.announce_message);

        Button okButton = findViewById(R.id.announce_ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
        // Focus goes to OK so the remote's select key presses it at once.
        okButton.requestFocus();

        // With nothing to show the screen closes; showAnnouncement would otherwise fail on get(0)
        // of an empty list.
        if (announcements.isEmpty()) {
            finish();
        } else {
            showAnnouncement();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(BUNDLE_CURRENT_POSITION, currentPosition);
        super.onSaveInstanceState(outState);
    }

    private void showNext() {
        // With 3 announcements, positions 0 and 1 step forward; at 2 the test 3 < 3 fails and the
        // screen finishes.
        if (currentPosition + 1 < announcements.size()) {
            currentPosition++;
            showAnnouncement();
        } else {
            finish();
        }
    }

    private void showAnnouncement() {
        Announcement announcement = announcements.get(currentPosition);
        counterView.setText(getString(R.string.stb_announce_counter, currentPosition + 1, announcements.size()));
        // The counter gets position + 1 and the size (for example 2 and 3), and is hidden when
        // there is a single announcement.
        counterView.setVisibility(announcements.size() > 1 ? View.VISIBLE : View.GONE);
        titleView.setText(fillTokens(announcement.getTitle(), tokens));
        messageView.setText(fillTokens(announcement.getMessage(), tokens));
    }

    /**
     * The text with its {{name}} placeholders replaced by the tokens the server sent with the announcements.
     */
    @Nullable
    public static String fillTokens(@Nullable String text, @Nullable Map<String, String> tokens) {
        // A null text comes back null, and without tokens the text comes back unchanged.
        if (text == null || tokens == null) {
            return text;
        }
        String result = text;
        for (Map.Entry<String, String> token : tokens.entrySet()) {
            // Every occurrence of each {{key}} is replaced, one token after another in the map's
            // iteration order; a null value removes the placeholder.
            result = result.replace("{{" + token.getKey() + "}}", token.getValue() != null ? token.getValue() : "");
        }
        return result;
    }
}
