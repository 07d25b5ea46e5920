/*
 * Builds each tile of the popular categories row in code: a centered TextView of fixed size, with
 * a font size and background taken from resources. Binding only sets the Category's name as the
 * text, so unbinding has nothing to release.
 */
package com.tordanor.android.stb.ui.main.menu.pages.vod;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb.R;

/**
 * Presenter of a VOD category (its name on a tile) in the popular categories row of the VOD page.
 */
class VodCategoryRowPresenter extends Presenter {

    /** Tile size in dp. */
    private static final int TILE_WIDTH_DP = 200;
    /**
     * Tile height in dp, turned into pixels together with the width.
     */
    private static final int TILE_HEIGHT_DP = 80;

    /**
     * The presenter's own context supplies the font size and color, while the tile view is created
     * with the parent's context.
     */
    private final Context context;

    VodCategoryRowPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView tile = new TextView(parent.getContext());
        float density = parent.getContext().getResources().getDisplayMetrics().density;
        // dp are multiplied by the screen density and rounded. At density 1.5 a tile is 300 by 120
        // px, and at density 2.0 it is 400 by 160 px.
        tile.setLayoutParams(new ViewGroup.LayoutParams(Math.round(TILE_WIDTH_DP * density), Math.round(TILE_HEIGHT_DP * density)));
        tile.setGravity(Gravity.CENTER);
        // Long category names wrap to at most two lines.
        tile.setMaxLines(2);
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX and is not
        // scaled a second time.
        tile.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.stb_main_font_size));
        tile.setBackgroundColor(context.getResources().getColor(R.color.stb_base_box_bg_color));
        tile.setFocusable(true);
        tile.setFocusableInTouchMode(true);
        return new ViewHolder(tile);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view).setText(((Category) item).getName());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
