package com.tordanor.android.mobile.ui.tv;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.exoplayer2.ui.PlayerView;
import com.tordanor.android.Screens;
import com.tordanor.android.ServerCalls;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.core.media.StatGatherService;
import com.tordanor.android.mobile.ui.GuestActivity;
import com.tordanor.android.mobile.ui.InitMobileActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.mobile.ui.tv.play.TVPlayActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Watching a channel is reported to the server: the play screen's player reports to the statistics service
 * (StatGatherService, which the play fragment binds: the test hands the bind its binder, Android's part), and when the
 * user leaves the play screen the service sends POST api/v2/stats; the server then holds a TV statistic of that
 * channel for the account.
 */
@RunWith(TordanorTestRunner.class)
public class WatchStatisticsTest {

    @Test
    public void watchedChannelIsReportedToTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set by hand because the sign-in here runs step by step rather than through
        // signInOnPhone, so the service binding can be wired first.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "watch-stats-phone");
        // Robolectric does not hand out a service's binder by itself. Registering this binder for
        // the service's intent lets the play fragment's bind reach the real StatGatherService.
        StatGatherService service = Robolectric.setupService(StatGatherService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, StatGatherService.class),
                new ComponentName(app, StatGatherService.class), service.onBind(null));
        Screens.launch(InitMobileActivity.class);
        GuestActivity guest = Screens.next(GuestActivity.class);
        Screens.signInAsGuest(guest, "tordanor", "anna", "anna-pass");
        MainActivityMobile main = Screens.next(MainActivityMobile.class);
        View content = main.getWindow().getDecorView();
        Screens.waitUntil("the TV tab's channels", () -> Screens.shows(content, "Tordanor News"));
        Screens.itemOf(Screens.byText(content, "Tordanor News")).performClick();

        // Built with an ActivityController rather than Screens.next, so the test can drive the
        // screen's lifecycle and leave it when it chooses.
        ActivityController<TVPlayActivityMobile> play =
                Robolectric.buildActivity(TVPlayActivityMobile.class, Screens.nextIntent(TVPlayActivityMobile.class)).setup();
        PlayerView playerView = Screens.viewOfType(play.get().getWindow().getDecorView(), PlayerView.class);
        Screens.waitUntil("the channel's playback", () -> playerView.getPlayer() != null && playerView.getPlayer().getCurrentMediaItem() != null);
        // About 2.5 s of real time, so the statistic's end lies after its start.
        long watchedUntil = System.currentTimeMillis() + 2500;
        Screens.waitUntil("some seconds of watching", () -> System.currentTimeMillis() > watchedUntil);
        // Pausing and stopping is how the user leaves the play screen, which makes the service
        // send POST api/v2/stats.
        play.pause().stop();

        // The statistic reaches the server asynchronously. 101 is the channel tapped above, and
        // end > start shows that some watching was counted.
        Screens.waitUntil("the channel's statistic on the server", () -> {
            for (JsonNode stat : statsOfAnna()) {
                if (stat.path("id").asLong() == 101 && stat.path("type").asText().equals("TV") && stat.path("end").asLong() > stat.path("start").asLong()) {
                    return true;
                }
            }
            return false;
        });
    }

    /** What the server holds: GET api/v2/stats in a session of anna's opened by the test. */
    private static JsonNode statsOfAnna() {
        // A separate device (its own serial number) signs in to read the stats, apart from the
        // device the app signed in with.
        return ServerCalls.ask("android", "{\"macAddress\":\"02:00:00:00:20:99\",\"serialNumber\":\"stats-check\",\"providerId\":\"tordanor\","
                + "\"userName\":\"anna\",\"password\":\"anna-pass\"}", "api/v2/stats", null);
    }
}
