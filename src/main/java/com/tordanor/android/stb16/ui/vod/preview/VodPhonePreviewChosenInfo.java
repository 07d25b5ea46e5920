/*
 * Shows the fields of one VOD as a flow of label/value items that wrap into rows, and sizes its
 * own height to fit them. setVod stores the VOD and posts the layout pass. That pass clears the
 * children and inflates one item per non-empty field, with ids 1 to 7. It threads a PlaceHelper
 * through addNextVodParam, addNewRow and addInfoItem to track the row start, the last item, the
 * width left and the total height. Items are positioned only through RelativeLayout rules that
 * point at these ids.
 */
package com.tordanor.android.stb16.ui.vod.preview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.Vod;
import com.tordanor.android.stb16.R;

public class VodPhonePreviewChosenInfo extends RelativeLayout {
    private Vod vod;
    private int infoMargin;
    /**
     * Runs from the view's message queue rather than inside setVod, so getWidth is read at that
     * later point. Each run starts from an empty layout, so a new VOD replaces the old items.
     * Fields that are null or empty are skipped, and their id goes unused.
     */
    private final Runnable placeViews = new Runnable() {
        @Override
        public void run() {
            PlaceHelper placeHelper = new PlaceHelper();
            removeAllViews();
            placeHelper = addNextVodParam(String.valueOf(vod.getYear()), "Year", placeHelper, 1);
            placeHelper = addNextVodParam(vod.getLength(), "Duration", placeHelper, 2);
            placeHelper = addNextVodParam(String.valueOf(vod.getResolution()), "Quality", placeHelper, 3);
            placeHelper = addNextVodParam(vod.getAgeRatings(), "Rating", placeHelper, 4);
            placeHelper = addNextVodParam(vod.getDirectors(), "Directors", placeHelper, 5);
            placeHelper = addNextVodParam(vod.getStars(), "Stars", placeHelper, 6);
            placeHelper = addNextVodParam(vod.getDescription(), "Description", placeHelper, 7);
            // The height is the sum of the row heights counted in addNewRow. Layout params must
            // already exist, so the view has to be attached to a parent.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = placeHelper.height;
            setLayoutParams(layoutParams);
        }
    };

    public VodPhonePreviewChosenInfo(Context context) {
        super(context);
        initComponent(context);
    }

    public VodPhonePreviewChosenInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public VodPhonePreviewChosenInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VodPhonePreviewChosenInfo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    /**
     * Reads the pixel margin once; createInfoItem puts it to the right of and below each item.
     */
    private void initComponent(Context context) {
        infoMargin = context.getResources().getDimensionPixelOffset(R.dimen.stb16_vod_preview_info_margin);
    }

    public void setVod(Vod vod) {
        this.vod = vod;
        post(placeViews);
    }

    /**
     * Starts a new row when the item plus its margins does not fit in the width left, or when its
     * measured height differs from the previous item's, so a row only holds items of one height.
     * For the first field restPlace is still 0, so the width test is always true and the null
     * previousTv is never read. Example: with 120 left, an item 100 wide plus a 16 margin totals
     * 116, so it stays on the row and 4 remains.
     */
    private PlaceHelper addNextVodParam(String value, String valueName, PlaceHelper placeHelper, int viewId) {
        if (value != null && !value.isEmpty()) {
            View vodInfoItem = createInfoItem(value, valueName, viewId);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vodInfoItem.getLayoutParams();
            if (vodInfoItem.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin >= placeHelper.restPlace
                  || placeHelper.previousTv.getMeasuredHeight() != vodInfoItem.getMeasuredHeight()) {
                placeHelper = addNewRow(vodInfoItem, placeHelper);
            } else {
                placeHelper.restPlace = addInfoItem(vodInfoItem, placeHelper.previousTv, placeHelper.restPlace);
            }
            placeHelper.previousTv = vodInfoItem;
            Log.d("VOD", "addNextVodParam " + placeHelper.toString());
        }
        return placeHelper;
    }

    /**
     * Anchors the item below the first item of the previous row, or to the parent top for the
     * first row. The row's free width is the view width minus this item. When the item is wider
     * than the view, the free width becomes 0 and the item's height counts once per wrapped line:
     * width 300 and item 750 give 750 / 300 + 1 = 3 lines.
     */
    private PlaceHelper addNewRow(View infoItem, PlaceHelper placeHelper) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) infoItem.getLayoutParams();
        if (placeHelper.firstInRowTv != null) {
            layoutParams.addRule(RelativeLayout.BELOW, placeHelper.firstInRowTv.getId());
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        int linesCount = 1;
        int fullWidthOneElement = infoItem.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
        placeHelper.restPlace = getWidth() - fullWidthOneElement;
        if (placeHelper.restPlace < 0) {
            placeHelper.restPlace = 0;
            linesCount = fullWidthOneElement / getWidth() + 1;
        }
        placeHelper.firstInRowTv = infoItem;
        placeHelper.previousTv = infoItem;
        placeHelper.height += infoItem.getMeasuredHeight() * linesCount + layoutParams.topMargin + layoutParams.bottomMargin;
        Log.d("VOD", "addNewRow " + placeHelper.toString() + " linesCount " + linesCount + " layoutwidth " + getWidth() + " fullWidthelement " + fullWidthOneElement);
        return placeHelper;
    }

    /**
     * Places the item to the right of the previous one and returns the width left after it and its
     * margins. It adds nothing to the height, because the row's height was counted when the row
     * began.
     */
    private int addInfoItem(View infoItem, View previousTv, int restPlace) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) infoItem.getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, previousTv.getId());
        Log.d("VOD", "addInfoItem" + " " + infoItem.toString());
        return restPlace - infoItem.getMeasuredWidth() - layoutParams.leftMargin - layoutParams.rightMargin;
    }

    /**
     * Inflates without a root and then adds the item, so it gets this layout's default
     * RelativeLayout.LayoutParams, which the margins and placement rules then modify. The item is
     * measured before placement, so its size can be read before any layout pass.
     */
    private View createInfoItem(String value, String valueName, int viewId) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.stb16_vod_preview_phone_info_item, null);
        TextView categoryContent = (TextView) view.findViewById(R.id.category_content);
        TextView categoryName = (TextView) view.findViewById(R.id.category_name);
        categoryContent.setText(value);
        categoryName.setText(valueName);
        view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        view.setId(viewId);
        addView(view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(0, 0, infoMargin, infoMargin);
        return view;
    }

    // Row layout state while info items are placed one after another.
    class PlaceHelper {
        /**
         * First item of the current row; the next row is placed below it.
         */
        View firstInRowTv;
        /**
         * Last item placed; the next RIGHT_OF rule and the height comparison use it.
         */
        View previousTv;
        /**
         * Width in pixels still free in the current row.
         */
        int restPlace;
        /**
         * Total height of all rows so far, applied to this view at the end.
         */
        int height = 0;

        @Override
        public String toString() {
            String info = "";
            info += " firstInRowTv " + (firstInRowTv != null ?
                  ((TextView) firstInRowTv.findViewById(R.id.category_name)).getText() + " id " + firstInRowTv.getId() + " itemHeight " +firstInRowTv.getMeasuredHeight()
                  : "");
            info += " previousTV " + (previousTv != null ?
                  ((TextView) previousTv.findViewById(R.id.category_name)).getText() + " id " + previousTv.getId() + " itemHeight " + previousTv.getMeasuredHeight()
                  : "");
            info += " restPlace " + restPlace;
            info += " height " + height;
            return info;
        }
    }
}
