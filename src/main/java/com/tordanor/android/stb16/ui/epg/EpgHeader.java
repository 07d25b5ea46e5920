/*
 * Shows the header above the guide: channel name and resolution, the current programme's time,
 * title and description, and a video player. setChannelAndProgramme stores the pair and fills the
 * text views; showChannelVideo does the same and then starts the channel in the player unless it
 * is already playing it. The isChannelShows checks compare the stored channel and programme with
 * the player's state.
 */
package com.tordanor.android.stb16.ui.epg;

import android.content.Context;
import android.content.ServiceConnection;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenter;
import com.tordanor.android.core.ui.common.ResolutionTextView;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb16.R;

public class EpgHeader extends LinearLayout {

    private TordanorVideo videoView;

    private TextView channelNameTv;
    private ResolutionTextView channelResolutionTv;

    private TextView currProgrammeTimeTv;
    private TextView currProgrammeNameTv;
    private TextView currProgrammeDescriptionTv;

    /**
     * Placeholder text shown when a programme has no title or description.
     */
    private String noneName;

    private TVChannel channel;
    private Programme programme;

    public EpgHeader(Context context) {
        super(context);
        initComponent();
    }

    public EpgHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public EpgHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    private void initComponent() {
        noneName = getContext().getString(R.string.stb16_none_elastic_resourse);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stb16_epg_header_layout, this);

        formPressOkLabel();

        channelNameTv = (TextView) findViewById(R.id.epg_header_channel_name);
        channelResolutionTv = (ResolutionTextView) findViewById(R.id.epg_header_channel_resolution);

        currProgrammeNameTv = (TextView) findViewById(R.id.epg_header_current_programme_name);
        currProgrammeTimeTv = (TextView) findViewById(R.id.epg_header_current_programme_time);
        currProgrammeDescriptionTv = (TextView) findViewById(R.id.epg_header_current_programme_description);

        videoView = (TordanorVideo) findViewById(R.id.epg_header_tv_screen);
    }

    /**
     * The resource string is parsed as HTML so its markup shows as styled text; it runs after
     * inflation because it looks up the label in the inflated layout.
     */
    private void formPressOkLabel() {
        TextView pressOkTv = (TextView) findViewById(R.id.epg_header_press_ok);
        CharSequence htmlText = Html.fromHtml(getContext().getString(R.string.stb16_epg_header_press_ok));
        pressOkTv.setText(htmlText);
    }

    public void setAnnouncePresenter(AnnouncePresenter announcePresenter) {
        videoView.setAnnouncePresenter(announcePresenter);
    }

    /**
     * channel must be non-null, since its name is read directly. A null programme hides the three
     * programme views without clearing them; a later call with a programme makes them visible
     * again.
     */
    public void setChannelAndProgramme(TVChannel channel, Programme programme) {
        this.channel = channel;
        this.programme = programme;

        channelNameTv.setText(channel.getName());
        channelResolutionTv.setResolution(channel.getResolution());
        if (programme != null) {
            currProgrammeTimeTv.setVisibility(VISIBLE);
            currProgrammeTimeTv.setText(DateFormatUtils.formProgrammeTimeString(getContext().getApplicationContext(), programme));
            currProgrammeNameTv.setText((programme.getTitle() != null) ? programme.getTitle() : noneName);
            currProgrammeNameTv.setVisibility(VISIBLE);
            String description = programme.getDescription();
            currProgrammeDescriptionTv.setText((description != null) ? description : noneName);
            currProgrammeDescriptionTv.setVisibility(VISIBLE);
            Log.d("PROG", " "+programme.toString()+" description  "+description);
        } else {
            currProgrammeTimeTv.setVisibility(GONE);
            currProgrammeNameTv.setVisibility(GONE);
            currProgrammeDescriptionTv.setVisibility(GONE);
        }
    }

    /**
     * The stored channel is replaced before the check, so the id comparison passes and the choice
     * rests on whether the player shows this channel and is playing.
     */
    public void showChannelVideo(TVChannel channel, Programme programme) {
        setChannelAndProgramme(channel, programme);
        Log.d("EpgHeader", "forBaseActivity showChannelVideo(Channel channel, Programme programme)   isChannelShows(channel)= " + isChannelShows(channel));
        if (!isChannelShows(channel))
            videoView.switchOnMediaObject(this.channel);
    }

    public boolean isChannelShows(TVChannel channel) {
        return (this.channel != null) && (this.channel.getId() == channel.getId()) && videoView.isChannelShows(channel) && videoView.isPlaying();
    }

    /**
     * Unlike the one-argument form, this does not require the player to be playing, but also needs
     * the stored programme to equal the given one; a null stored programme gives false.
     */
    public boolean isChannelShows(TVChannel channel, Programme programme) {
        boolean theSameChannel = (this.channel != null) && (this.channel.getId() == channel.getId()) && videoView.isChannelShows(channel);
        boolean theSameProgramme = (this.programme != null) && this.programme.equals(programme);

        return (theSameChannel && theSameProgramme);
    }

    public TordanorVideo getVideoView() {
        return videoView;
    }

    /**
     * For the case of no channels: hides the player's progress indicator and shows its shutter.
     */
    public void noChannels() {
        videoView.onShowProgress(false);
        videoView.onShowShutter(true);
    }

    /**
     * Returns null when the player view was not found in the inflated layout.
     */
    protected ServiceConnection getStatisticServiceConnection() {
        return videoView != null ? videoView.getStatisticServiceConnection() : null;
    }

}
