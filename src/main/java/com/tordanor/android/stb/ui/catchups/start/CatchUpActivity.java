/*
 * Runs the three-column catch-up screen: channels, their days, and the programmes of the focused
 * day. onCreate builds one TextAdapter per column, blocks the UI and asks the presenter for the
 * channels. setCatchUpsV3 selects the channel given in the intent and loads its days.
 * setCatchUpsHelpersV3 fills the days, newest first, and the programmes of the chosen day, and
 * selects the intent's programme once. Each days request is tied to loadedCatchUp, and any answer
 * for another channel is dropped. Clicking a programme hands the whole day's list to the player.
 */
package com.tordanor.android.stb.ui.catchups.start;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenter;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenterImpl;
import com.tordanor.android.core.mvp.catchup.CatchUpListView;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.BaseStbActivity;
import com.tordanor.android.stb.ui.catchups.play.CatchUpPlayActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Catch-up: the channels that have catch-ups, the days of the focused channel, the programmes of the focused day.
 * A chosen programme plays in CatchUpPlayActivity with the other programmes of its day.
 * The main menu page opens it on the channel, day and programme of a recently watched catch-up.
 */
public class CatchUpActivity extends BaseStbActivity implements CatchUpListView {

    private static final String EXTRA_CHANNEL_ID = "catch_up_channel_id";
    private static final String EXTRA_DATE = "catch_up_date";
    private static final String EXTRA_CATCH_UP_HELPER = "catch_up_helper";
    /**
     * Delay after a channel gets focus before its days are requested, so moving quickly down the
     * list asks only for the channel where focus stops.
     */
    private static final long LOAD_DAYS_DELAY_MILLIS = 400;

    private CatchUpListPresenter catchUpListPresenter;

    private VerticalGridView channelsGrid;
    private VerticalGridView datesGrid;
    private VerticalGridView programmesGrid;
    private View noContentView;

    private TextAdapter<CatchUp> channelsAdapter;
    private TextAdapter<Date> datesAdapter;
    private TextAdapter<CatchupHelper> programmesAdapter;

    /**
     * Programmes of the loaded channel by day; the dates column is built from its keys and
     * showProgrammes looks days up in it, so dates must match keys by equals.
     */
    private HashMap<Date, ArrayList<CatchupHelper>> catchUpMap = new HashMap<>();
    /**
     * Channel whose days were last requested; it is compared with response ids to drop answers for
     * other channels.
     */
    @Nullable
    private CatchUp loadedCatchUp;
    /**
     * Channel last focused or clicked, and the one loadDays will request next.
     */
    @Nullable
    private CatchUp focusedCatchUp;

    /**
     * Channel, day and programme to select on opening, read from the intent; -1 and nulls mean the
     * first channel and the newest day.
     */
    private long initialChannelId;
    @Nullable
    private Date initialDate;
    @Nullable
    private CatchupHelper initialCatchUpHelper;

    public static void moveToCatchUpsScreen(Context context, long channelId, Date date, CatchupHelper catchupHelper) {
        Intent intent = new Intent(context, CatchUpActivity.class);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        // A null date adds no extra, so onCreate reads the default -1 and leaves initialDate null.
        if (date != null) {
            intent.putExtra(EXTRA_DATE, date.getTime());
        }
        intent.putExtra(EXTRA_CATCH_UP_HELPER, catchupHelper);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catch_up_stb);

        initialChannelId = getIntent().getLongExtra(EXTRA_CHANNEL_ID, -1);
        long dateMillis = getIntent().getLongExtra(EXTRA_DATE, -1);
        // The extra becomes a Date that setCatchUpsHelpersV3 looks for among the day keys with
        // indexOf.
        initialDate = dateMillis != -1 ? DateFormatUtils.getDatePartAsDate(dateMillis) : null;
        initialCatchUpHelper = getIntent().getParcelableExtra(EXTRA_CATCH_UP_HELPER);

        channelsGrid = findViewById(R.id.catch_up_channels);
        datesGrid = findViewById(R.id.catch_up_dates);
        programmesGrid = findViewById(R.id.catch_up_programmes);
        noContentView = findViewById(R.id.catch_up_no_content);

        channelsAdapter = new TextAdapter<CatchUp>() {
            @Override
            String getText(CatchUp catchUp) {
                TVChannel channel = catchUp.getTVChannel();
                return channel != null ? channel.getChannelNumber() + "  " + channel.getName() : "";
            }

            @Override
            void onItemFocused(CatchUp catchUp) {
                focusedCatchUp = catchUp;
                // Each new focus cancels the pending load and restarts the delay, so passing five
                // channels within 400 ms requests only the last.
                channelsGrid.removeCallbacks(loadDaysRunnable);
                channelsGrid.postDelayed(loadDaysRunnable, LOAD_DAYS_DELAY_MILLIS);
            }

            @Override
            void onItemClicked(CatchUp catchUp) {
                // A click loads at once; the delayed run that the focus posted then finds the same
                // channel loaded and does nothing.
                focusedCatchUp = catchUp;
                loadDays();
                datesGrid.requestFocus();
            }
        };
        datesAdapter = new TextAdapter<Date>() {
            @Override
            String getText(Date date) {
                return DateFormatUtils.formEpgDateString(getApplicationContext(), date);
            }

            @Override
            void onItemFocused(Date date) {
                // The programmes come from catchUpMap already in memory, so no delay is needed
                // here.
                showProgrammes(date);
            }

            @Override
            void onItemClicked(Date date) {
                showProgrammes(date);
                programmesGrid.requestFocus();
            }
        };
        programmesAdapter = new TextAdapter<CatchupHelper>() {
            @Override
            String getText(CatchupHelper catchupHelper) {
                String time = DateFormatUtils.formCatchUpTimeString(getApplicationContext(), catchupHelper);
                // Adds the name after the time only when UtilsCore accepts it as a real name.
                return UtilsCore.isProgrammNameNotEmptyOrNA(catchupHelper) ? time + "  " + catchupHelper.getName() : time;
            }

            @Override
            void onItemFocused(CatchupHelper catchupHelper) {
            }

            @Override
            void onItemClicked(CatchupHelper catchupHelper) {
                playCatchUp(catchupHelper);
            }
        };
        channelsGrid.setAdapter(channelsAdapter);
        datesGrid.setAdapter(datesAdapter);
        programmesGrid.setAdapter(programmesAdapter);

        // The presenter must exist before the request, and the UI stays blocked until
        // setCatchUpsV3, onEmptyChannelsResponse or onError unblocks it.
        catchUpListPresenterCreate();
        blockUI();
        catchUpListPresenter.getCatchUpsV3();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending days load so it cannot reach the presenter after onDestroy.
        channelsGrid.removeCallbacks(loadDaysRunnable);
        catchUpListPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected ServiceConnection getStatisticServiceConnection() {
        return null;
    }

    private final Runnable loadDaysRunnable = new Runnable() {
        @Override
        public void run() {
            loadDays();
        }
    };

    private void loadDays() {
        // Skips when nothing is focused or the channel's days are already loaded or requested;
        // otherwise it clears both right columns before the new answer arrives.
        if (focusedCatchUp != null && !focusedCatchUp.equals(loadedCatchUp)) {
            loadedCatchUp = focusedCatchUp;
            catchUpMap = new HashMap<>();
            datesAdapter.setItems(null);
            programmesAdapter.setItems(null);
            catchUpListPresenter.getCatchUpsHelpersV3(focusedCatchUp);
        }
    }

    private void showProgrammes(Date date) {
        List<CatchupHelper> programmes = catchUpMap.get(date);
        // Unknown days give an empty column; the map's list is copied before sorting, so
        // catchUpMap keeps its order.
        List<CatchupHelper> sorted = programmes != null ? new ArrayList<>(programmes) : new ArrayList<CatchupHelper>();
        Collections.sort(sorted, new Comparator<CatchupHelper>() {
            @Override
            public int compare(CatchupHelper first, CatchupHelper second) {
                // Earliest start first.
                return Long.compare(first.getStartTime(), second.getStartTime());
            }
        });
        programmesAdapter.setItems(sorted);
    }

    private void playCatchUp(CatchupHelper catchupHelper) {
        // No channel has been requested yet, so there is no TV channel to pass to the player.
        if (loadedCatchUp == null) {
            return;
        }
        // The player gets a copy of the programmes column, in start-time order, to switch between.
        ArrayList<CatchupHelper> dayProgrammes = new ArrayList<>(programmesAdapter.items);
        CatchUpPlayActivity.moveToCatchUpPlayScreen(this, dayProgrammes, catchupHelper, loadedCatchUp.getTVChannel());
    }

    //////////////////////////////////////////////////
    //          CatchUpListView
    //////////////////////////////////////////////////

    @Override
    public void catchUpListPresenterCreate() {
        catchUpListPresenter = new CatchUpListPresenterImpl((AppTordanor) getApplication(), this,
                UtilsCore.isLibraryEnabledForThisUser(getApplicationContext()));
    }

    @Override
    public void setCatchUpsV3(List<CatchUp> catchUps) {
        unblockUI();
        noContentView.setVisibility(catchUps == null || catchUps.isEmpty() ? View.VISIBLE : View.GONE);
        channelsAdapter.setItems(catchUps);
        if (catchUps == null || catchUps.isEmpty()) {
            return;
        }
        // Falls back to the first channel when no channel has the intent's id; with the default -1
        // the first is chosen unless a channel has id -1.
        int position = 0;
        for (int i = 0; i < catchUps.size(); i++) {
            TVChannel channel = catchUps.get(i).getTVChannel();
            if (channel != null && channel.getId() == initialChannelId) {
                position = i;
                break;
            }
        }
        focusedCatchUp = catchUps.get(position);
        channelsGrid.setSelectedPosition(position);
        channelsGrid.requestFocus();
        // Loads the selected channel's days at once, without the focus delay.
        loadDays();
    }

    @Override
    public void setCatchUpsHelpersV3(HashMap<Date, ArrayList<CatchupHelper>> catchups, long catchUpsId) {
        // Days of a channel other than the one last requested are ignored, so a late answer cannot
        // overwrite the current columns.
        if (loadedCatchUp == null || loadedCatchUp.getId() != catchUpsId) {
            return;
        }
        catchUpMap = catchups != null ? catchups : new HashMap<Date, ArrayList<CatchupHelper>>();
        List<Date> dates = new ArrayList<>(catchUpMap.keySet());
        // Newest day first.
        Collections.sort(dates, Collections.reverseOrder());
        datesAdapter.setItems(dates);
        if (dates.isEmpty()) {
            programmesAdapter.setItems(null);
            return;
        }
        // The intent's day if it is among the keys, else the newest, position 0.
        int datePosition = initialDate != null ? dates.indexOf(initialDate) : -1;
        if (datePosition < 0) {
            datePosition = 0;
        }
        datesGrid.setSelectedPosition(datePosition);
        showProgrammes(dates.get(datePosition));

        if (initialCatchUpHelper != null) {
            // Looked up by equals in the sorted column; a programme that is not found leaves focus
            // where it was.
            int programmePosition = programmesAdapter.items.indexOf(initialCatchUpHelper);
            if (programmePosition >= 0) {
                programmesGrid.setSelectedPosition(programmePosition);
                programmesGrid.requestFocus();
            }
            // Cleared so later channel loads open on the newest day; when the intent had no
            // programme, initialDate stays and keeps choosing that day for every channel.
            initialCatchUpHelper = null;
            initialDate = null;
        }
    }

    @Override
    public void onEmptyChannelsResponse() {
        unblockUI();
        channelsAdapter.setItems(null);
        noContentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEmptyCatchUpsResponseV3(long catchUpId) {
        // Same channel check as setCatchUpsHelpersV3; only the current channel's empty answer
        // clears the columns.
        if (loadedCatchUp == null || loadedCatchUp.getId() != catchUpId) {
            return;
        }
        catchUpMap = new HashMap<>();
        datesAdapter.setItems(null);
        programmesAdapter.setItems(null);
    }

    /**
     * Only the V3 calls drive this screen; this and the following callbacks do nothing here.
     */
    @Override
    @Deprecated
    public void setChannels(List<TVChannel> channels) {
    }

    @Override
    @Deprecated
    public void setCatchUpsHelpers(HashMap<Date, ArrayList<CatchupHelper>> catchups, long channelId) {
    }

    @Override
    @Deprecated
    public void onEmptyCatchUpsResponse(long channelId) {
    }

    @Override
    public void onSuccessStartAddRecord(BaseEntity result) {
    }

    @Override
    public void onSuccessUploadRecord(LibraryRecord libraryRecord) {
    }

    @Override
    public void onFailAddRecord() {
    }

    @Override
    public void onRecordsOfCatchUpHelperUploaded(CatchupHelper requestHelper) {
    }

    @Override
    public void onRecordsLoaded(List<LibraryRecord> libraryRecords, int lastCatchUpChannelIndex, int currentCatchUpId) {
    }

    @Override
    public void onError(@Nullable Throwable error) {
        // Unblocks first, so an error during the channels request does not leave the UI blocked.
        unblockUI();
        super.onError(error);
    }

    /**
     * A column of one-line items; focus and click are passed on.
     */
    private abstract static class TextAdapter<T> extends RecyclerView.Adapter<TextAdapter.TextViewHolder> {
        final List<T> items = new ArrayList<>();

        abstract String getText(T item);

        abstract void onItemFocused(T item);

        abstract void onItemClicked(T item);

        /**
         * Copies into the adapter's own list; null empties the column, and every row is rebound.
         */
        void setItems(@Nullable List<T> newItems) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_category_item, parent, false);
            // Makes each row as wide as its column.
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            return new TextViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final TextViewHolder holder, int position) {
            holder.textView.setText(getText(items.get(position)));
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The position is read when the event happens, not when the row is bound,
                    // because setItems can change the list in between; NO_POSITION rows, waiting
                    // for a layout, are skipped.
                    int adapterPosition = holder.getAdapterPosition();
                    if (hasFocus && adapterPosition != RecyclerView.NO_POSITION) {
                        onItemFocused(items.get(adapterPosition));
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        onItemClicked(items.get(adapterPosition));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class TextViewHolder extends RecyclerView.ViewHolder {
            final TextView textView;

            TextViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.stb_category_item_name);
            }
        }
    }
}
