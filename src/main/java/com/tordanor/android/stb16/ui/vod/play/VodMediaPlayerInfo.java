/*
 * Shows the details of one video-on-demand item inside a player overlay: each constructor inflates
 * the same layout into this frame and caches its text views and two strings, after which setVod
 * fills them from a Vod. The views other than caption and description are marked nullable and are
 * checked before each use, so the layout may leave them out. Null or empty text fields fall back
 * to a shared placeholder string.
 */
package com.tordanor.android.stb16.ui.vod.play;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.VodTrailer;
import com.tordanor.android.stb16.R;

public class VodMediaPlayerInfo extends FrameLayout {
    private TextView captionTv;
    private TextView descriptionTv;
    private String noDescription;
    @Nullable
    private TextView starsTv;
    @Nullable
    private TextView directorTv;
    @Nullable
    private TextView resolutionTv;
    @Nullable
    private TextView ageRatingTv;
    @Nullable
    private TextView yearTv;
    private String trailerMarker;

    public VodMediaPlayerInfo(@NonNull Context context) {
        super(context);
        initComponent();
    }

    public VodMediaPlayerInfo(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public VodMediaPlayerInfo(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        initComponent();
    }

    /**
     * Must run before setVod, which reads every view and string cached here; findViewById returns
     * null for any id the inflated layout lacks.
     */
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stb16_media_player_vod_info_layout, this);
        captionTv = (TextView) findViewById(R.id.media_player_vod_info_caption);
        descriptionTv = (TextView) findViewById(R.id.media_player_vod_info_description);
        starsTv = (TextView) findViewById(R.id.media_player_vod_info_stars);
        directorTv = (TextView) findViewById(R.id.media_player_vod_info_director);
        resolutionTv = (TextView) findViewById(R.id.media_player_vod_info_resolution);
        ageRatingTv = (TextView) findViewById(R.id.media_player_vod_info_age_rating);
        yearTv = (TextView) findViewById(R.id.media_player_vod_info_year);
        trailerMarker = getContext().getResources().getString(R.string.trailer_marker);
        noDescription = getContext().getString(R.string.stb16_media_player_vod_info_no_description);
    }

    /**
     * Null and empty both map to the placeholder, so a blank stars value, for example, shows the
     * no-description text rather than an empty line.
     */
    private String getVodItemString(String value) {
        return value == null || value.isEmpty() ? noDescription : value;
    }

    public void setVod(Vod vod){
        Log.d("MediaPlayerControl","VodMediaPlayerInfo setVod = "+vod + (getVisibility()==VISIBLE?"VISIBLE" : "NONvisible"));
        String vodName = vod.getName();
        // Only VodTrailer instances get the marker string appended directly after the name, with
        // no separator added here.
        if (vod instanceof VodTrailer){
            vodName = vod.getName()+trailerMarker;
        }
        captionTv.setText(vodName);
        descriptionTv.setText(getVodItemString(vod.getDescription()));
        if (starsTv != null) starsTv.setText(getVodItemString(vod.getStars()));
        if (directorTv != null) directorTv.setText(getVodItemString(vod.getDirectors()));
        // Resolution and age rating hide their views when the value is missing instead of showing
        // the placeholder; age rating treats an empty string as missing too, while resolution
        // treats only null as missing.
        if (vod.getResolution() != null ) {
            if (resolutionTv != null) {
                resolutionTv.setVisibility(VISIBLE);
                resolutionTv.setText(vod.getResolution().toString());
            }
        } else if (resolutionTv != null) {
            resolutionTv.setVisibility(GONE);
        }
        if (vod.getAgeRatings() == null || vod.getAgeRatings().isEmpty()) {
            if (ageRatingTv != null) ageRatingTv.setVisibility(GONE);
        } else if (ageRatingTv != null){
            ageRatingTv.setVisibility(VISIBLE);
            ageRatingTv.setText(vod.getAgeRatings());
        }
        // The year goes through String.valueOf with no missing-value check, so whatever getYear
        // returns, such as 0, is printed as is.
        if (yearTv != null) yearTv.setText(String.valueOf(vod.getYear()));
    }


}
