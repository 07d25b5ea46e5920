/*
 * Builds the announcement layout in code: a padded vertical root with a scroll view of title and
 * message pairs and a centred button under it. onCreate uses it with a button that closes the
 * screen and the default OK label, and other screens pass their own listener and label.
 * Placeholders in titles and messages are filled from the list's tokens; messages are then parsed
 * as HTML, while titles stay plain text.
 */
package com.tordanor.android.mobile.ui.announcement;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordanor.android.core.data.Announcement;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;

import java.util.List;
import java.util.Map;

/**
 * Announcements of the device on the phone: their titles and (html) messages one after another, closed with OK.
 */
public class MobAnnounceActivity extends AnnounceActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createContent(this, getAnnouncements(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null));
    }

    /**
     * A scrolled list of the announcements and a button below them.
     */
    public static View createContent(Activity activity, @Nullable AnnouncementList announcementList, View.OnClickListener buttonClickListener,
                              @Nullable CharSequence buttonText) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels and rounded; e.g. a density of 2.0 gives 32 px.
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout messages = new LinearLayout(activity);
        messages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(messages, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the scroll view take the height left after the button, so
        // the button stays on screen however long the messages are.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // A null list, or a list without announcements, leaves the scroll view empty; the button
        // is still added.
        List<Announcement> announcements = announcementList != null ? announcementList.getAnnouncements() : null;
        if (announcements != null) {
            for (Announcement announcement : announcements) {
                TextView title = new TextView(activity);
                title.setTextAppearance(activity, android.R.style.TextAppearance_Large);
                title.setText(fillTokens(announcement.getTitle(), announcementList.getTokens()));
                messages.addView(title);

                TextView message = new TextView(activity);
                // Half the padding above the message and the full padding below; with 32 px that
                // is 16 above and 32 below.
                message.setPadding(0, padding / 2, 0, padding);
                // Tokens are filled before parsing, so a token value that holds markup is rendered
                // as HTML too.
                message.setText(fromHtml(fillTokens(announcement.getMessage(), announcementList.getTokens())));
                messages.addView(message);
            }
        }

        Button button = new Button(activity);
        // A null label gives the system OK text.
        if (buttonText != null) {
            button.setText(buttonText);
        } else {
            button.setText(android.R.string.ok);
        }
        button.setOnClickListener(buttonClickListener);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(button, buttonParams);
        return root;
    }

    /**
     * Puts the tokens' values in place of their {{name}} placeholders.
     */
    @Nullable
    static String fillTokens(@Nullable String text, @Nullable Map<String, String> tokens) {
        // Null text comes back as null; null tokens leave the text unchanged.
        if (text == null || tokens == null) {
            return text;
        }
        String filled = text;
        // Each entry is replaced in the map's iteration order; e.g. "Hi {{name}}" with name=Ann
        // becomes "Hi Ann". Entries with a null key or value are skipped, and placeholders without
        // a token stay in the text.
        for (Map.Entry<String, String> token : tokens.entrySet()) {
            if (token.getKey() != null && token.getValue() != null) {
                filled = filled.replace("{{" + token.getKey() + "}}", token.getValue());
            }
        }
        return filled;
    }

    @SuppressWarnings("deprecation")
    private static CharSequence fromHtml(@Nullable String html) {
        if (html == null) {
            return "";
        }
        // API 24 and later use the flagged call with legacy mode; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
