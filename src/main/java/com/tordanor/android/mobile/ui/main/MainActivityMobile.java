/*
 * Main mobile screen activity that hands its lifecycle, menu and touch handling to a
 * MainScreenViewsManager and acts as the view for a MainPresenterImpl. onCreate makes sure a
 * headless MainMaintainFragment exists under a fixed tag, sets up the views manager, creates the
 * presenter and asks it for the account, and the presenter's callbacks are forwarded to the views
 * manager. Play requests launch the matching TV, VOD or catch-up play activity, and record-sync
 * calls go to the views manager, while the refresh interactor comes from the maintain fragment.
 * Static moveToMainScreen builds the intent that opens this screen.
 */
package com.tordanor.android.mobile.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.PlaybackUrl;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.mvp.library.recordsrefresher.CommonRecordsRefreshableInteractorImpl;
import com.tordanor.android.core.mvp.main.MainPresenter;
import com.tordanor.android.core.mvp.main.MainPresenterImpl;
import com.tordanor.android.core.mvp.main.MainView;
import com.tordanor.android.core.utils.LogoutUtil;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.ui.InitMobileActivity;
import com.tordanor.android.mobile.ui.MobileBaseActivity;
import com.tordanor.android.mobile.ui.catchup.play.CatchUpPlayActivityMobile;
import com.tordanor.android.mobile.ui.main.viewsmanager.BottomNavigationItem;
import com.tordanor.android.mobile.ui.main.viewsmanager.MainScreenViewsManager;
import com.tordanor.android.mobile.ui.main.viewsmanager.ScreenViewsManager;
import com.tordanor.android.mobile.ui.main.viewsmanager.ScreenViewsManagerable;
import com.tordanor.android.mobile.ui.tv.play.TVPlayActivityMobile;
import com.tordanor.android.mobile.ui.vod.play.VodPlayActivityMobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivityMobile extends MobileBaseActivity implements ScreenViewsManagerable, MainView, ScreenLauncher, DataSynchronizable, LogoutUtil.InitStarterable {
    /**
     * Intent extra key for a boolean asking the screen to scroll back to a saved element;
     * moveToMainScreen sets it.
     */
    public static final String KEY_SCROLL_TO_SAVED_ELEMENT = "KEY_SCROLL_TO_SAVED_ELEMENT";

    public static final String THEME_VIDEO_TYPE_NO_VIDEO = "No_Video";
    public static final String THEME_VIDEO_TYPE_VIDEO_BOX = "Video_Box";
    public static final String THEME_VIDEO_TYPE_BACKGROUND_VIDEO = "Background_Video";

    public static final String START_PAGE_TV = "TV";
    public static final String START_PAGE_CATCHUP = "Catchup";
    public static final String START_PAGE_VOD = "Vod";
    public static final String START_PAGE_RADIO = "Radio";
    public static final String START_PAGE_LIBRARY = "Library";
    /**
     * Intent extra key for the starting bottom navigation item id;
     * BottomNavigationItem.NON_CORRECT_NAVIGATION_ITEM_ID stored here means no start page was
     * requested.
     */
    public static final String KEY_BOTTOM_NAVIGATION_ITEM_ID = "BottomNavigationItemID";
    /**
     * The same tag is used both to add and to find the headless MainMaintainFragment, so both
     * lookups in this class must use it.
     */
    public static final String FRAGMENT_TAG_MAIN_MAINTAIN_FRAGMENT = "FRAGMENT_TAG_MAIN_MAINTAIN_FRAGMENT";

    private MainPresenter mainPresenter;
    /**
     * Built at construction, so it already exists when onCreate forwards to it.
     */
    private ScreenViewsManager screenViewsManager = new MainScreenViewsManager();
    /**
     * True only when the activity started with no saved state; callers can read and reset it
     * through isFirstActivityCreated and setFirstActivityCreated.
     */
    private boolean firstActivityCreating;

    /**
     * Adds the fragment without a container view and commits with commitNow, so it is attached
     * before this method returns and a following findFragmentByTag call finds it.
     */
    private MainMaintainFragment createMaintatinFragment(FragmentManager fragmentManager) {
        MainMaintainFragment maintatinFragment = new MainMaintainFragment();
        fragmentManager.beginTransaction().add(maintatinFragment, FRAGMENT_TAG_MAIN_MAINTAIN_FRAGMENT).commitNow();
        return maintatinFragment;
    }

    @Override
    public ScreenViewsManager getScreenViewManager() {
        return screenViewsManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a configuration change or process restore, savedInstanceState is non-null and the
        // flag keeps its default of false.
        if (savedInstanceState == null) {
            firstActivityCreating = true;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment manager restores tagged fragments on recreation, so a new one is created
        // only when none is found, which avoids adding a duplicate.
        MainMaintainFragment maintatinFragment = (MainMaintainFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_MAIN_MAINTAIN_FRAGMENT);
        if (maintatinFragment == null) {
            createMaintatinFragment(fragmentManager);
        }

        // The views manager is set up before the presenter is created, so account callbacks
        // triggered by getAccount reach an initialised manager.
        screenViewsManager.onCreate(this, savedInstanceState);
        maPresenterCreate();
        mainPresenter.getAccount();
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {
        screenViewsManager.onResumeAfterBackgroundOnPause(isNoneFullScreenActivityStarted);
    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {
        screenViewsManager.onActivityIsGoingToBackgroundPostUserAction(isNoneFullScreenActivityStarted);
    }

    @Override
    protected void onStart() {
        super.onStart();
        screenViewsManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenViewsManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        screenViewsManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        screenViewsManager.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        screenViewsManager.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        screenViewsManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The views manager gets the event first; when it returns true, the default dispatch
        // through super is skipped.
        return screenViewsManager.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return screenViewsManager.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The result comes entirely from the views manager; the superclass implementation is not
        // called.
        return screenViewsManager.onCreateOptionsMenu(this, menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super runs first, then the presenter is torn down, and the views manager is torn down
        // last.
        mainPresenter.onDestroy();
        screenViewsManager.onDestroy();
    }

    @Override
    public boolean isFirstActivityCreated() {
        return firstActivityCreating;
    }

    @Override
    public void setFirstActivityCreated(boolean firstActivityCreated) {
        this.firstActivityCreating = firstActivityCreated;
    }

    @Override
    public String getStartedContextName() {
        // Returns the class name of the activity that called moveToMainScreen, stored under the
        // "running_context" extra, or null when the intent lacks that extra.
        return getIntent().getStringExtra("running_context");
    }

    @Override
    public void setUserAccount(UserData userAccount) {
        screenViewsManager.fillInfoBlock(this);
    }

    @Override
    public void playChannel(PlaybackUrl urlChannel, Channel.SimpleChannelModel simpleChannelModel) {
        screenViewsManager.playChannel(urlChannel, simpleChannelModel);
    }

    @Override
    public boolean switchOnVideoBox(UserData userAccount) {
        return screenViewsManager.switchOnVideoBox(userAccount);
    }

    @Override
    public void startVideo(UserData userAccount) {
        screenViewsManager.startVideo(userAccount);
    }

    @Override
    public boolean redirectToStartPage(UserData userAccount) {
        return screenViewsManager.redirectToStartPage(userAccount);
    }

    @Override
    public boolean redirectToPage() {
        // For example, moveToMainScreen called with a null item stores
        // NON_CORRECT_NAVIGATION_ITEM_ID, so this returns false and leaves page selection to the
        // caller; a real item id is passed to the views manager and true is returned.
        int bottomNavigID = getIntent().getIntExtra(KEY_BOTTOM_NAVIGATION_ITEM_ID, BottomNavigationItem.NON_CORRECT_NAVIGATION_ITEM_ID);
        if (bottomNavigID != BottomNavigationItem.NON_CORRECT_NAVIGATION_ITEM_ID) {
            screenViewsManager.redirectToStartPage(bottomNavigID);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void maPresenterCreate() {
        // Uses the application object cast to AppTordanor, so the app must run with that
        // Application class.
        mainPresenter = new MainPresenterImpl((AppTordanor) getApplication(), this);
    }

    @Override
    public void showVodPlayScreen(boolean isSearch, int pagePosition, int onPageposition, long vodCategoryId) {
        VodPlayActivityMobile.moveToPlayActivity(this, isSearch, pagePosition, onPageposition, vodCategoryId);
    }

    @Override
    public void showVodPlayScreen(boolean isSearch, int pagePosition, int onPageposition, String pattern) {
        VodPlayActivityMobile.moveToPlayActivity(this, isSearch, pagePosition, onPageposition, pattern);
    }

    @Override
    @Deprecated
    public void showCatchupPlayScreen(Channel channel, CatchupHelper selectedCatchUpHelper, HashMap<Date, ArrayList<CatchupHelper>> channelCatchUpsHelpersOfChannel) {
        CatchUpPlayActivityMobile.moveToPlayActivity(this, channel, selectedCatchUpHelper, channelCatchUpsHelpersOfChannel);
    }

    @Override
    public void showCatchupPlayScreen(CatchUp catchUp, CatchupHelper selectedCatchUpHelper, HashMap<Date, ArrayList<CatchupHelper>> catchUpsHelpersOfCatchUp) {
        CatchUpPlayActivityMobile.moveToPlayActivity(this, catchUp, selectedCatchUpHelper, catchUpsHelpersOfCatchUp);
    }

    @Override
    public void showTVPlayScreen(TVChannel channel) {
        // The selected channel is stored through UtilsCore before the play activity is started.
        UtilsCore.saveCurrentChannelSimpleModel(this, channel);
        TVPlayActivityMobile.moveToPlayActivity(this, channel);
    }

    @Override
    public void removeItemsCRUTCH(List<LibraryRecord> records) {
        screenViewsManager.onRemovedRecordsCRUTCH(records);
    }

    @Override
    public void onSendSaveRecordRequest(int playbackUrlId, int startTime, int finisTime, String recordName) {
        screenViewsManager.onSendSaveRecordRequest(playbackUrlId, startTime, finisTime, recordName);
    }

    @Override
    public void onSendRetryRequest(LibraryRecord libraryRecord) {
        screenViewsManager.onSendRetryRequest(libraryRecord);
    }

    @Override
    public CommonRecordsRefreshableInteractorImpl getCommonRecordsRefreshInteractor() {
        // This is the same find-or-create step as in onCreate, so a caller still gets an
        // interactor if the maintain fragment is missing at this point.
        FragmentManager fragmentManager = getSupportFragmentManager();
        MainMaintainFragment maintatinFragment = (MainMaintainFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_MAIN_MAINTAIN_FRAGMENT);
        if (maintatinFragment == null) {
            maintatinFragment = createMaintatinFragment(fragmentManager);
        }
        // The interactor is obtained from the maintain fragment using the application context cast
        // to AppTordanor.
        return maintatinFragment.getCommonRecordsRefreshableInteractor((AppTordanor) getApplicationContext());
    }

    public static void moveToMainScreen(Context context) {
        // Opens the main screen with no start page and no scroll request.
        moveToMainScreen(context, null);
    }

    public static void moveToMainScreen(Context context, @Nullable BottomNavigationItem startBottomNavigationItem) {
        moveToMainScreen(context, startBottomNavigationItem, false);
    }

    public static void moveToMainScreen(Context context, @Nullable BottomNavigationItem startBottomNavigationItem, boolean ifScrollToSavedElement) {
        final Intent intent = new Intent(context, MainActivityMobile.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing instance in the task
        // instead of stacking a new one on top of them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("running_context", context.getClass().getName());
        // A null item is encoded as the NON_CORRECT_NAVIGATION_ITEM_ID sentinel that
        // redirectToPage checks.
        int bottomNavigationID = startBottomNavigationItem != null ? startBottomNavigationItem.getBottomNavigationItemNameID() : BottomNavigationItem.NON_CORRECT_NAVIGATION_ITEM_ID;
        intent.putExtra(KEY_BOTTOM_NAVIGATION_ITEM_ID, bottomNavigationID);
        intent.putExtra(KEY_SCROLL_TO_SAVED_ELEMENT, ifScrollToSavedElement);
        context.startActivity(intent);
    }

    @Override
    public void startInit() {
        // Passes this activity to InitMobileActivity.startInit as the starting context.
        InitMobileActivity.startInit(this);
    }
}
