/*
 * Drives the preview panel for one chosen Vod. It keeps the host's views, the page's list of Vods
 * and the chosen id, and fills the name, the info layout and both buttons for that Vod.
 * setControls must run before anything shows a Vod, because setChosenVod writes straight into
 * those views. setData records the id that setVodList then looks up in each new list.
 * onActivityResult takes the Vod and page list returned by the player screen, unwraps trailers
 * into their Vods, and selects that Vod again.
 */
package com.tordanor.android.mobile.ui.vod.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.VodTrailer;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewLogic {

    public static final String BUNDLE_PARAM_VIDEO_LIST = "video_list";
    public static final String BUNDLE_PARAM_VIDEO_LIST_META = "video_list_meta";

    /**
     * Request code that onActivityResult answers; a result with any other code changes nothing and
     * returns false.
     */
    private final static int CURR_PLAY_VOD = 1;

    /**
     * Extra keys read from the result Intent in onActivityResult; the page-list key holds either
     * Vods or VodTrailers, depending on what was played.
     */
    private static final String CURR_PLAY_VOD_EXTRA = "curr_vod";
    private static final String CURR_PLAY_VOD_PAGE_META_EXTRA = "curr_vod_page_meta";
    private static final String CURR_PLAY_VOD_PAGE_LIST = "curr_vod_page_list";

    public static final String INTENT_PARAM_VIDEO_CATEGORY = "video_search_str";
    public static final String INTENT_PARAM_VIDEO_SEARCH_STR = "video_category";
    public static final String INTENT_PARAM_VIDEO_LIST = "video_list";
    public static final String INTENT_PARAM_VIDEO_IS_TRAILER = "video_is_trailer";
    public static final String INTENT_PARAM_VIDEO_LIST_META = "video_list_meta";

    /**
     * Holds a copy of the last list given to setVodList; this final instance is cleared and
     * refilled rather than replaced.
     */
    private final ArrayList<Vod> vodList = new ArrayList<>();

    private Context context;

    private Vod chosenVod;
    /**
     * Id that setVodList looks up in each new list; it is set by setData, by setChosenVod from
     * Vod.getId and, after a player result, from getMediaId.
     */
    private long chosenVodId;

    private long categoryId;
    private String searchStr;
    private ArrayList<VodTrailer> trailerList;
    private PageMetaData pageMetaData;

    private ImageView chosenVodImage;
    private TextView chosenVodNameTv;

    private VodPhonePreviewChosenInfo chosenVodInfoLayout;

    private TextView trailerBtnText;
    private TextView playBtnText;

    private View trailerBtn;
    private View playBtn;

    public PreviewLogic(Context context) {
        this.context = context;
    }

    /**
     * Copies the list, then searches it for chosenVodId. On a match the views are refilled;
     * otherwise chosenVod becomes null and only an error is logged, so the views keep what they
     * showed before.
     */
    public void setVodList(List<Vod> list) {
        vodList.clear();
        vodList.addAll(list);

        chosenVod = UtilsCore.findVod(list, chosenVodId);
        if (chosenVod != null) {
            setChosenVod(chosenVod);
        } else {
            Log.e("PreviewLogic", "Vod was not found in list!");
        }
    }

    public void setControls(ImageView chosenVodImage,
                     TextView chosenVodNameTv,
                     VodPhonePreviewChosenInfo chosenVodInfoLayout,
                     View trailerBtn,
                     View playBtn,
                     TextView trailerBtnText,
                     TextView playBtnText) {
        this.chosenVodImage = chosenVodImage;
        this.chosenVodNameTv = chosenVodNameTv;
        this.chosenVodInfoLayout = chosenVodInfoLayout;
        this.playBtnText = playBtnText;
        this.trailerBtnText = trailerBtnText;
        this.playBtn = playBtn;
        this.trailerBtn = trailerBtn;
    }

    /**
     * Only stores the values; nothing is shown until setVodList receives a list containing
     * currentVodId.
     */
    public void setData(long currentVodId, long currCatId, String currSearchStr, PageMetaData pageMetaData) {
        chosenVodId = currentVodId;
        categoryId = currCatId;
        searchStr = currSearchStr;

        this.pageMetaData = pageMetaData;
    }

    /**
     * Fills the views for vod but does not assign the chosenVod field, which only setVodList
     * changes. Needs setControls to have run, since every view field is used here.
     */
    private void setChosenVod(@NonNull Vod vod) {
        setVodInfoData(vod);
        chosenVodId = vod.getId();

        // A hidden trailer button also loses its listener, so a stale listener cannot fire.
        if (vod.isTrailersEnabled()) {
            trailerBtn.setVisibility(View.VISIBLE);
            trailerBtn.setOnClickListener(onPlayTrailerClickListener);
        } else {
            trailerBtn.setVisibility(View.GONE);
            trailerBtn.setOnClickListener(null);
        }

        // Example: a price of 2.5 shows the buy string formatted with 2.5 and removes the play
        // listener; a price of 0 or less shows the play string and attaches the play listener.
        float price = vod.getPrice().floatValue();
        if (price > 0) {
            playBtnText.setText(String.format(context.getApplicationContext().getString(R.string.vod_preview_buy), price));
            playBtn.setOnClickListener(null);
        } else {
            playBtnText.setText(context.getApplicationContext().getString(R.string.vod_preview_play));
            playBtn.setOnClickListener(onPlayClickListener);
        }
    }

    public Vod getChosenVod() {
        return chosenVod;
    }

    public PageMetaData getPageMetaData() {
        return pageMetaData;
    }

    private void setVodInfoData(Vod chosenVod) {

        chosenVodNameTv.setText(chosenVod.getName());
        chosenVodInfoLayout.setVod(chosenVod);
    }

    private final View.OnClickListener onPlayTrailerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };


    private final View.OnClickListener onPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    interface VodPhonePreviewChosenInfo {
        void setVod(Vod vod);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        boolean success = false;
        if (requestCode == CURR_PLAY_VOD) {
            if (resultCode == Activity.RESULT_OK) {

                // The chosen item may arrive as a VodTrailer; in that case the same page-list
                // extra holds trailers, which are turned back into Vods so the list matches the
                // unwrapped item.
                Vod currVod = data.getParcelableExtra(CURR_PLAY_VOD_EXTRA);
                List<Vod> vodList = data.getParcelableArrayListExtra(CURR_PLAY_VOD_PAGE_LIST);
                if (currVod instanceof VodTrailer) {
                    currVod = ((VodTrailer) currVod).getVod();
                    List<VodTrailer> trailerList = data.getParcelableArrayListExtra(CURR_PLAY_VOD_PAGE_LIST);
                    vodList = UtilsCore.createVodFormTrailerList(trailerList);
                }
                // setChosenVod runs first so chosenVodId equals currVod.getId(); setVodList then
                // finds that same Vod in the new list and stores it as chosenVod.
                setChosenVod(currVod);
                setVodList(vodList);
                // After the list is applied, the id is replaced by the media id, and later
                // setVodList calls search for that instead.
                chosenVodId = currVod.getMediaId();
                pageMetaData = data.getParcelableExtra(CURR_PLAY_VOD_PAGE_META_EXTRA);
                success = true;
            }
        }
        return success;
    }
}
