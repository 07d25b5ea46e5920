/*
 * Lays out a Vod's year, length, resolution, age ratings, directors and stars as small text items
 * that flow into rows, then sets this layout's height to fit them. setVod stores the Vod and posts
 * placeViews, which clears the children and passes one PlaceHelper through addNextVodParam for
 * each value. Each item is inflated and measured, then either placed to the right of the previous
 * item by addInfoItem or starts a row through addNewRow. The helper carries the width left in the
 * row, the running height and the items that serve as RelativeLayout anchors.
 */
package com.tordanor.android.stb16.ui.vod.preview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.Vod;
import com.tordanor.android.stb16.R;

public class VodPreviewChosenInfo extends RelativeLayout {
    private int infoMargin;
    private Vod vod;
    /**
     * Clearing all children first drops the previous Vod's items, so the fixed ids 1 to 6 stay
     * unique and rules can anchor to them; a null or empty value is skipped and its id is absent.
     */
    private final Runnable placeViews = new Runnable() {
        @Override
        public void run() {
            PlaceHelper placeHelper = new PlaceHelper();
            removeAllViews();

            placeHelper = addNextVodParam(String.valueOf(vod.getYear()), placeHelper, 1);
            placeHelper = addNextVodParam(vod.getLength(), placeHelper, 2);
            placeHelper = addNextVodParam(String.valueOf(vod.getResolution()), placeHelper, 3);
            placeHelper = addNextVodParam(vod.getAgeRatings(), placeHelper, 4);
            placeHelper = addNextVodParam(vod.getDirectors(), placeHelper, 5);
            placeHelper = addNextVodParam(vod.getStars(), placeHelper, 6);

            // The summed row heights, margins included, become this view's height.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = placeHelper.height;
            setLayoutParams(layoutParams);
        }
    };

    public VodPreviewChosenInfo(Context context) {
        super(context);
        initComponent(context);
    }

    public VodPreviewChosenInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public VodPreviewChosenInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VodPreviewChosenInfo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    private void initComponent(Context context) {
        infoMargin = context.getResources().getDimensionPixelOffset(R.dimen.stb16_vod_preview_info_margin);
    }

    public void setVod(Vod vod) {
        this.vod = vod;
        // Placement runs later on the UI thread through the message queue and reads getWidth()
        // there; the runnable reads the field, so two quick calls place only the latest Vod.
        post(placeViews);
    }

    private PlaceHelper addNextVodParam(String paramText, PlaceHelper placeHelper, int id) {
        if (paramText != null && !paramText.isEmpty()) {
            TextView vodInfoTv = createInfoItem(paramText, id);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vodInfoTv.getLayoutParams();
            // An item joins the row only if its width plus margins fits strictly inside the width
            // left and its height equals the previous item's. restPlace starts at 0, so the first
            // item always fails the first test and opens a row, and the && keeps the still-null
            // previousTv from being read.
            if (vodInfoTv.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin < placeHelper.restPlace
                    && placeHelper.previousTv.getMeasuredHeight() == vodInfoTv.getMeasuredHeight()) {
                placeHelper.restPlace = addInfoItem(vodInfoTv, placeHelper.previousTv, placeHelper.restPlace);
            } else {
                placeHelper = addNewRow(vodInfoTv, placeHelper);
            }
            placeHelper.previousTv = vodInfoTv;
            Log.d("VOD", "addNextVodParam " + placeHelper.toString());
        }
        return placeHelper;
    }

    private PlaceHelper addNewRow(TextView vodInfoTv, PlaceHelper placeHelper) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vodInfoTv.getLayoutParams();
        // Each new row goes below the first item of the previous row; the very first row sticks to
        // the top.
        if (placeHelper.firstInRowTv != null) {
            layoutParams.addRule(RelativeLayout.BELOW, placeHelper.firstInRowTv.getId());
        } else layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Example: layout width 300 and item width plus margins 700 give restPlace -400, clamped
        // to 0, and linesCount 700 / 300 + 1 = 3, so the row adds three item heights plus margins.
        int fullWidtElement = vodInfoTv.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
        int linesCount = 1;
        placeHelper.restPlace = (getWidth() - fullWidtElement);
        if ( placeHelper.restPlace < 0) {
            placeHelper.restPlace = 0;
            linesCount = fullWidtElement / getWidth() + 1;
        }

        placeHelper.firstInRowTv = vodInfoTv;
        placeHelper.previousTv = vodInfoTv;
        placeHelper.height = placeHelper.height + vodInfoTv.getMeasuredHeight() * linesCount + layoutParams.topMargin + layoutParams.bottomMargin;

        Log.d("VOD", "addNewRow " + placeHelper.toString() + " linesCount " + linesCount + " layoutwidth " + getWidth() + " fullWidthelement " + fullWidtElement);
        return placeHelper;
    }

    private int addInfoItem(TextView vodInfoTv, TextView previousTv, int restPlace) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vodInfoTv.getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, previousTv.getId());
        Log.d("VOD", "addInfoItem " + vodInfoTv.toString());
        // Example: restPlace 200, item width 80 and right margin 10 leave 110 for the next item in
        // the row.
        restPlace = restPlace - vodInfoTv.getMeasuredWidth() - layoutParams.leftMargin - layoutParams.rightMargin;
        return restPlace;
    }

    private TextView createInfoItem(String paramText, int id) {
        TextView vodInfoTv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.stb16_vod_preview_info_item, null);
        vodInfoTv.setText(paramText);
        vodInfoTv.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vodInfoTv.setId(id);
        // After addView the child carries this RelativeLayout's params, which the cast below
        // relies on.
        addView(vodInfoTv);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) vodInfoTv.getLayoutParams();
        // Only right and bottom margins are set, giving gaps between items and between rows.
        layoutParams.setMargins(0, 0, infoMargin, infoMargin);
        return vodInfoTv;
    }

    /**
     * State for one placeViews run: restPlace is the width left in the current row in pixels,
     * height the running total, previousTv the last placed item and firstInRowTv the first item of
     * the current row.
     */
    class PlaceHelper {
        int restPlace;
        int height = 0;
        TextView previousTv;
        TextView firstInRowTv;

        @Override
        public String toString() {
            String result = " firstInRowTv " + ((firstInRowTv != null) ? firstInRowTv.getText() + " id " + firstInRowTv.getId() + " itemHeight " + firstInRowTv.getMeasuredHeight() : "");
            result = result + " previousTV " + ((previousTv != null) ? previousTv.getText() + " id " + previousTv.getId() + " itemHeight " + previousTv.getMeasuredHeight() : "");
            result = result + (" restPlace " + restPlace);
            return result + (" height " + height);
        }
    }
}
