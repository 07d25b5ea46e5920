package com.tordanor.android.stb.ui.main;

import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.db.catchup.DBCatchUpUtils;
import com.tordanor.android.core.db.channels.DBChannelModel;
import com.tordanor.android.core.db.channels.DBChannelUtils;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;
import com.tordanor.android.stb.ui.tv.TVActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * S6: moving the focus along the main menu with the remote shows each item's page filled from the server and from the
 * box's database (channels synchronised by DBPresenterImpl, plus what the box watched: a channel on its TV screen):
 * TV (last and most watched channels), VOD (most popular VODs and categories), catch-up (watched catch-ups), EPG (the next hour of the most
 * watched channels), library (the account's records), info (the account), settings.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class MainStbPagesTest {

    @Test
    public void eachMenuItemShowsItsPageWithTheServersData() throws Exception {
        ActivityController<MainStbActivity> controller = StbRemote.startMainMenu("stb-s6-pages");
        MainStbActivity main = controller.get();
        AppTordanor app = (AppTordanor) main.getApplication();
        MainPagesLayout pages = main.findViewById(R.id.main_pages);

        // the box's history: it watched the server's channel 101 on the TV screen, and one of its catch-ups
        StbRemote.clickMenuItem(main, MainMenuItem.TV);
        // The TV screen is built from the intent the menu's TV item started, so it plays the
        // channel the menu chose.
        ActivityController<TVActivity> tv = Robolectric.buildActivity(TVActivity.class, Screens.nextIntent(TVActivity.class)).setup();
        PlayerView player = Screens.viewOfType(tv.get().getWindow().getDecorView(), PlayerView.class);
        // Waiting for channel 101's live URL makes sure it played before the screen is torn down.
        Screens.waitUntil("channel 101 playing", () -> Screens.playerUrl(player).endsWith("/hls/live/101/index.m3u8"));
        tv.pause().stop().destroy();
        // The watched channel reaches the database only some time after the TV screen ends, so the
        // test waits for it.
        Screens.waitUntil("the watched channel in the box's database", () -> !DBChannelUtils.getLastWatchedChannels(app).isEmpty());
        DBChannelModel news = DBChannelUtils.getChannels(app, 101).get(0);
        long now = System.currentTimeMillis();
        CatchupHelper catchUp = firstCatchUp(app, 101);
        // A catch-up counts as watched once it is inserted straight into the database. The channel
        // is converted to the channel type the helper takes.
        DBCatchUpUtils.insertCatchUp(app, DBChannelUtils.convertDBChannelListToTVChannelList(Collections.singletonList(news)).get(0), new Date(now), catchUp, true);
        // Pausing and resuming the menu lets its pages show the database's new channel and
        // catch-up.
        controller.pause().resume();

        // The menu starts on TV. Each RIGHT moves to the next item, and that item's page must
        // follow.
        assertShown(pages, R.id.main_page_tv, "Tordanor News");
        StbRemote.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertShown(pages, R.id.main_page_vod, "Deep Blue", "Documentaries");
        StbRemote.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertShown(pages, R.id.main_page_catchup, "Tordanor News", catchUp.getName());
        StbRemote.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertShown(pages, R.id.main_page_epg, "Tordanor News");
        StbRemote.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertShown(pages, R.id.main_page_library, "News Briefing");
        StbRemote.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertShown(pages, R.id.main_page_info, "100001", "Anna Berg");
        StbRemote.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertShown(pages, R.id.main_page_settings, main.getString(R.string.stb_settings_subtitles));
    }

    /** The page is the one shown and shows the texts. */
    private static void assertShown(MainPagesLayout pages, int pageId, String... texts) throws Exception {
        View page = pages.findViewById(pageId);
        // A page's data arrives after the focus moves, so the check waits until every text shows.
        Screens.waitUntil(Arrays.toString(texts) + " on " + page.getResources().getResourceEntryName(pageId), () -> {
            for (String text : texts) {
                if (!Screens.shows(page, text)) {
                    return false;
                }
            }
            return true;
        });
        // The page is the one the layout reports as current.
        assertEquals(page, pages.getCurrentPage());
        // Exactly one page is visible, and it is this page.
        for (int i = 0; i < pages.getChildCount(); i++) {
            assertEquals(pages.getChildAt(i) == page, pages.getChildAt(i).getVisibility() == View.VISIBLE);
        }
    }

    /** A catch-up of the channel as the server lists it (the box's catch-up screen asks the same). */
    private static CatchupHelper firstCatchUp(AppTordanor app, long channelId) throws Exception {
        // The callback comes later, outside this method, so the reference holds the result for the
        // polling wait.
        AtomicReference<List<CatchupHelper>> catchUps = new AtomicReference<>();
        RequestEngine.getInstance(app).getCatchUpsHelpers(channelId, new RetrofitMigrationCallback<List<CatchupHelper>>() {
            @Override
            public void success(List<CatchupHelper> responseData, Response response) {
                catchUps.set(responseData);
            }

            @Override
            public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                // A failed request throws here instead of leaving the reference unset.
                throw new AssertionError("catch-ups: " + throwable + " " + response);
            }
        }, null);
        Screens.waitUntil("the channel's catch-ups", () -> catchUps.get() != null);
        // At least one catch-up is needed, because element 0 is returned.
        assertTrue(!catchUps.get().isEmpty());
        return catchUps.get().get(0);
    }
}
