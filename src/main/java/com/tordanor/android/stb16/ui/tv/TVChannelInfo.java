/*
 * Shows one TV channel's header (number, name, resolution, logo) and its guide: the current
 * programme with start and stop times and a progress bar, up to two following programmes, and a
 * description panel. Every constructor runs initComponent, which inflates the layout and caches
 * the child views that every setter then writes to. setChannel fills the header. setProgrammes
 * treats the first list element as the current programme and the next two as upcoming. setNumber
 * overwrites the number field with typed digits padded by underscores.
 */
package com.tordanor.android.stb16.ui.tv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.OrderType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.ResolutionTextView;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb16.R;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TVChannelInfo extends RelativeLayout {
    private TextView channelNumberTv;
    private TextView channelNameTv;
    private ResolutionTextView channelResolutionTv;
    private TextView currProgrammeTv;
    private TextView currProgrammeStartTv;
    private TextView currProgrammeStopTv;
    private TextView programme1Tv;
    private TextView programme2Tv;
    private TextView time1Tv;
    private TextView time2Tv;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private LinearLayout descriptionLayout;
    private TextView descriptionTv;
    private TextView descriptionCurrProgrammeNameTv;
    private ImageView icon;
    /**
     * Placeholder text shown wherever a programme title or description is null.
     */
    private String noneName;

    /**
     * Last channel passed to setChannel; it is only stored here.
     */
    private TVChannel channel;

    public TVChannelInfo(Context context) {
        super(context);
        initComponent();
    }

    public TVChannelInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public TVChannelInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    private void initComponent() {
        noneName = getContext().getString(R.string.stb16_none_elastic_resourse);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views to this view, so the
        // findViewById lookups below can reach them.
        inflater.inflate(R.layout.stb16_tv_channel_info_layout, this);
        channelNameTv = (TextView) findViewById(R.id.tv_channel_info_name);
        channelNumberTv = (TextView) findViewById(R.id.tv_channel_info_number);
        channelResolutionTv = (ResolutionTextView) findViewById(R.id.tv_channel_info_resolution);
        currProgrammeStartTv = (TextView) findViewById(R.id.tv_channel_info_progress_start);
        currProgrammeStopTv = (TextView) findViewById(R.id.tv_channel_info_progress_stop);
        currProgrammeTv = (TextView) findViewById(R.id.tv_channel_info_curr_programme);
        progressBar = (ProgressBar) findViewById(R.id.tv_channel_info_progress_bar);
        programme1Tv = (TextView) findViewById(R.id.tv_channel_info_next_program_name1);
        programme2Tv = (TextView) findViewById(R.id.tv_channel_info_next_program_name2);
        time1Tv = (TextView) findViewById(R.id.tv_channel_info_next_program_time1);
        time2Tv = (TextView) findViewById(R.id.tv_channel_info_next_program_time2);
        progressLayout = (RelativeLayout) findViewById(R.id.tv_channel_info_progress_layout);
        descriptionLayout = (LinearLayout) findViewById(R.id.tv_channel_info_description_layout);
        descriptionTv = (TextView) findViewById(R.id.tv_channel_info_description_text);
        descriptionCurrProgrammeNameTv = (TextView) findViewById(R.id.tv_channel_info_description_curr_programme);
        icon = (ImageView) findViewById(R.id.tv_channel_info_icon);
    }

    public void setChannel(TVChannel channel) {
        this.channel = channel;
        channelNameTv.setText(channel.getName());
        // The number is only shown for the Default order type; any other order blanks it.
        if (channel.getOrderType() == OrderType.Default) {
            channelNumberTv.setText(String.valueOf(channel.getChannelNumber()));
        } else {
            channelNumberTv.setText("");
        }
        channelResolutionTv.setResolution(channel.getResolution());
        // INVISIBLE keeps the logo's space in the layout, and clearing the drawable stops the
        // previous channel's logo from staying on screen.
        if (channel.getSmallLogoUrl() != null) {
            icon.setVisibility(VISIBLE);
            Picasso.with(getContext()).load(channel.getSmallLogoUrl()).into(icon);
        } else {
            icon.setVisibility(INVISIBLE);
            icon.setImageDrawable(null);
        }
    }

    public void setProgrammes(List<Programme> programmes, boolean showDescriptionLayout) {
        // A null or empty list hides the whole guide and the description panel, whatever
        // showDescriptionLayout says.
        if (programmes == null || programmes.isEmpty()) {
            changeVisibility(false, false);
        } else {
            changeVisibility(true, showDescriptionLayout);
            setCurrProgramme(programmes.get(0));
            Iterator<Programme> iterator = programmes.iterator();
            // Skips the first element, which has already been shown as the current programme.
            iterator.next();
            // With a two-element list, the first upcoming slot is filled and the second is hidden.
            if (iterator.hasNext()) {
                Programme programme = iterator.next();
                setNextProgramme(programme1Tv, time1Tv, programme);
            } else {
                changeNextProgrammeVisibility(programme1Tv, time1Tv, false);
            }
            if (iterator.hasNext()) {
                Programme programme = iterator.next();
                setNextProgramme(programme2Tv, time2Tv, programme);
            } else {
                changeNextProgrammeVisibility(programme2Tv, time2Tv, false);
            }
        }
    }


    /**
     * INVISIBLE rather than GONE keeps the hidden views' space, so the layout does not shift when
     * the guide comes and goes.
     */
    private void changeVisibility(boolean visible, boolean showDescriptionLayout) {
        progressBar.setVisibility(visible ? VISIBLE : INVISIBLE);
        currProgrammeStartTv.setVisibility(visible ? VISIBLE : INVISIBLE);
        currProgrammeStopTv.setVisibility(visible ? VISIBLE : INVISIBLE);
        currProgrammeTv.setVisibility(visible ? VISIBLE : INVISIBLE);
        changeNextProgrammeVisibility(programme1Tv, time1Tv, visible);
        changeNextProgrammeVisibility(programme2Tv, time2Tv, visible);
        progressLayout.setVisibility(visible ? VISIBLE : INVISIBLE);
        // The description panel follows its own flag, not visible, so it can stay hidden while the
        // guide is shown.
        descriptionLayout.setVisibility(showDescriptionLayout ? VISIBLE : INVISIBLE);
    }

    private void changeNextProgrammeVisibility(TextView programmeTv, TextView timeTv, boolean visible) {
        programmeTv.setVisibility(visible ? VISIBLE : INVISIBLE);
        timeTv.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    private void setCurrProgramme(Programme programme) {
        // The same title, or the placeholder, is also written to the description panel below.
        currProgrammeTv.setText(programme.getTitle() != null ? programme.getTitle() : noneName);
        Date start = new Date(programme.getStart().getTime());
        Date stop = new Date(programme.getStop().getTime());
        currProgrammeStartTv.setText(DateFormatUtils.formCurrProgrammeDateString(getContext().getApplicationContext(), start));
        currProgrammeStopTv.setText(DateFormatUtils.formCurrProgrammeDateString(getContext().getApplicationContext(), stop));
        // Example: a 60-minute programme has len 3,600,000 ms. If it started 15 minutes ago,
        // elapsed is 900,000, and with a max of 100 the progress is 0.25 × 100 = 25.
        long len = (stop.getTime() - start.getTime());
        // elapsed is a float so that elapsed / len is a fractional division rather than an integer
        // one that would truncate to 0.
        float elapsed = (System.currentTimeMillis() - start.getTime());
        float max = progressBar.getMax();
        int progress = (int) ((elapsed / len) * max);
        progressBar.setProgress(progress);
        // Forces a redraw so the new progress appears at once.
        progressBar.invalidate();
        descriptionTv.setText(programme.getDescription() != null ? programme.getDescription() : noneName);
        descriptionCurrProgrammeNameTv.setText(programme.getTitle() != null ? programme.getTitle() : noneName);
    }

    private void setNextProgramme(TextView programmeNameTv, TextView timeTv, Programme programme) {
        // The slot is made visible again because an earlier call with a shorter list may have
        // hidden it.
        changeNextProgrammeVisibility(programmeNameTv, timeTv, true);
        programmeNameTv.setText(programme.getTitle() != null ? programme.getTitle() : noneName);
        // The time text is built from the whole programme, not only its start date as with the
        // current programme.
        timeTv.setText(DateFormatUtils.formProgrammeTimeString(getContext().getApplicationContext(), programme));
    }

    /**
     * Pads the typed digits with underscores to five characters: "" gives "_____" and "12" gives
     * "12___". Strings of five or more characters are shown unchanged.
     */
    public void setNumber(String numberStr) {
        if (numberStr.length() == 0) {
            numberStr += "_____";
        } else if (numberStr.length() == 1) {
            numberStr += "____";
        } else if (numberStr.length() == 2) {
            numberStr += "___";
        } else if (numberStr.length() == 3) {
            numberStr += "__";
        } else if (numberStr.length() == 4) {
            numberStr += "_";
        }
        channelNumberTv.setText(numberStr);
    }
}
