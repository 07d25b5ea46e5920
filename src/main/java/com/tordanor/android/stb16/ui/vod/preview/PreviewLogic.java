/*
 * Holds the preview state for one chosen VOD and drives views it is handed: the current page list,
 * the chosen id, the page metadata and the filter values passed on to the player. Callers need to
 * call setControls and setData before setVodList, because setVodList looks up chosenVodId and
 * setChosenVod writes into the stored views and buttons. Play and trailer clicks start
 * VodPlayActivity for result with request code 1 from the context, which must therefore be an
 * Activity. onActivityResult then loads the player's last VOD and page back into the same state.
 */
package com.tordanor.android.stb16.ui.vod.preview;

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
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.vod.play.VodPlayActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PreviewLogic {

    /**
     * Final and refilled in place, so both click listeners always read the latest page; it is also
     * handed whole to the player as its list.
     */
    private final ArrayList<Vod> vodList = new ArrayList<>();
    private PageMetaData pageMetaData;
    private long chosenVodId;
    private Vod chosenVod;
    private ArrayList<VodTrailer> trailerList;
    private Context context;

    public PreviewLogic(Context context) {
        this.context = context;
    }

    /**
     * Replaces the page and drops the cached trailer list, so the next trailer click rebuilds it
     * from the new page. A null list fails in addAll.
     */
    public void setVodList(List<Vod> vodList) {
        this.vodList.clear();
        this.vodList.addAll(vodList);
        trailerList = null;
        // When chosenVodId is not in the new page, chosenVod becomes null and getChosenVod returns
        // null, while the views keep showing the previous VOD and only an error is logged.
        chosenVod = UtilsCore.findVod(vodList, chosenVodId);
        if (chosenVod != null) {
            setChosenVod(chosenVod);
        } else {
            Log.e("PreviewLogic", "Vod was not found in list!");
        }
    }

    private ImageView chosenVodImage;
    private TextView chosenVodNameTv;
    private VodPhonePreviewChosenInfo chosenVodInfoLayout;
    private TextView playBtnText;
    private TextView trailerBtnText;
    private View playBtn;
    private View trailerBtn;

    public void setControls(ImageView chosenVodImage, TextView chosenVodNameTv, VodPhonePreviewChosenInfo chosenVodInfoLayout,
          View trailerBtn, View playBtn, TextView trailerBtnText, TextView playBtnText) {
        this.chosenVodImage = chosenVodImage;
        this.chosenVodNameTv = chosenVodNameTv;
        this.chosenVodInfoLayout = chosenVodInfoLayout;
        this.playBtnText = playBtnText;
        this.trailerBtnText = trailerBtnText;
        this.playBtn = playBtn;
        this.trailerBtn = trailerBtn;
    }

    public void setData(long chosenVodId, long categoryId, String searchStr, PageMetaData pageMetaData) {
        this.chosenVodId = chosenVodId;
        this.categoryId = categoryId;
        this.searchStr = searchStr;
        this.pageMetaData = pageMetaData;
    }

    /**
     * Fills the views, then makes this VOD's id the one later clicks look up. The trailer button
     * is shown and wired only when trailers are enabled. A price above zero, e.g. 2.5, puts the
     * buy text formatted with that price on the play button and removes its click handler; zero or
     * less shows the play text and wires playback.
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
            playBtnText.setText(String.format(context.getApplicationContext().getString(R.string.stb16_vod_preview_buy), price));
            playBtn.setOnClickListener(null);
        } else {
            playBtnText.setText(context.getApplicationContext().getString(R.string.stb16_vod_preview_play));
            playBtn.setOnClickListener(onPlayClickListener);
        }
    }

    /**
     * Builds the trailer list from the current page once per page, finds the chosen trailer by
     * chosenVodId and starts the player in trailer mode over that list; the cast expects
     * createTrailerList to return VodTrailer items.
     */
    private final View.OnClickListener onPlayTrailerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, VodPlayActivity.class);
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
            ((Activity) context).startActivityForResult(intent, 1);
        }
    };

    private long categoryId;
    private String searchStr;
    /**
     * Starts the player in normal mode over the whole page, looking the chosen VOD up again at
     * click time; apart from the list, the chosen item and the trailer flag, it puts the same
     * extras as the trailer listener.
     */
    private final View.OnClickListener onPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, VodPlayActivity.class);
            intent.putExtra("chosen_video", UtilsCore.findVod(vodList, chosenVodId));
            intent.putParcelableArrayListExtra("video_list", vodList);
            intent.putExtra("video_search_str", categoryId);
            intent.putExtra("video_list_meta", pageMetaData);
            intent.putExtra("video_is_trailer", false);
            intent.putExtra("video_category", searchStr);
            ((Activity) context).startActivityForResult(intent, 1);
        }
    };

    public Vod getChosenVod() {
        return chosenVod;
    }

    public PageMetaData getPageMetaData() {
        return pageMetaData;
    }

    /**
     * Loads the large cover with Picasso, showing the no-cover drawable until it arrives, then
     * fills the name and hands the VOD to the info layout, which lays out its fields later.
     */
    private void setVodInfoData(Vod chosenVod) {
        Picasso.with(context.getApplicationContext())
               .load(chosenVod.getBigImageUrl())
               .placeholder(R.drawable.stb16_no_cover_eng)
               .into(chosenVodImage, null);
        chosenVodNameTv.setText(chosenVod.getName());
        chosenVodInfoLayout.setVod(chosenVod);
    }

    /**
     * Returns true only for request code 1 with RESULT_OK. A trailer result is unwrapped to its
     * VOD, and the page list is read again as trailers and converted to VODs. Order matters:
     * setChosenVod sets chosenVodId to this VOD's id so that setVodList finds it in the new page;
     * only then is chosenVodId replaced by the media id and the page metadata refreshed. The data
     * must be non-null and carry the VOD extra.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isHandled = false;
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Vod vod = data.getParcelableExtra(VodPreviewActivity.CURR_PLAY_VOD_EXTRA);
            List<Vod> vodArrayList = data.getParcelableArrayListExtra("curr_vod_page_list");
            if (vod instanceof VodTrailer) {
                vod = ((VodTrailer) vod).getVod();
                List<VodTrailer> vodTrailers = data.getParcelableArrayListExtra("curr_vod_page_list");
                vodArrayList = UtilsCore.createVodFormTrailerList(vodTrailers);
            }
            setChosenVod(vod);
            setVodList(vodArrayList);
            chosenVodId = vod.getMediaId();
            pageMetaData = data.getParcelableExtra(VodPreviewActivity.CURR_PLAY_VOD_PAGE_META_EXTRA);
            isHandled = true;
        }
        return isHandled;
    }
}
