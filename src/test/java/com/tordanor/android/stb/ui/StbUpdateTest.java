package com.tordanor.android.stb.ui;

import android.view.View;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * S3: when the server offers a newer version, the box's start (InitStbActivity) offers the update and opens the box's
 * update screen (UpdateStbActivity) for that version. Its download is the phone's (UpdateMobActivity extends it: UpdateTest).
 * As in the phone's UpdateTest, the runner's server publishes the next version.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class StbUpdateTest {

    /**
     * Must equal the version the runner's server publishes in publishNextUpdate. The dialog text
     * and the update screen text are both built from it.
     */
    private static final String NEXT_VERSION = "2.5.159.150";

    @Test
    public void newerVersionIsOfferedAtTheBoxsStart() throws Exception {
        // The version is published before the launch, so the start's check already sees the newer
        // version.
        TordanorTestRunner.startServer().publishNextUpdate();
        InitStbActivity init = (InitStbActivity) Screens.launch(InitStbActivity.class);
        // The dialog appears later than the launch, and getLatestDialog is null until it does, so
        // the test waits instead of reading it at once.
        Screens.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.byText(dialog, init.getString(R.string.updater_new_version_available, NEXT_VERSION));
        Screens.byText(dialog, R.string.updater_update).performClick();

        UpdateStbActivity update = Screens.next(UpdateStbActivity.class);
        View screen = update.getWindow().getDecorView();
        Screens.byText(screen, update.getString(R.string.updater_versions_new, NEXT_VERSION));
        Screens.byText(screen, R.string.stb_update_download);
    }
}
