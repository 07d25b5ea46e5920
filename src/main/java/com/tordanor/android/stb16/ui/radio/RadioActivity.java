/*
 * Radio screen with a horizontal category list and a vertical station list fed by RequestEngine,
 * plus a player for the chosen station. Choosing a category stores its id and reloads the
 * stations. Clicking a station plays it, marks it in the list and shows its name. Each onStart
 * refetches categories and stations and resumes the last station, since onStop stops the player;
 * request failures and announcements go through the MediaActivity handlers.
 */
package com.tordanor.android.stb16.ui.radio;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.RadioChannel;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.MediaActivity;
import com.tordanor.android.stb16.ui.radio.categories.RadioCategoriesAdapter;
import com.tordanor.android.stb16.ui.tv.ChannelListAdapter;
import com.tordanor.android.stb16.ui.tv.TVActivity;
import com.tordanor.android.stb16.ui.tv.categories.TVCategoriesRecyclerView;

import java.util.List;

import retrofit2.Response;

/**
 * The radio: the stations of the chosen category (GET api/media/channels/?type=RADIO); choosing one plays it.
 */
public class RadioActivity extends MediaActivity {

    private TordanorVideo tordanorVideo;
    private RadioCategoriesAdapter categoriesAdapter;
    private TVCategoriesRecyclerView categoriesRecyclerView;
    private RecyclerView channelsRecyclerView;
    private ChannelListAdapter<RadioChannel> channelsAdapter;
    private TextView playingNameTv;
    private View noChannelsMessage;

    /**
     * Null until a station is clicked; it outlives onStop so onStart can play it again.
     */
    @Nullable
    private RadioChannel currentChannel;
    /**
     * 0 until a category is chosen; it is sent as the category id of every station request.
     */
    private long currentCategoryId = 0L;

    public static void moveToRadioScreen(Context context) {
        Intent intent = new Intent(context, RadioActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_stb16);

        tordanorVideo = (TordanorVideo) findViewById(R.id.radio_player);
        // The player is given the application and the activity's announce presenter before
        // anything is played.
        tordanorVideo.setAppTordanor((AppTordanor) getApplication());
        tordanorVideo.setAnnouncePresenter(announcePresenter);
        playingNameTv = (TextView) findViewById(R.id.radio_playing_name);
        noChannelsMessage = findViewById(R.id.radio_no_channels);

        categoriesRecyclerView = (TVCategoriesRecyclerView) findViewById(R.id.radio_categories_list);
        categoriesAdapter = new RadioCategoriesAdapter(this);
        // Categories are laid out in a horizontal row and stations in a vertical list.
        categoriesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoriesRecyclerView.setAdapter(categoriesAdapter);
        categoriesRecyclerView.setListeners(new TVActivity.OnCategoryChosen() {
            @Override
            public void onCategoryChosen(Category category) {
                // The id is kept in a field and used by every later loadChannels, including the
                // one in onStart.
                categoriesAdapter.setChooseCategory(category);
                currentCategoryId = category.getId();
                loadChannels();
            }
        }, new TVActivity.OnCategoriesEventWithFocusChanging() {
            @Override
            public boolean onCategoriesEventWithFocusChanging(int keyCode, KeyEvent event) {
                // Down from the categories moves focus to the station list; other keys return
                // false for default handling.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    categoriesRecyclerView.clearFocus();
                    channelsRecyclerView.requestFocus();
                    return true;
                }
                return false;
            }
        });

        channelsRecyclerView = (RecyclerView) findViewById(R.id.radio_channels_list);
        channelsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        channelsAdapter = new ChannelListAdapter<>(new ChannelListAdapter.OnChannelClick<RadioChannel>() {
            @Override
            public void onChannelClick(RadioChannel channel) {
                playChannel(channel);
            }
        });
        channelsRecyclerView.setAdapter(channelsAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both requests run on each start, and their answers arrive later on the callbacks below.
        RequestEngine.getInstance((AppTordanor) getApplication()).getRadioCategories(categoriesCallback);
        loadChannels();
        // The last station resumes without waiting for the list, because onStop stopped it.
        if (currentChannel != null) {
            tordanorVideo.switchOnMediaObject(currentChannel);
        }
    }

    @Override
    protected void onStop() {
        // Playback ends whenever the screen stops; onStart restarts the last station.
        tordanorVideo.stopPlayer();
        super.onStop();
    }

    @Override
    protected ServiceConnection getStatisticServiceConnection() {
        // Null before onCreate has set up the player.
        return tordanorVideo != null ? tordanorVideo.getStatisticServiceConnection() : null;
    }

    /**
     * Nothing extra happens around backgrounding, because onStop and onStart already stop and
     * restart playback.
     */
    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {
    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {
    }

    private void loadChannels() {
        RequestEngine.getInstance((AppTordanor) getApplication()).getRadioChannelList(currentCategoryId, MediaStatisticsType.RADIO, channelsCallback);
    }

    private void playChannel(RadioChannel channel) {
        currentChannel = channel;
        // Marks the row, shows the name and starts playback; the category list and focus are left
        // as they are.
        channelsAdapter.setPlayingChannelId(channel.getId());
        playingNameTv.setText(channel.getName());
        tordanorVideo.switchOnMediaObject(channel);
    }

    private void onChannelsLoaded(List<RadioChannel> channels) {
        channelsAdapter.setChannels(channels);
        // An empty result shows the no-stations message and keeps whatever is playing.
        noChannelsMessage.setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);
        if (!channels.isEmpty()) {
            // Posted so the first row's holder is looked up after the new list is laid out; focus
            // moves there only when the user is not in the category list.
            channelsRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder holder = channelsRecyclerView.findViewHolderForAdapterPosition(0);
                    if (holder != null && !categoriesRecyclerView.hasFocus()) {
                        holder.itemView.requestFocus();
                    }
                }
            });
        }
    }

    /**
     * Both callbacks are created with the activity, so they exist before onCreate. Both return
     * onResponseListener, so announcements reach getAnnouncement.
     */
    private final RetrofitMigrationCallback<List<Category>> categoriesCallback = new RetrofitMigrationCallback<List<Category>>() {
        @Override
        public OnResponseListener getOnResponseListener() {
            return onResponseListener;
        }

        @Override
        public void success(List<Category> categories, Response response) {
            // The category list is replaced with the answer; this does not select a category.
            categoriesAdapter.setCategoriesList(categories);
        }

        @Override
        public void failure(@Nullable Throwable throwable, @Nullable Response response) {
            showFailure(throwable, response);
        }
    };

    private final RetrofitMigrationCallback<List<RadioChannel>> channelsCallback = new RetrofitMigrationCallback<List<RadioChannel>>() {
        @Override
        public OnResponseListener getOnResponseListener() {
            return onResponseListener;
        }

        @Override
        public void success(List<RadioChannel> channels, Response response) {
            onChannelsLoaded(channels);
        }

        @Override
        public void failure(@Nullable Throwable throwable, @Nullable Response response) {
            showFailure(throwable, response);
        }
    };

    /**
     * A throwable takes precedence over a response; with both null, nothing is shown.
     */
    private void showFailure(@Nullable Throwable throwable, @Nullable Response response) {
        if (throwable != null) {
            onError(throwable);
        } else if (response != null) {
            onUnsuccessful(response);
        }
    }

    private final OnResponseListener onResponseListener = new OnResponseListener() {
        @Override
        public void onAnnouncement() {
            getAnnouncement();
        }
    };
}
