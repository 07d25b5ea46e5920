/*
 * A leanback VerticalGridFragment whose grid layout, title and focus exits come from its
 * arguments. The arguments are built either by the static newInstance methods or, when the
 * fragment is declared in XML, from styled attributes read in onInflate. Both paths go through
 * bundlePrepare, so onCreate reads the same keys. onCreate builds a VerticalGridPresenter from
 * them, onInflateTitleView picks the title layout, and onViewCreated finds the browse frame and
 * builds a focus search listener that onStart installs. setItemPresenter must be called before
 * setNewData, because it creates the adapter that setNewData refills.
 */
package com.tordanor.android.stb.ui.common.lean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.VerticalGridFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.BrowseFrameLayout;
import android.support.v17.leanback.widget.FocusHighlight;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.stb.R;

import java.util.List;

public class VerticalFragment extends VerticalGridFragment {
    /**
     * Argument keys shared by bundlePrepare and by the readers in onCreate, onInflateTitleView and
     * createFocusSearchListenerForBrowseLayout.
     */
    public static final String FOCUS_ZOOM_FACTOR = "FOCUS_ZOOM_FACTOR";
    public static final String ROW_COUNT = "ROW_COUNT";
    public static final String LEFT_RIGHT_ITEM_PADDING = "LEFT_RIGHT_ITEM_PADDING";
    public static final String TOP_BOTTOM_ITEM_PADDING = "TOP_BOTTOM_ITEM_PADDING";
    public static final String INTERNAL_GRID_GRAVITY = "INTERNAL_GRID_GRAVITY";
    public static final String KEY_TITLE_LAYOUT_ID = "KEY_TITLE_LAYOUT_ID";
    public static final String KEY_FOCUS_SEARCH_VIEWS_IDS = "KEY_FOCUS_SEARCH_VIEWS_IDS";

    private ArrayObjectAdapter arrayObjectAdapter;

    /**
     * Once switchOfTitleMoving sets this, showTitle always passes true to the base class.
     */
    private boolean isTitleMovingSwitchOf;
    /**
     * Captured when the presenter sets up its grid view holder; it is null until then.
     */
    private VerticalGridView gridView;
    private BrowseFrameLayout browseFrameLayout;
    /**
     * Kept so that a title view given before the fragment's view exists can be applied again in
     * onViewCreated.
     */
    private View outerTitleView;

    /**
     * Built in onViewCreated and installed in onStart. It stays null when no focus ids were given,
     * no browse frame was found, or there is no activity.
     */
    @Nullable
    private BrowseFrameLayout.OnFocusSearchListener onFocusSearchListener;


    /**
     * Overloads without a title layout id pass 0, which keeps the default leanback title.
     * Overloads without gravity pass 0, which leaves the grid's gravity unchanged. Only one
     * overload passes focus search ids.
     */
    public static VerticalFragment newInstance(int rowCount, int focusZoomFactor, int leftRightPadding, int topBottomPadding,
                                               @LayoutRes int titleLayoutId, int gravity) {
        return createCatchUpsFragment(rowCount, focusZoomFactor, leftRightPadding, topBottomPadding, titleLayoutId, gravity, null);
    }


    public static VerticalFragment newInstance(int rowCount, int focusZoomFactor, int leftRightPadding, int topBottomPadding) {
        return createCatchUpsFragment(rowCount, focusZoomFactor, leftRightPadding, topBottomPadding, 0, 0, null);
    }


    public static VerticalFragment newInstance(int rowCount, int focusZoomFactor, int leftRightPadding, int topBottomPadding, int gravity) {
        return createCatchUpsFragment(rowCount, focusZoomFactor, leftRightPadding, topBottomPadding, 0, gravity, null);
    }

    public static VerticalFragment newInstance(int rowCount, int focusZoomFactor, int leftRightPadding, int topBottomPadding, int gravity,
                                               FocusSearchViewsIds focusSearchViewsIds
    ) {
        return createCatchUpsFragment(rowCount, focusZoomFactor, leftRightPadding, topBottomPadding, 0, gravity, focusSearchViewsIds);
    }

    /**
     * Used when the fragment is declared in layout XML. Missing attributes read as 0, and the
     * arguments never carry focus search ids. A missing row_count therefore stores 0, so the
     * default of 1 in onCreate does not apply. The arguments are set before the super call so that
     * onCreate has a bundle to read.
     */
    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        int rowCount;
        int zoomFactor;
        int leftRightPadding;
        int topBottomPadding;
        int titleLayoutId;
        int internalGridGravity;

        TypedArray typedArray = context.getTheme().
                obtainStyledAttributes(attrs, R.styleable.VerticalFragment, 0, 0);
        try {
            rowCount = typedArray.getInteger(R.styleable.VerticalFragment_row_count, 0);
            zoomFactor = typedArray.getInteger(R.styleable.VerticalFragment_zoom_factor, 0);
            leftRightPadding = typedArray.getDimensionPixelSize(R.styleable.VerticalFragment_left_right_item_padding, 0);
            topBottomPadding = typedArray.getDimensionPixelSize(R.styleable.VerticalFragment_top_bottom_grid_padding, 0);
            titleLayoutId = typedArray.getResourceId(R.styleable.VerticalFragment_title_layout_id, 0);
            internalGridGravity = typedArray.getInteger(R.styleable.VerticalFragment_internal_grid_gravity, 0);
        } finally {
            typedArray.recycle();
        }
        Bundle args = bundlePrepare(rowCount, zoomFactor, leftRightPadding, topBottomPadding, titleLayoutId, internalGridGravity, null);

        setArguments(args);
        super.onInflate(context, attrs, savedInstanceState);
    }

    /**
     * Every key is always written, including null focus ids. The defaults in onCreate therefore
     * matter only for a bundle built some other way.
     */
    @NonNull
    private static Bundle bundlePrepare(int rowCount, int focusZoomFactor, int leftRightPadding, int topBottomPadding, int titleLayoutId, int internalGridGravity,
                                        FocusSearchViewsIds focusSearchViewsIds) {
        Bundle args = new Bundle();
        args.putInt(ROW_COUNT, rowCount);
        args.putInt(FOCUS_ZOOM_FACTOR, focusZoomFactor);
        args.putInt(LEFT_RIGHT_ITEM_PADDING, leftRightPadding);
        args.putInt(TOP_BOTTOM_ITEM_PADDING, topBottomPadding);
        args.putInt(KEY_TITLE_LAYOUT_ID, titleLayoutId);
        args.putInt(INTERNAL_GRID_GRAVITY, internalGridGravity);
        args.putParcelable(KEY_FOCUS_SEARCH_VIEWS_IDS, focusSearchViewsIds);
        return args;
    }

    @NonNull
    private static VerticalFragment createCatchUpsFragment(int rowCount, int focusZoomFactor, int leftRightPadding, int topBottomPadding, int titleLayoutId, int gravity, FocusSearchViewsIds focusSearchViewsIds) {
        Bundle args = bundlePrepare(rowCount, focusZoomFactor, leftRightPadding, topBottomPadding, titleLayoutId, gravity, focusSearchViewsIds);
        VerticalFragment verticalFragment = new VerticalFragment();
        verticalFragment.setArguments(args);
        return verticalFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("VerticalFragment", "onCreate");
        // The defaults here apply only to keys missing from the bundle. rowCount becomes the
        // presenter's number of columns.
        final int rowCount = getArguments().getInt(ROW_COUNT, 1);
        final int zoomFactor = getArguments().getInt(FOCUS_ZOOM_FACTOR, FocusHighlight.ZOOM_FACTOR_NONE);
        final int paddingLeftRight = getArguments().getInt(VerticalFragment.LEFT_RIGHT_ITEM_PADDING, 0);
        final int paddingTopBottom = getArguments().getInt(VerticalFragment.TOP_BOTTOM_ITEM_PADDING, 0);
        final int internalGridGravity = getArguments().getInt(VerticalFragment.INTERNAL_GRID_GRAVITY, 0);

        // The subclass adjusts each grid view after leanback sets it up. It makes the grid fill
        // its parent's width and sets the column width to 0. Gravity 1 becomes START and 2 becomes
        // END; any other value leaves it as it is. The same padding is applied to left and right,
        // and the same to top and bottom.
        VerticalGridPresenter verticalGridPresenter = new VerticalGridPresenter(zoomFactor, false) {
            @Override
            @SuppressLint("RestrictedApi")
            protected void initializeGridViewHolder(VerticalGridPresenter.ViewHolder vh) {
                super.initializeGridViewHolder(vh);
                gridView = vh.getGridView();
                gridView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                gridView.setColumnWidth(0);
                switch (internalGridGravity) {
                    case 1:
                        gridView.setGravity(Gravity.START);
                        break;
                    case 2:
                        gridView.setGravity(Gravity.END);
                        break;
                }
                gridView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
            }
        };
        verticalGridPresenter.setNumberOfColumns(rowCount);
        // Child foreground and shadows are turned off before the presenter is handed to the
        // fragment.
        verticalGridPresenter.setKeepChildForeground(false);
        verticalGridPresenter.setShadowEnabled(false);
        setGridPresenter(verticalGridPresenter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies again a title view given through setOuterTitleView, now that super has set up
        // the views.
        if (outerTitleView != null) setTitleView(outerTitleView);
        // Looks up leanback's grid_frame id. The result can be null, and
        // createFocusSearchListenerForBrowseLayout checks for that.
        browseFrameLayout = (BrowseFrameLayout) view.findViewById(android.support.v17.leanback.R.id.grid_frame);
        createFocusSearchListenerForBrowseLayout();
    }

    /**
     * Any earlier listener is dropped first. The four target views are looked up in the activity
     * once, here. A view added later, or an id that is not found, gives null for that direction.
     * Directions other than the four arrows also return null.
     */
    private void createFocusSearchListenerForBrowseLayout() {
        final FocusSearchViewsIds focusSearchViewsIds = getArguments().getParcelable(KEY_FOCUS_SEARCH_VIEWS_IDS);
        onFocusSearchListener = null;
        if (focusSearchViewsIds != null && browseFrameLayout != null) {
            final Activity parentActivity = getActivity();
            // Without an activity, the frame's listener is cleared instead of replaced.
            if (parentActivity == null) browseFrameLayout.setOnFocusSearchListener(null);
            else {
                final View focusSearchViewRight = parentActivity.findViewById(focusSearchViewsIds.focusRightViewId);
                final View focusSearchViewLeft = parentActivity.findViewById(focusSearchViewsIds.focusLeftViewId);
                final View focusSearchViewDown = parentActivity.findViewById(focusSearchViewsIds.focusDownViewId);
                final View focusSearchViewUp = parentActivity.findViewById(focusSearchViewsIds.focusUpViewId);
                onFocusSearchListener = new BrowseFrameLayout.OnFocusSearchListener() {
                    @Override
                    public View onFocusSearch(View focused, int direction) {
                        View focusSearchView = null;
                        switch (direction) {
                            case View.FOCUS_LEFT:
                                focusSearchView = focusSearchViewLeft;
                                break;
                            case View.FOCUS_RIGHT:
                                focusSearchView = focusSearchViewRight;
                                break;
                            case View.FOCUS_DOWN:
                                focusSearchView = focusSearchViewDown;
                                break;
                            case View.FOCUS_UP:
                                focusSearchView = focusSearchViewUp;
                                break;
                        }
                        return focusSearchView;
                    }
                };
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The field is non-null only when browseFrameLayout was found, and this dereference relies
        // on that.
        if (onFocusSearchListener != null) browseFrameLayout.setOnFocusSearchListener(onFocusSearchListener);
    }

    public BrowseFrameLayout getBrowseFrameLayout() {
        return browseFrameLayout;
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // A layout id of 0 means no custom title, so the base class inflates its default one.
        final int layoutId = getArguments().getInt(KEY_TITLE_LAYOUT_ID, 0);
        View view;

        if (layoutId != 0) {
            view = inflater.inflate(layoutId, parent, false);
            Log.d("VerticalFragment", "onInflateTitleView view = " + view);
        } else {
            Log.d("VerticalFragment", "onInflateTitleView");
            view = super.onInflateTitleView(inflater, parent, savedInstanceState);
        }
        return view;
    }

    @Override
    public void showTitle(boolean show) {
        // Example: after switchOfTitleMoving, showTitle(false) still calls the base class with
        // true.
        super.showTitle(isTitleMovingSwitchOf || show);
    }

    public void switchOfTitleMoving() {
        isTitleMovingSwitchOf = true;
    }


    /**
     * Sets the title now and also keeps the view, so onViewCreated can apply it again.
     */
    public void setOuterTitleView(View view) {
        outerTitleView = view;
        setTitleView(view);
    }


    /**
     * Requires setItemPresenter to have run, because arrayObjectAdapter is created there. A null
     * list just leaves the adapter empty.
     */
    public void setNewData(List data) {
        arrayObjectAdapter.clear();
        if (data != null) {
            arrayObjectAdapter.addAll(0, data);
        }
    }

    /**
     * Each call replaces the adapter, so data added earlier is not carried over.
     */
    public void setItemPresenter(Presenter presenter) {
        arrayObjectAdapter = new ArrayObjectAdapter(presenter);
        setAdapter(arrayObjectAdapter);
    }

    public VerticalGridView getGridView() {
        return gridView;
    }

    /**
     * Parcelable holder for the four view ids that focus moves to when it leaves the browse frame
     * in each arrow direction.
     */
    public static class FocusSearchViewsIds implements Parcelable {
        int focusLeftViewId;
        int focusRightViewId;
        int focusUpViewId;
        int focusDownViewId;

        public FocusSearchViewsIds(int focusLeftViewId, int focusRightViewId, int focusUpViewId, int focusDownViewId) {
            this.focusLeftViewId = focusLeftViewId;
            this.focusRightViewId = focusRightViewId;
            this.focusUpViewId = focusUpViewId;
            this.focusDownViewId = focusDownViewId;
        }

        /**
         * Reads the fields in the order left, right, up, down, which must match the write order in
         * writeToParcel.
         */
        FocusSearchViewsIds(Parcel in) {
            focusLeftViewId = in.readInt();
            focusRightViewId = in.readInt();
            focusUpViewId = in.readInt();
            focusDownViewId = in.readInt();
        }

        public static final Creator<FocusSearchViewsIds> CREATOR = new Creator<FocusSearchViewsIds>() {
            @Override
            public FocusSearchViewsIds createFromParcel(Parcel in) {
                return new FocusSearchViewsIds(in);
            }

            @Override
            public FocusSearchViewsIds[] newArray(int size) {
                return new FocusSearchViewsIds[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(focusLeftViewId);
            dest.writeInt(focusRightViewId);
            dest.writeInt(focusUpViewId);
            dest.writeInt(focusDownViewId);
        }
    }

}
