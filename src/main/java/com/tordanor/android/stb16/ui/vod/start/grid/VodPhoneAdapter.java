/*
 * A phone layout of the video grid adapter with one item per row. Data is loaded in pages of 8. A
 * position maps to page position / 8 and index position - page * 8, and clicks, binding and the
 * scroll listener all use this mapping. Rows bound before their page has loaded are blanked and
 * recorded in notUpdatedAdapterPositions, and they are removed once bound with data.
 */
package com.tordanor.android.stb16.ui.vod.start.grid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.Vod;
import com.tordanor.android.stb16.R;

import java.util.List;

public class VodPhoneAdapter extends VodAdapter {
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: a click at position 19 gives page 2 and index 19 - 16 = 3. Clicks on a page
            // that has not loaded, or on a missing item, are ignored.
            ViewHolder viewHolder = (ViewHolder) recyclerView.findContainingViewHolder(v);
            if (viewHolder != null) {
                int position = recyclerView.getChildAdapterPosition(viewHolder.itemView);
                int page = positionToPage(position);
                List<Vod> vodList = mediaList.get(page);
                int index = position - (page * 8);
                if (vodList == null || index >= vodList.size() || vodList.get(index) == null) {
                    return;
                }
                Vod vod = vodList.get(index);
                onVodChosen.onVodChosen(vodList, vod);
            }
        }
    };

    public VodPhoneAdapter(Context context, int numColumns) {
        super(context, numColumns);
        // The phone adapter turns this flag on in its constructor.
        switchNormalPaginationStrategyOnly = true;
    }

    @Override
    public VodItemView createItemView(View view) {
        return new VodItemView(view);
    }

    @Override
    public void fillItemViewData(VodAdapter.VodItemView viewItem, Vod mediaObject, int position, int naturalPosition) {
        super.fillItemViewData(viewItem, mediaObject, position, naturalPosition);
        VodItemView phoneItem = (VodItemView) viewItem;
        if (mediaObject != null) {
            phoneItem.vodLength.setText(mediaObject.getLength());
            phoneItem.vodName.setText(mediaObject.getName());
            phoneItem.vodLength.setVisibility(View.VISIBLE);
        } else {
            phoneItem.vodLength.setVisibility(View.INVISIBLE);
            phoneItem.vodLength.setText("");
            phoneItem.vodName.setText("");
        }
        // The title's selected state follows its background's selected or focused state, so a
        // rebound row keeps the highlight it had.
        boolean selected = viewItem.getBgView().isSelected() || viewItem.getBgView().isFocused();
        phoneItem.vodName.setSelected(selected);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int pageNumber = positionToPage(position);
        List<Vod> vodList = mediaList.get(pageNumber);
        if (vodList != null) {
            // Only column 0 is filled, with 0 as the column position and the adapter position as
            // the natural position.
            fillItemViewData((VodItemView) holder.getItemByColNum(0), vodList.get(position - (pageNumber * 8)), 0, position);
            notUpdatedAdapterPositions.remove(position);
        } else {
            fillItemViewData((VodItemView) holder.getItemByColNum(0), null, 0, position);
            // The position is remembered so it can be rebound once its page arrives.
            notUpdatedAdapterPositions.add(position);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb16_vod_start_grid_phone_item_group, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    @Override
    protected void onItemBgFocusChange(boolean hasFocus, @NonNull ViewHolder viewHolder, @Nullable Vod vod) {
        super.onItemBgFocusChange(hasFocus, viewHolder, vod);
        VodItemView vodItemView = (VodItemView) viewHolder.getItemByColNum(0);
        // This keeps the title's selected state in step with the background focus, matching
        // fillItemViewData.
        vodItemView.vodName.setSelected(hasFocus);

    }

    /**
     * It adds the title and length text views to the shared item holder and looks them up once,
     * when the holder is created.
     */
    class VodItemView extends VodAdapter.VodItemView {
        final TextView vodName;
        final TextView vodLength;

        VodItemView(View itemView) {
            super(itemView);
            vodName = (TextView) itemView.findViewById(R.id.vod_grid_item_video_name);
            vodLength = (TextView) itemView.findViewById(R.id.vod_grid_item_video_length);
        }
    }

    // pages hold 8 items each
    int positionToPage(int position) {
        return position / 8;

    }


}
