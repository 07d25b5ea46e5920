/*
 * Shows the VOD page of the main menu as two horizontal rows, one of popular VODs and one of
 * popular categories, both driven by a presenter this view creates and registers itself with.
 * refreshData starts both loads, and each result comes back through its own callbacks, which hand
 * a list to the matching row and redraw it. Empty, failed and unsuccessful loads pass null
 * instead, and some also show a debug error view. General errors go to the optional GlobView and
 * are dropped while it is unset.
 */
package com.tordanor.android.stb.ui.main.menu.pages.vod;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.vod.mainpage.VodPagePresenter;
import com.tordanor.android.core.mvp.vod.mainpage.VodPagePresenterImpl;
import com.tordanor.android.core.mvp.vod.mainpage.VodPageView;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;
import com.tordanor.android.stb.utils.UtilsStb;

import java.util.List;

import retrofit2.Response;

public class MainPageVod extends FrameLayout implements MainPagesLayout.MainPageInterface, VodPageView {

    /**
     * Later cast to LinearLayout for the debug error views, so the layout's main_page_vod_linear
     * element must be a LinearLayout or those callbacks throw ClassCastException.
     */
    private View contentView;
    /**
     * Null until setGlobView is called; getAnnouncement, onError and onUnsuccessful check it
     * before forwarding.
     */
    private GlobView globView;
    private VodPagePresenter vodPagePresenter;

    VodPopularHorizontalFrameLayout vodPopularFragment;
    VodCategoryHorizontalFrameLayout vodCategoryFragment;

    public MainPageVod(@NonNull Context context) {
        super(context);
        initComponent(context);
    }

    public MainPageVod(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public MainPageVod(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainPageVod(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    /**
     * Every constructor calls this. The context must be an Activity whose Application is an
     * AppTordanor, or the casts when building the presenter throw ClassCastException.
     */
    public void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_vod, this);
        contentView = findViewById(R.id.main_page_vod_linear);
        TextView mostPopularVodCaption = (TextView) findViewById(R.id.main_page_vod_most_popular_caption);
        vodPopularFragment = (VodPopularHorizontalFrameLayout) findViewById(R.id.main_page_vod_most_popular_vod);
        // The popular row receives the caption view from this page's layout, so the caption must
        // be looked up before the row is configured.
        vodPopularFragment.setChannelCaptionTextView(mostPopularVodCaption);
        vodCategoryFragment = (VodCategoryHorizontalFrameLayout) findViewById(R.id.main_page_vod_most_popular_category);
        vodPagePresenter = new VodPagePresenterImpl(this, (AppTordanor) ((Activity) context).getApplication());
    }

    @Override
    public void refreshData() {
        // The two loads are independent; either one can succeed while the other fails, and each
        // only touches its own row.
        vodPagePresenter.loadPopularVod();
        vodPagePresenter.loadPopularCategories();
    }

    @Override
    public void onUpdatedDataFromDB(String whatExactlyWasUpdated, Bundle additionalData) {

    }

    @Override
    public void setVisibility(boolean visibility) {
        // Calls the inherited setVisibility(int) overload rather than recursing. GONE, not
        // INVISIBLE, means a hidden page takes no layout space.
        setVisibility(visibility ? VISIBLE : GONE);

    }

    @Override
    public boolean isExitFromPageAvailable() {
        // Always true, so this page never blocks leaving it or leaving the app.
        return true;
    }

    @Override
    public boolean isExitFromApplicationAvailable() {
        return true;
    }

    @Override
    public MainMenuItem getMenuItem() {
        return MainMenuItem.VOD;
    }

    public void setGlobView(GlobView globView) {
        this.globView = globView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The presenter is created only in initComponent, so this releases the single instance
        // built for this view.
        vodPagePresenter.onDestroy();
    }


    //******************************************************************************************************************
    //                                             Error handler
    //******************************************************************************************************************

    @Override
    public void getAnnouncement() {
        if (globView != null) {
            globView.getAnnouncement();
        }
    }

    @Override
    public void onError(@Nullable Throwable error) {
        if (globView != null) {
            globView.onError(error);
        }
    }

    @Override
    public void onUnsuccessful(Response response) {
        Log.d("MainPageVod", "onUnsuccessful +" + globView);
        if (globView != null) {
            globView.onUnsuccessful(response);
        }
    }

    @Override
    public void onEmptyVods() {
        // An empty result is passed as null rather than an empty list, the same value the failure
        // callbacks below use.
        vodPopularFragment.setVodList(null);
        vodPopularFragment.refreshData();
    }

    @Override
    public void onEmptyCategories() {
        vodCategoryFragment.setCategoriesList(null);
        vodCategoryFragment.refreshData();
    }

    @Override
    public void popularVodsLoaded(List<Vod> vods) {
        vodPopularFragment.setVodList(vods);
        vodPopularFragment.refreshData();
    }

    @Override
    public void popularCategoryLoaded(List<Category> vodCategories) {
        vodCategoryFragment.setCategoriesList(vodCategories);
        vodCategoryFragment.refreshData();
    }

    @Override
    public void onVodsError(@Nullable Throwable error) {
        // A VOD load error clears the popular row but shows no debug text, unlike the other VOD
        // and category failures.
        vodPopularFragment.setVodList(null);
        vodPopularFragment.refreshData();
    }

    @Override
    public void onVodsUnsuccessful(Response response) {
        vodPopularFragment.setVodList(null);
        vodPopularFragment.refreshData();
        // The code is appended with no separator, so a 404 produces the text "vods response
        // code404".
        UtilsStb.showDebugErrorViewWithText("vods response code" + response.code(), (LinearLayout) contentView);
    }

    @Override
    public void onCategoriesError(@Nullable Throwable error) {
        vodCategoryFragment.setCategoriesList(null);
        vodCategoryFragment.refreshData();
        // String concatenation accepts a null error, giving "categories Throwablenull".
        UtilsStb.showDebugErrorViewWithText("categories Throwable" + error, (LinearLayout) contentView);
    }

    @Override
    public void onCategoriesUnsuccessful(Response response) {
        vodCategoryFragment.setCategoriesList(null);
        vodCategoryFragment.refreshData();
        // The debug view is attached to contentView, the same LinearLayout used for the VOD
        // failure message.
        UtilsStb.showDebugErrorViewWithText("categories response code" + response.code(), (LinearLayout) contentView);
    }



}
