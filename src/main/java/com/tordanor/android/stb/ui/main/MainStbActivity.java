/*
 * Runs the set-top box main screen: a bottom menu bar wired to a pages area, user account details,
 * a weather widget and an exit dialog. onCreate builds the views and links the menu to the pages.
 * It then creates the main presenter to fetch the account, and a DB presenter to load channels,
 * VOD and catch-up data; the channels callback refreshes the pages. Remote-control keys either
 * launch an activity or move the menu selection. Back presses pass in turn through the settings
 * page, launcher mode, the exit dialog and the superclass. A broadcast receiver, registered in
 * onResume and unregistered in onStop, hands database upload data to the pages layout.
 */
package com.tordanor.android.stb.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.AppTordanorDBUploadable;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.PlaybackUrl;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.mvp.main.MainPresenter;
import com.tordanor.android.core.mvp.main.MainPresenterImpl;
import com.tordanor.android.core.mvp.main.MainView;
import com.tordanor.android.core.mvp.synchronization.DBPresenter;
import com.tordanor.android.core.mvp.synchronization.DBPresenterImpl;
import com.tordanor.android.core.mvp.synchronization.DBView;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.ui.common.AppPainter;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.BaseStbActivity;
import com.tordanor.android.stb.ui.main.menu.bottom_bar.MainMenuLayout;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;
import com.tordanor.android.stb.ui.main.menu.pages.settings.MainPageSettings;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItemsWrapper;

import java.text.SimpleDateFormat;

public class MainStbActivity extends BaseStbActivity implements MainView, DBView {

    /**
     * One instance is reused for every register and unregister call, so unregisterReceiver
     * receives the same object that was registered.
     */
    BroadcastReceiver broadcastReceiver = new DataUploadFromDBReceiver();
    private TextView location;
    private TextView expirationDate;

    private MainPagesLayout mainPagesLayout;
    private MainMenuLayout mainMenuLayout;

    private MainExitDialog exitWindow;
    private MainPresenter mainPresenter;
    private DBPresenter dbPresenter;

    /**
     * Built once at the end of onCreate and reused by each onResume registration.
     */
    private IntentFilter receiverIntentFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_stb);

        ImageView imageViewIcon = (ImageView) findViewById(R.id.main_icon);
        AppPainter.refreshLogo(this, imageViewIcon, R.drawable.ic_appicon_color);

        MainWeather mainWeather = (MainWeather) findViewById(R.id.main_weather);
        mainWeather.setAppTordanor((AppTordanor) getApplication());

        location = (TextView) findViewById(R.id.main_location);
        expirationDate = (TextView) findViewById(R.id.main_expiration_date);

        mainPagesLayout = (MainPagesLayout) findViewById(R.id.main_pages);
        mainMenuLayout = (MainMenuLayout) findViewById(R.id.main_button_bar);
        // The link runs both ways: the menu receives the pages layout when it builds its items,
        // and the pages layout receives the menu as its bottom focus target.
        mainMenuLayout.setPagesLayout(mainPagesLayout);
        mainPagesLayout.setBottomRequestFocusFragment(mainMenuLayout);

        // The presenter must exist before getAccount is called; the account comes back through the
        // MainView callback setUserAccount, which fills the location and expiration views found
        // above.
        maPresenterCreate();
        mainPresenter.getAccount();

        exitWindow = (MainExitDialog) findViewById(R.id.stb_exit_menu);
        // Exit finishes the activity; closing the dialog needs no extra work here.
        exitWindow.setDialogBtnClickListener(new MainExitDialog.MainExitDialogBtnClickListener() {
            @Override
            public void onExitAppClickListener(View view) {
                finish();
            }

            @Override
            public void onCloseDialogClickListener(View view) {
            }
        });

        // The application object is passed both as AppTordanor and as AppTordanorDBUploadable, so
        // it must implement both types or these casts throw ClassCastException.
        dbPresenter = new DBPresenterImpl((AppTordanor) getApplicationContext(), this, (AppTordanorDBUploadable) getApplicationContext());
        // Channels, VOD and catch-up loads and the system language insert are started in this
        // order; onChannelsLoaded refreshes the pages once channels arrive.
        dbPresenter.getChannels((AppTordanor) getApplication());
        dbPresenter.getVods((AppTordanor) getApplication());
        dbPresenter.getCatchupChannels((AppTordanor) getApplication());
        dbPresenter.insertSystemLang();

        mainPagesLayout.isLauncher(((AppTordanor) getApplication()).isLauncher());

        receiverIntentFilter = new IntentFilter("com.tordanor.android.db.DateUploadFromDBReceiver");
    }

    /**
     * F1, F2 and TV start the VOD, EPG and TV activities, while F3, F4 or SETTINGS, and F6 only
     * move the bottom bar selection to APPS, SETTINGS or INFO. Each action runs only if the
     * wrapper approves that item. The key is always passed on to the superclass afterwards, so
     * handling here never consumes the event.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_F1: {
                if (MainMenuItemsWrapper.isMenuItemApproved(MainMenuItem.VOD)) {
                    MainMenuItemsWrapper.runActivity(this, MainMenuItem.VOD);
                }
                break;
            }
            case KeyEvent.KEYCODE_F2: {
                if (MainMenuItemsWrapper.isMenuItemApproved(MainMenuItem.EPG)) {
                    MainMenuItemsWrapper.runActivity(this, MainMenuItem.EPG);
                }
                break;
            }
            case KeyEvent.KEYCODE_F4:
            case KeyEvent.KEYCODE_SETTINGS: {
                if (MainMenuItemsWrapper.isMenuItemApproved(MainMenuItem.SETTINGS)) {
                    Log.d("SEL", "  " + MainMenuItem.SETTINGS.ordinal());
                    // Uses the item's position among the approved items, not its enum ordinal,
                    // because the bar holds only approved items in wrapper order; the ordinal is
                    // only logged.
                    mainMenuLayout.setSelectionPositionSmooth(MainMenuItemsWrapper.getMenuItemCurrentPosition(MainMenuItem.SETTINGS));
                }
                break;
            }
            case KeyEvent.KEYCODE_F6: {
                if (MainMenuItemsWrapper.isMenuItemApproved(MainMenuItem.INFO)) {
                    Log.d("SEL", "  " + MainMenuItem.INFO.ordinal());
                    mainMenuLayout.setSelectionPositionSmooth(MainMenuItemsWrapper.getMenuItemCurrentPosition(MainMenuItem.INFO));
                }
                break;
            }
            case KeyEvent.KEYCODE_F3: {
                if (MainMenuItemsWrapper.isMenuItemApproved(MainMenuItem.APPS)) {
                    mainMenuLayout.setSelectionPositionSmooth(MainMenuItemsWrapper.getMenuItemCurrentPosition(MainMenuItem.APPS));
                }
                break;
            }
            case KeyEvent.KEYCODE_TV: {
                if (MainMenuItemsWrapper.isMenuItemApproved(MainMenuItem.TV)) {
                    MainMenuItemsWrapper.runActivity(this, MainMenuItem.TV);
                }
                break;
            }

        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected ServiceConnection getStatisticServiceConnection() {
        // Returns null, so this screen supplies no statistics service connection.
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onStop; the same filter is registered again on every
        // resume.
        registerReceiver(broadcastReceiver, receiverIntentFilter);
        mainPagesLayout.refreshData();
        dbPresenter.clearOldCatchUps();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both presenters created in onCreate.
        mainPresenter.onDestroy();
        dbPresenter.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that case is reported as a non-fatal throwable instead of crashing the activity.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(e);
        }
    }

    /**
     * Backs the MainView first-creation flag; it starts false and changes only through
     * setFirstActivityCreated.
     */
    private boolean firstActivityCreating = false;

    @Override
    public boolean isFirstActivityCreated() {
        return firstActivityCreating;
    }

    @Override
    public void setFirstActivityCreated(boolean firstActivityCreated) {
        firstActivityCreating = firstActivityCreated;
    }

    @Override
    public String getStartedContextName() {
        // Returns null when the launching intent carries no running_context extra.
        return getIntent().getStringExtra("running_context");
    }

    @Override
    public void maPresenterCreate() {
        mainPresenter = new MainPresenterImpl((AppTordanor) getApplication(), this);
    }

    @Override
    public void setUserAccount(UserData userAccount) {
        // The pattern gives a two-digit day, the full month name and a four-digit year, in the
        // device's default locale; userAccount must not be null.
        SimpleDateFormat output = new SimpleDateFormat("dd MMMM yyyy");
        String formattedTime = output.format(userAccount.getExpirationTime());
        expirationDate.setText(formattedTime);
        location.setText(userAccount.getLocationShort());
    }

    /**
     * These MainView hooks return false or do nothing, so this screen never redirects, switches on
     * a video box or starts playback.
     */
    @Override
    public boolean redirectToStartPage(UserData userData) {
        return false;
    }

    @Override
    public boolean redirectToPage() {
        return false;
    }

    @Override
    public boolean switchOnVideoBox(UserData userData) {
        return false;
    }

    @Override
    public void startVideo(UserData userData) {

    }

    @Override
    public void playChannel(PlaybackUrl channelUrl, Channel.SimpleChannelModel channel) {

    }

    @Override
    public boolean dispatchKeyEventIfUIUnblockedOrBackBtnPressed(KeyEvent event) {
        // On the settings page, back acts in two cases. If the page allows leaving it, back moves
        // focus to the page content. If it allows leaving neither the page nor the app, back hides
        // hints and returns focus to the bottom menu. In both cases only the non-down event acts,
        // but the down and up events are both consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && mainPagesLayout.getCurrentPage() instanceof MainPageSettings
                && mainPagesLayout.getCurrentPage().isExitFromPageAvailable()) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                ((MainPageSettings) mainPagesLayout.getCurrentPage()).moveToContent();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && mainPagesLayout.getCurrentPage() instanceof MainPageSettings
                && !mainPagesLayout.getCurrentPage().isExitFromPageAvailable()
                && !mainPagesLayout.getCurrentPage().isExitFromApplicationAvailable()) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                ((MainPageSettings) mainPagesLayout.getCurrentPage()).hideHints();
                mainPagesLayout.clearFocus();
                mainMenuLayout.requestFocus();
            }
            return true;
        }
        // Otherwise back is consumed in launcher mode; any other event goes to the exit dialog
        // first, and only if the dialog declines it does the superclass handle it.
        return (((AppTordanor) getApplication()).isLauncher() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) ||
                (exitWindow != null && exitWindow.dispatchKeyEvent(event)) || super.dispatchKeyEventIfUIUnblockedOrBackBtnPressed(event);
    }

    @Override
    public void onChannelsLoaded() {
        // Channels loaded by the DB presenter show up through a full page refresh.
        mainPagesLayout.refreshData();
    }

    @Override
    public void onVodsLoaded() {

    }

    /**
     * Passes the broadcast's string extra and bundle extra, read under fixed keys, to the pages
     * layout; either may be null if the sender left it out. A receiver registered without a
     * handler runs on the main thread, so it can touch views.
     */
    class DataUploadFromDBReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MainStbActivity", "Test onReceive " + intent.getStringExtra("BROADCAST_INTENT_STRING_EXTRA_KEY"));
            mainPagesLayout.onUploadDataFromDB(intent.getStringExtra("BROADCAST_INTENT_STRING_EXTRA_KEY"), intent.getBundleExtra("BROADCAST_INTENT_BUNDLE_EXTRA_KEY"));
        }
    }
}
