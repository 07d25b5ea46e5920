package com.tordanor.android.core.ui.common.announcement;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.AnnouncementList;

/**
 * The screen showing the server's announcements; each UI has its own (AppTordanor.getAnnouncementActivityClass).
 */
public abstract class AnnounceActivity extends AppCompatActivity {

    public static void showAnnouncements(Context context, AnnouncementList announcements) {
        AppTordanor appTordanor = (AppTordanor) context.getApplicationContext();
        Intent intent = new Intent(context, appTordanor.getAnnouncementActivityClass());
        intent.putExtra("announcements", announcements);
        context.startActivity(intent);
    }
}
