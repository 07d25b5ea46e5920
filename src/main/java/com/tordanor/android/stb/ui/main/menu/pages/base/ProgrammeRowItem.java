/*
 * LinearLayout that inflates a fixed programme row layout into itself and exposes its child views
 * so a presenter can fill them. Every constructor ends in initComponent, which inflates the layout
 * once. It then looks up the logo image, type icon, channel and programme names, time text and
 * progress bar, and caches them in fields. Callers set content through the getters rather than
 * searching the view tree again on each bind.
 */
package com.tordanor.android.stb.ui.main.menu.pages.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.ui.common.AutoTimeRefreshingProgressBar;
import com.tordanor.android.stb.R;

public class ProgrammeRowItem extends LinearLayout {

    private AppCompatImageView        imageView;
    private AppCompatImageView        programmeTypeIcon;
    private TextView                  channelName;
    private TextView                  programmeName;
    private AutoTimeRefreshingProgressBar progress;
    private TextView                  programmeTime;

    public ProgrammeRowItem(Context context) {
        super(context);
        initComponent(context);
    }

    public ProgrammeRowItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public ProgrammeRowItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public ProgrammeRowItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    /**
     * Style attributes from the constructors are not passed here. Only the context is used, for
     * inflation.
     */
    private void initComponent(Context context) {
        // Inflating with this as root attaches the layout's views as children of this row, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_programme_item_layout, this);

        // Each lookup is cast to the expected class. The layout must contain these ids with
        // matching view types, or the cast throws or the field stays null.
        imageView = (AppCompatImageView) findViewById(R.id.main_page_programme_item_icon);
        channelName = (TextView) findViewById(R.id.main_page_programme_item_channel_name);
        programmeName = (TextView) findViewById(R.id.main_page_programme_item_programme_name);
        programmeTime = (TextView) findViewById(R.id.main_page_programme_item_time);
        programmeTypeIcon = (AppCompatImageView) findViewById(R.id.main_page_programme_item_programme_type_icon);
        progress = (AutoTimeRefreshingProgressBar) findViewById(R.id.stb_main_paige_programme_item_progress);
    }


    public AppCompatImageView getImageView() {
        return imageView;
    }

    public AppCompatImageView getProgrammeTypeIView() {
        return programmeTypeIcon;
    }

    public TextView getChannelName() {
        return channelName;
    }

    public TextView getProgrammeName() {
        return programmeName;
    }

    public TextView getProgrammeTime() {
        return programmeTime;
    }

    public AutoTimeRefreshingProgressBar getProgress() {
        return progress;
    }

}
