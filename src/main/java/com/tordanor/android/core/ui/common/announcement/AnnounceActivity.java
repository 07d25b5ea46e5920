package com.tordanor.android.core.ui.common.announcement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.AnnouncementList;

/**
 * Base of the screens (one per UI) that show the announcements of the device.
 */
public abstract class AnnounceActivity extends AppCompatActivity {

    public static final String EXTRA_ANNOUNCEMENTS = "EXTRA_ANNOUNCEMENTS";

    /**
     * Starts the announcement screen of the running UI.
     */
    public static void showAnnouncements(Context context, AnnouncementList announcements) {
        AppTordanor appTordanor = (AppTordanor) context.getApplicationContext();
        Intent intent = new Intent(context, appTordanor.getAnnouncementActivityClass());
        intent.putExtra(EXTRA_ANNOUNCEMENTS, announcements);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * @return the announcements this screen was started with
     */
    @Nullable
    protected AnnouncementList getAnnouncements() {
        return getIntent().getParcelableExtra(EXTRA_ANNOUNCEMENTS);
    }
}
