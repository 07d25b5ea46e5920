/*
 * Shows a chosen VOD from the page of VODs passed in its intent, with its cover, name, description
 * and info, plus buttons to play the VOD or its trailer. onCreate binds the views, reads the
 * chosen id, page, category, search string and page metadata, and feeds the page to setVodList,
 * which fills the views through setChosenVod. Play and trailer clicks start VodPlayActivity with
 * request CURR_PLAY_VOD; when the player returns OK, the screen switches to the VOD and page it
 * ended on. A RESULT_OK result holding the current VOD and page metadata is refreshed at each of
 * these steps, so the caller gets it whenever the activity finishes.
 */
package com.tordanor.android.stb16.ui.vod.preview;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.VodTrailer;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.BaseActivity;
import com.tordanor.android.stb16.ui.vod.play.VodPlayActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VodPreviewActivity extends BaseActivity {
    private static final String LOG_TAG = VodPreviewActivity.class.getSimpleName();
    /**
     * Keys the caller uses to open this screen; the CURR_ keys name the VOD and page metadata both
     * in the player's result and in this activity's own result.
     */
    public static final String INTENT_PARAM_CHOSEN_VOD_ID = "chosen_vod_id";
    public static final String INTENT_PARAM_CHOSEN_CATEGORY_ID = "chosen_category_id";
    public static final String INTENT_PARAM_PAGE_META = "vod_page_meta";
    public static final String INTENT_PARAM_VOD_LIST = "vod_list";
    public static final String INTENT_PARAM_VOD_SEARCH_STRING = "vod_search_string";
    public static final String CURR_PLAY_VOD_PAGE_META_EXTRA = "curr_vod_page_meta";
    public static final String CURR_PLAY_VOD_EXTRA = "curr_vod";

    private final ArrayList<Vod> vodList = new ArrayList<>();
    private PageMetaData pageMetaData;
    private long chosenVodId;
    private ArrayList<VodTrailer> trailerList;
    /**
     * One intent reused for every setResult call, so later values overwrite earlier extras.
     */
    private Intent result = new Intent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vod_preview_stb16);

        chosenVodImage = (ImageView) findViewById(R.id.vod_preview_chosen_vod_picture);
        chosenVodNameTv = (TextView) findViewById(R.id.vod_preview_chosen_vod_name);
        chosenVodDescriptionTv = (TextView) findViewById(R.id.vod_preview_chosen_vod_description);
        chosenVodInfoLayout = (VodPreviewChosenInfo) findViewById(R.id.vod_preview_chosen_vod_info);

        Button backBtn = (Button) findViewById(R.id.vod_preview_back);
        backBtn.setOnClickListener(onBackClickListener);
        playBtn = (Button) findViewById(R.id.vod_preview_play);
        // setChosenVod later keeps or clears this listener depending on the price.
        playBtn.setOnClickListener(onPlayClickListener);
        trailerBtn = (Button) findViewById(R.id.vod_preview_play_trailer);

        // Defaults to -1 when the extra is absent.
        chosenVodId = getIntent().getLongExtra(INTENT_PARAM_CHOSEN_VOD_ID, -1);
        // The page list extra is required, since setVodList fails on null.
        ArrayList<Vod> vodArrayList = getIntent().getParcelableArrayListExtra(INTENT_PARAM_VOD_LIST);
        categoryId = getIntent().getLongExtra(INTENT_PARAM_CHOSEN_CATEGORY_ID, 0);
        searchStr = getIntent().getStringExtra(INTENT_PARAM_VOD_SEARCH_STRING);
        pageMetaData = getIntent().getParcelableExtra(INTENT_PARAM_PAGE_META);
        // Runs after every field it reads has been set, because setVodList uses chosenVodId and
        // pageMetaData.
        setVodList(vodArrayList);

        // Hands VodTrailer the localized no-trailer text.
        VodTrailer.setTrailerAbsentTextInfo(getApplicationContext().getString(R.string.stb16_text_no_trailer));
    }

    /**
     * BaseActivity hooks that do no work on this screen.
     */
    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {

    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {

    }

    /**
     * Replaces the page, resets the cached trailer list and shows the VOD whose id is chosenVodId.
     * Even when that VOD is not found, the result is still set, with a null VOD and the current
     * metadata.
     */
    private void setVodList(List<Vod> vodList) {
        this.vodList.clear();
        this.vodList.addAll(vodList);
        trailerList = null;
        Vod chosenVod = UtilsCore.findVod(vodList, chosenVodId);
        if (chosenVod != null) {
            setChosenVod(chosenVod);
        } else {
            Log.e(LOG_TAG, "Vod was not found in list!");
        }
        setResultData(pageMetaData, chosenVod);
    }

    private ImageView chosenVodImage;
    private TextView chosenVodNameTv;
    private TextView chosenVodDescriptionTv;
    private VodPreviewChosenInfo chosenVodInfoLayout;
    private Button playBtn;
    private Button trailerBtn;

    /**
     * Shows the VOD and makes its id the one clicks look up. The trailer button is visible and
     * clickable only when trailers are enabled. A price above zero puts the buy text formatted
     * with the price on the play button and detaches its click; zero or less shows the play text
     * and attaches playback.
     */
    private void setChosenVod(@NonNull Vod chosenVod) {
        setVodInfoData(chosenVod);
        chosenVodId = chosenVod.getId();
        if (chosenVod.isTrailersEnabled()) {
            trailerBtn.setVisibility(View.VISIBLE);
            trailerBtn.setOnClickListener(onPlayTrailerClickListener);
        } else {
            trailerBtn.setVisibility(View.GONE);
            trailerBtn.setOnClickListener(null);
        }
        float price = chosenVod.getPrice().floatValue();
        if (price > 0) {
            playBtn.setText(String.format(getString(R.string.stb16_vod_preview_buy), price));
            playBtn.setOnClickListener(null);
        } else {
            playBtn.setText(getString(R.string.stb16_vod_preview_play));
            playBtn.setOnClickListener(onPlayClickListener);
        }
    }

    /**
     * Converts the page to trailers on first use per page, looks up the chosen one by id and opens
     * the player in trailer mode over the trailer list.
     */
    private final View.OnClickListener onPlayTrailerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(VodPreviewActivity.this, VodPlayActivity.class);
            if (trailerList == null) {
                trailerList = UtilsCore.createTrailerList(vodList);
            }
            VodTrailer chosenVod = (VodTrailer) UtilsCore.findVod(trailerList, chosenVodId);
            intent.putExtra("chosen_video", chosenVod);
            intent.putParcelableArrayListExtra("video_list", trailerList);
            intent.putExtra("video_search_str", categoryId);
            intent.putExtra("video_list_meta", pageMetaData);
            intent.putExtra("video_is_trailer", true);
            intent.putExtra("video_category", searchStr);
            startActivityForResult(intent, CURR_PLAY_VOD);
        }
    };

    /**
     * Request code for the player; onActivityResult handles only this code.
     */
    public static final int CURR_PLAY_VOD = 1;
    private long categoryId;
    private String searchStr;
    /**
     * Opens the player in normal mode over the whole page, looking the chosen VOD up again at
     * click time.
     */
    private final View.OnClickListener onPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(VodPreviewActivity.this, VodPlayActivity.class);
            intent.putExtra("chosen_video", UtilsCore.findVod(vodList, chosenVodId));
            intent.putParcelableArrayListExtra("video_list", vodList);
            intent.putExtra("video_search_str", categoryId);
            intent.putExtra("video_list_meta", pageMetaData);
            intent.putExtra("video_is_trailer", false);
            intent.putExtra("video_category", searchStr);
            startActivityForResult(intent, CURR_PLAY_VOD);
        }
    };

    /**
     * Finishes without setting a result of its own, so whatever setResultData last stored is
     * returned.
     */
    private final View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            VodPreviewActivity.this.finish();
        }
    };

    /**
     * Loads the cover with the no-cover placeholder, then fills the name, the description and the
     * info layout.
     */
    private void setVodInfoData(Vod chosenVod) {
        Picasso.with(this)
               .load(chosenVod.getBigImageUrl())
               .placeholder(R.drawable.stb16_no_cover_eng)
               .into(chosenVodImage, null);
        chosenVodNameTv.setText(chosenVod.getName());
        chosenVodDescriptionTv.setText(chosenVod.getDescription());
        chosenVodInfoLayout.setVod(chosenVod);
    }

    /**
     * On an OK result from the player, a trailer is unwrapped to its VOD and the trailer page is
     * converted back to VODs. setChosenVod must run before setVodList, because it sets chosenVodId
     * to the new VOD's id, which setVodList searches for. chosenVodId then becomes the media id,
     * and the result is set again with the metadata that came back with the page. The superclass
     * is called in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CURR_PLAY_VOD && resultCode == RESULT_OK) {
            Vod vod = data.getParcelableExtra(CURR_PLAY_VOD_EXTRA);
            List<Vod> vodArrayList = data.getParcelableArrayListExtra("curr_vod_page_list");
            if (vod instanceof VodTrailer) {
                vod = ((VodTrailer) vod).getVod();
                List<VodTrailer> vodTrailers = data.getParcelableArrayListExtra("curr_vod_page_list");
                vodArrayList = UtilsCore.createVodFormTrailerList(vodTrailers);
            }
            setChosenVod(vod);
            setVodList(vodArrayList);
            chosenVodId = vod.getMediaId();
            pageMetaData = data.getParcelableExtra(CURR_PLAY_VOD_PAGE_META_EXTRA);
            setResultData(pageMetaData, vod);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Makes the activity's result RESULT_OK from now on, carrying the given VOD, which may be
     * null, and the given metadata.
     */
    private void setResultData(PageMetaData pageMetaData, Vod chosenVod) {
        result.putExtra(CURR_PLAY_VOD_EXTRA, chosenVod);
        result.putExtra(CURR_PLAY_VOD_PAGE_META_EXTRA, pageMetaData);
        setResult(RESULT_OK, result);
    }
}
