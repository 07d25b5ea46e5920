package com.tordanor.android.mobile.ui;

import android.content.Intent;
import android.view.View;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * When the server offers a newer version, the phone's start offers the update; its screen downloads the apk and
 * hands it to the installer.
 * The runner's server publishes the next version (this test class runs in a process of its own).
 */
@RunWith(TordanorTestRunner.class)
public class UpdateTest {

    /**
     * This must match the version the runner's server publishes with publishNextUpdate.
     */
    private static final String NEXT_VERSION = "2.5.159.150";

    @Test
    public void newerVersionIsOfferedAtStartAndDownloaded() throws Exception {
        // The version is published before the launch, because the start is where the update is
        // offered. The server is shared by the whole process.
        TordanorTestRunner.startServer().publishNextUpdate();
        InitMobileActivity init = (InitMobileActivity) Screens.launch(InitMobileActivity.class);
        // The dialog appears only after the app has asked the server, not during the launch.
        Screens.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.byText(dialog, init.getString(R.string.updater_new_version_available, NEXT_VERSION));
        Screens.byText(dialog, R.string.updater_update).performClick();

        UpdateMobActivity update = Screens.next(UpdateMobActivity.class);
        View screen = update.getWindow().getDecorView();
        Screens.byText(screen, update.getString(R.string.updater_versions_new, NEXT_VERSION));
        Screens.byText(screen, R.string.stb_update_download).performClick();
        Screens.waitUntil("the download", () -> Screens.shows(screen, update.getString(R.string.updater_download_complete)));
        // The finished download is handed on as an intent with the apk MIME type.
        Intent install = shadowOf(update.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
