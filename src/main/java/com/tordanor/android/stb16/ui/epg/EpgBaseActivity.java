/*
 * Holds what both guide screens share. It keeps a remembered channel, restored from saved instance
 * state or else from the stored current channel. It stores that channel when the screen saves
 * state or returns to the main screen, and opens the TV screen for a chosen channel. It blocks
 * every key except Back from each onStart until a subclass calls startPagination. It also picks
 * the phone or TV-box guide for the device.
 */
package com.tordanor.android.stb16.ui.epg;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.ui.MediaActivity;
import com.tordanor.android.stb16.ui.main.MainActivity;
import com.tordanor.android.stb16.ui.tv.TVActivity;

public abstract class EpgBaseActivity extends MediaActivity {
    /**
     * Both subclasses use this one key, built from EpgActivity's class name.
     */
    public static final String KEY_SELECTED_CHANNEL = EpgActivity.class.getCanonicalName() + "KEY_SELECTED_CHANNEL";

    protected Channel.SimpleChannelModel choosedChannel = new Channel.SimpleChannelModel();

    protected boolean firstBootFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SELECTED_CHANNEL)) {
            choosedChannel.updateData((MediaObject) savedInstanceState.getParcelable(KEY_SELECTED_CHANNEL));
        } else {
            choosedChannel.updateData(UtilsCore.getCurrentChannelSimpleModel(getApplicationContext()));
        }
    }

    @Override
    public void onBackPressed() {
        startMainActivity();
        // The remembered channel is saved and the main screen started before the default Back
        // handling runs.
        super.onBackPressed();
    }

    protected void startMainActivity() {
        saveSelectedChannel();
        MainActivity.moveToMainScreen(this);
    }

    protected void saveSelectedChannel() {
        UtilsCore.saveCurrentChannelSimpleModel(this, choosedChannel);
        // Storing a freshly constructed Category alongside the channel resets the stored TV
        // category.
        UtilsCore.saveCurrentTVCategoryID(this, new Category());
    }

    public static void startTVActivity(Context activity, TVChannel selectedChannel) {
        UtilsCore.saveCurrentChannelSimpleModel(activity, selectedChannel);
        UtilsCore.saveCurrentTVCategoryID(activity, new Category());
        TVActivity.moveToTVScreen(activity, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The channel goes into the bundle for recreation and is also stored for other screens.
        outState.putParcelable(KEY_SELECTED_CHANNEL, choosedChannel);
        saveSelectedChannel();
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start turns key blocking back on, so keys stay blocked until the reloaded data
        // calls startPagination.
        if (firstBootFinished) {
            firstBootFinished = false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // until firstBootFinished is set, every key except Back is consumed
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        } else if (!firstBootFinished) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    protected void startPagination() {
        firstBootFinished = true;
    }


    public static void moveToEpgActivity(Context activity) {
        if (!UtilsCore.isDeviseTVBox(activity)) {
            EpgActivityPhone.moveToEpgActivity(activity);
        } else {
            EpgActivity.moveToEpgActivity(activity);
        }
    }
}
