/*
 * Builds each app tile in code as a vertical LinearLayout, with an icon ImageView at child 0 and a
 * name TextView at child 1. Tiles are sized from dp constants and the screen density.
 * onBindViewHolder fills those two children from an AppItemData and onUnbindViewHolder clears the
 * icon, so both depend on that child order.
 */
package com.tordanor.android.stb.ui.main.menu.pages.apps;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.stb.R;

/**
 * Presenter of an installed application in the apps page: its icon over its name.
 */
class AppsRowPresenter extends Presenter {

    /** Tile and icon sizes in dp. */
    private static final int TILE_WIDTH_DP = 160;
    private static final int TILE_HEIGHT_DP = 130;
    private static final int ICON_SIZE_DP = 80;

    /**
     * Used for the color and text size resources, while the views themselves are built with the
     * parent's context.
     */
    private final Context context;

    AppsRowPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context parentContext = parent.getContext();
        float density = parentContext.getResources().getDisplayMetrics().density;

        LinearLayout tile = new LinearLayout(parentContext);
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setGravity(Gravity.CENTER);
        // Sizes become pixels by density: at density 1.5, the tile is 240 by 195 px and the icon
        // is 120 px square.
        tile.setLayoutParams(new ViewGroup.LayoutParams(Math.round(TILE_WIDTH_DP * density), Math.round(TILE_HEIGHT_DP * density)));
        tile.setBackgroundColor(context.getResources().getColor(R.color.stb_base_box_bg_color));
        // Tiles are focusable so that the row's grid can move focus onto them.
        tile.setFocusable(true);
        tile.setFocusableInTouchMode(true);

        ImageView icon = new ImageView(parentContext);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int iconSize = Math.round(ICON_SIZE_DP * density);
        tile.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView name = new TextView(parentContext);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        // getDimension already returns pixels, so the size is set in pixel units to avoid scaling
        // it twice.
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.stb_main_font_size));
        tile.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ViewHolder(tile);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Any item that is not an AppItemData fails here with a ClassCastException.
        AppItemData appItemData = (AppItemData) item;
        LinearLayout tile = (LinearLayout) viewHolder.view;
        ((ImageView) tile.getChildAt(0)).setImageDrawable(appItemData.getIcon());
        ((TextView) tile.getChildAt(1)).setText(appItemData.getAppName());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((ImageView) ((LinearLayout) viewHolder.view).getChildAt(0)).setImageDrawable(null);
    }
}
