/*
 * Shows one movie's cover, name, facts line and description with play and trailer buttons, above a
 * VodListSingleRowLayout row holding the movie list passed in the intent. Selecting a movie in the
 * row replaces the details through setChosenVod, and clicking one replaces vodList with the row's
 * list and starts playback. A VodPresenterImpl loads further pages into the row only when the
 * intent is not marked as a fixed list. It starts from the page in the passed PageMetaData and
 * uses the search if it is non-empty, otherwise the category.
 */
package com.tordanor.android.stb.ui.vod.preview;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.vod.start.VodPresenter;
import com.tordanor.android.core.mvp.vod.start.VodPresenterImpl;
import com.tordanor.android.core.mvp.vod.start.VodView;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.BaseStbActivity;
import com.tordanor.android.stb.ui.vod.play.VodPlayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of a movie (cover, name, facts, description) with play and trailer, above a row of the other
 * movies of the list it was chosen from; a selected movie of the row is shown, a clicked one plays.
 * A list of a category or search goes on loading page by page; a fixed list (popular, watched) does not.
 */
public class VodPreviewStbActivity extends BaseStbActivity implements VodView {

    private static final String INTENT_PARAM_VOD_LIST = "vod_list";
    private static final String INTENT_PARAM_CHOSEN_VOD = "chosen_vod";
    private static final String INTENT_PARAM_FROM_LIST_ONLY = "vod_from_list_only";
    private static final String INTENT_PARAM_CATEGORY_ID = "vod_category_id";
    private static final String INTENT_PARAM_SEARCH = "vod_search";
    private static final String INTENT_PARAM_PAGE_META = "vod_page_meta";
    /**
     * Page size given to the presenter when the row is paged.
     */
    private static final int VOD_ITEMS_ON_PAGE = 15;

    private ImageView coverView;
    private TextView nameView;
    private TextView factsView;
    private TextView descriptionView;
    private Button playButton;
    private Button trailerButton;
    private VodListSingleRowLayout vodRow;

    /**
     * The list handed to the play screen; it is filled from the intent and replaced on each row
     * click.
     */
    private final ArrayList<Vod> vodList = new ArrayList<>();
    private Vod chosenVod;
    private boolean isFromListOnly;
    private long categoryId;
    @Nullable
    private String search;
    @Nullable
    private PageMetaData pageMetaData;
    @Nullable
    private VodPresenter vodPresenter;

    /**
     * Preview of a movie of a fixed list (no pagination).
     */
    public static void moveToVodPreview(Context context, boolean isFromListOnly, ArrayList<Vod> vodList, Vod chosenVod) {
        // Only the list, the chosen movie and the flag are sent, so category, search and page
        // metadata fall back to their defaults in onCreate.
        Intent intent = new Intent(context, VodPreviewStbActivity.class);
        intent.putParcelableArrayListExtra(INTENT_PARAM_VOD_LIST, vodList);
        intent.putExtra(INTENT_PARAM_CHOSEN_VOD, chosenVod);
        intent.putExtra(INTENT_PARAM_FROM_LIST_ONLY, isFromListOnly);
        context.startActivity(intent);
    }

    /**
     * Preview of a movie of a category or a search, whose list goes on loading from the page of the movie.
     */
    public static void moveToVodPreview(Context context, ArrayList<Vod> vodList, Vod chosenVod, long categoryId,
                                        String search, PageMetaData pageMetaData) {
        Intent intent = new Intent(context, VodPreviewStbActivity.class);
        intent.putParcelableArrayListExtra(INTENT_PARAM_VOD_LIST, vodList);
        intent.putExtra(INTENT_PARAM_CHOSEN_VOD, chosenVod);
        // Always paged, so onCreate creates the presenter for an intent built here.
        intent.putExtra(INTENT_PARAM_FROM_LIST_ONLY, false);
        intent.putExtra(INTENT_PARAM_CATEGORY_ID, categoryId);
        intent.putExtra(INTENT_PARAM_SEARCH, search);
        intent.putExtra(INTENT_PARAM_PAGE_META, pageMetaData);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_preview_stb);

        coverView = findViewById(R.id.vod_preview_cover);
        nameView = findViewById(R.id.vod_preview_name);
        factsView = findViewById(R.id.vod_preview_facts);
        descriptionView = findViewById(R.id.vod_preview_description);
        playButton = findViewById(R.id.vod_preview_play);
        trailerButton = findViewById(R.id.vod_preview_trailer);
        vodRow = findViewById(R.id.vod_preview_list);

        Intent intent = getIntent();
        List<Vod> list = intent.getParcelableArrayListExtra(INTENT_PARAM_VOD_LIST);
        if (list != null) {
            vodList.addAll(list);
        }
        chosenVod = intent.getParcelableExtra(INTENT_PARAM_CHOSEN_VOD);
        // Defaults to true, so an intent without the flag is treated as a fixed list and starts no
        // loading.
        isFromListOnly = intent.getBooleanExtra(INTENT_PARAM_FROM_LIST_ONLY, true);
        categoryId = intent.getLongExtra(INTENT_PARAM_CATEGORY_ID, 0);
        search = intent.getStringExtra(INTENT_PARAM_SEARCH);
        pageMetaData = intent.getParcelableExtra(INTENT_PARAM_PAGE_META);

        // Without a chosen movie, the first movie of the list is shown; when the list is empty
        // too, the details stay empty and both buttons do nothing.
        if (chosenVod == null && !vodList.isEmpty()) {
            chosenVod = vodList.get(0);
        }
        if (chosenVod != null) {
            setChosenVod(chosenVod);
        }

        trailerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playChosenVod(true);
            }
        });

        vodRow.setVodItemChoseListener(vodItemChoseListener);
        vodRow.addMediaData(vodList);

        if (!isFromListOnly) {
            vodPresenter = new VodPresenterImpl((AppTordanor) getApplication(), this, this, vodRow, vodRow, VOD_ITEMS_ON_PAGE);
            // Loading resumes from the page number in the passed metadata, or from page 0 when
            // there is none.
            int startPage = pageMetaData != null ? pageMetaData.getNumber() : 0;
            // A non-empty search takes precedence over the category.
            if (!TextUtils.isEmpty(search)) {
                vodPresenter.loadMediaItems(search, startPage);
            } else {
                vodPresenter.loadMediaItems(categoryId, startPage);
            }
        }
        // Focus starts on the play button for D-pad use.
        playButton.requestFocus();
    }

    @Override
    protected void onDestroy() {
        if (vodPresenter != null) {
            // The presenter exists only in paged mode, hence the null check.
            vodPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected ServiceConnection getStatisticServiceConnection() {
        return null;
    }

    private void setChosenVod(@NonNull Vod vod) {
        chosenVod = vod;
        Picasso.with(this)
                .load(vod.getBigImageUrl())
                .into(coverView);
        nameView.setText(vod.getName());
        factsView.setText(formFacts(vod));
        descriptionView.setText(vod.getDescription());

        // The trailer button is hidden and takes no space when the movie does not have trailers
        // enabled.
        trailerButton.setVisibility(vod.isTrailersEnabled() ? View.VISIBLE : View.GONE);

        // A positive price turns the play button into a buy label with the price formatted in and
        // removes its click handler; a free movie gets the play label and plays on click. This
        // runs on every choice, so a handler left from a free movie never stays on a priced one.
        float price = vod.getPrice().floatValue();
        if (price > 0) {
            playButton.setText(String.format(getString(R.string.stb_vod_preview_buy), price));
            playButton.setOnClickListener(null);
        } else {
            playButton.setText(R.string.stb_vod_list_play_the_movie);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playChosenVod(false);
                }
            });
        }
    }

    private static String formFacts(Vod vod) {
        List<String> facts = new ArrayList<>();
        // Builds the facts line from the parts that are present: year 2010, length "1h 40m" and no
        // rating give "2010  |  1h 40m". A year of 0 or less is left out, and with no parts the
        // result is empty.
        if (vod.getYear() > 0) {
            facts.add(String.valueOf(vod.getYear()));
        }
        if (!TextUtils.isEmpty(vod.getLength())) {
            facts.add(vod.getLength());
        }
        if (!TextUtils.isEmpty(vod.getAgeRatings())) {
            facts.add(vod.getAgeRatings());
        }
        return TextUtils.join("  |  ", facts);
    }

    private void playChosenVod(boolean isTrailer) {
        // There is nothing to play when neither the intent nor the list supplied a movie.
        if (chosenVod == null) {
            return;
        }
        if (isFromListOnly) {
            VodPlayActivity.moveToVodPlayScreen(this, isTrailer, vodList, chosenVod, VodPlayActivity.CURR_PLAY_VOD);
        } else {
            // The paged variant passes category, search and page metadata along with the list.
            VodPlayActivity.moveToVodPlayScreen(this, isTrailer, vodList, chosenVod, categoryId, search,
                    pageMetaData, VodPlayActivity.CURR_PLAY_VOD);
        }
    }

    private final VodListSingleRowLayout.VodItemChoseListener vodItemChoseListener = new VodListSingleRowLayout.VodItemChoseListener() {
        @Override
        public void onItemSelect(Vod vod) {
            // Selecting a movie only updates the details; playback needs a click.
            if (vod != null) {
                setChosenVod(vod);
            }
        }

        @Override
        public void onItemClick(Vod vod, ArrayList<Vod> list, PageMetaData pageMeta) {
            if (vod == null) {
                return;
            }
            // The row's list replaces vodList, so the play screen receives what the row currently
            // holds.
            vodList.clear();
            vodList.addAll(list);
            // Page metadata is kept only for a paged list; a fixed list has none to pass on.
            if (!isFromListOnly) {
                pageMetaData = pageMeta;
            }
            setChosenVod(vod);
            // A click plays the movie itself, not its trailer.
            playChosenVod(false);
        }
    };

    //////////////////////////////////////////////////
    //          VodView: the pages of the row
    //////////////////////////////////////////////////

    @Override
    public void categoriesLoaded(List<Category> categories) {
    }

    /**
     * This and the other VodView callbacks here are empty, so the screen shows no loading,
     * empty-result or search state.
     */
    @Override
    public void onMediaObjectsLoaded() {
    }

    @Override
    public void onEmptyResponse(boolean isSearch) {
    }

    @Override
    public void startedPagination(int startPage) {
    }

    @Override
    public void onSearchChanged(@Nullable String search) {
    }
}
