package com.tordanor.android.stb.ui.library;

import android.app.AlertDialog;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.InitStbActivity;
import com.tordanor.android.stb.ui.library.start.LibraryActivity;
import com.tordanor.android.stb.ui.main.MainStbActivity;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItemsWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * S12: the main menu's library item opens the library, which lists the account's records (carla's: 508, 521, 522);
 * the status filter lists only the records in that status, the name sort orders them, and a record deleted with
 * the confirmation is gone from the server.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class LibraryStbTest {

    @Test
    public void filterSortAndDeleteChangeTheListedRecords() throws Exception {
        Screens.startBoxWithLinkCode(InitStbActivity.class, "stb-s12", "333333", "northwind");
        MainStbActivity main = Screens.next(MainStbActivity.class);
        HorizontalGridView bar = find(main.findViewById(R.id.main_button_bar), HorizontalGridView.class);
        int item = MainMenuItemsWrapper.getMenuItemCurrentPosition(MainMenuItem.LIBRARY);
        bar.setSelectedPosition(item);
        Screens.waitUntil("the library item", () -> bar.findViewHolderForAdapterPosition(item) != null);
        ((ItemBridgeAdapter.ViewHolder) bar.findViewHolderForAdapterPosition(item)).getViewHolder().view.performClick();

        LibraryActivity library = Screens.next(LibraryActivity.class);
        RecyclerView grid = library.findViewById(R.id.library_list);
        waitForNames(grid, "Business Today", "Animal Tales", "Goals and Highlights");

        library.findViewById(R.id.library_status_filter).performClick();
        ok(Screens.byText(library.findViewById(R.id.library_status_dropdown_list), R.string.stb_library_spinner_value_status_ready));
        waitForNames(grid, "Business Today");

        library.findViewById(R.id.library_reset_button).performClick();
        library.findViewById(R.id.library_name_filter).performClick();
        ok(Screens.byText(library.findViewById(R.id.library_name_dropdown_list), R.string.stb_library_spinner_value_name_asc_sort));
        waitForNames(grid, "Animal Tales", "Business Today", "Goals and Highlights");

        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.stb_lib_row_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForNames(grid, "Animal Tales", "Business Today");
        Screens.waitUntil("the server to drop record 522", () -> !carlasRecordsOnTheServer().contains("\"id\":522"));
    }

    private static void ok(View view) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    private static void waitForNames(RecyclerView grid, String... expected) throws Exception {
        Screens.waitUntil("the records " + Arrays.toString(expected), () -> names(grid).equals(Arrays.asList(expected)));
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                return null;
            }
            names.add(((TextView) holder.itemView.findViewById(R.id.stb_lib_row_programme_name)).getText().toString());
        }
        return names;
    }

    /** The records the server holds for carla, asked as her registered box (NWC-STB-0004). */
    private static String carlasRecordsOnTheServer() {
        try {
            String url = System.getProperty("tordanor.server.url");
            HttpURLConnection auth = post(url + "/stb/auth", "{\"macAddress\":\"02:00:00:00:30:01\",\"serialNumber\":\"NWC-STB-0004\"}", null);
            String cookie = auth.getHeaderField("Set-Cookie").split(";")[0];
            read(auth);
            return read(post(url + "/api/v3/library/records", "{\"page\":0,\"size\":100}", cookie));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static HttpURLConnection post(String url, String body, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
