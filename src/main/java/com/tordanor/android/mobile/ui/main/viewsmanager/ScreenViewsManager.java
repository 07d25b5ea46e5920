/*
 * Declares the contract for an object that runs an activity's screen views. It covers lifecycle
 * callbacks forwarded from the activity, redirects to a start page by navigation ID or by user
 * data, starting video and controlling the video box, options menu handling, library record retry,
 * removal and save requests, channel playback, and touch dispatch. It also exposes the navigation
 * driver, the vertical scroll listener and the filter container. The interface holds only
 * signatures, so call order and shared state are left to implementations.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.PlaybackUrl;
import com.tordanor.android.core.data.UserData;

import java.util.List;

public interface ScreenViewsManager {

    /**
     * Receives the hosting activity together with its saved state, mirroring Activity.onCreate.
     * The later lifecycle methods take no activity argument, apart from fillInfoBlock.
     */
    void onCreate(AppCompatActivity activity, Bundle bundle);

    void fillInfoBlock(Activity activity);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onRestart();

    boolean redirectToStartPage(int bottomNavId);

    boolean redirectToStartPage(UserData userData);

    void startVideo(UserData userData);

    boolean switchOnVideoBox(UserData userData);

    boolean onCreateOptionsMenu(AppCompatActivity activity, Menu menu);

    boolean onOptionsItemSelected(MenuItem item);

    void onActivityIsGoingToBackgroundPostUserAction(boolean isVideoPlayerShown);

    void onResumeAfterBackgroundOnPause(boolean isVideoPlayerShown);

    void onSendRetryRequest(LibraryRecord mRecord);

    void onRemovedRecordsCRUTCH(List<LibraryRecord> records);

    void onSendSaveRecordRequest(int time, int time1, int time2, String name);

    BottomNavigationDriver getBottomNavigationDriver();

    VerticalListScrollListener getVerticalListScrollListener();

    void playChannel(PlaybackUrl aLong, Channel.SimpleChannelModel aChannel);

    FilterContainer getFilterContainer();

    boolean dispatchTouchEvent(MotionEvent ev);
}
