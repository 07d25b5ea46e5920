/*
 * Feeds a RecyclerView with Vod items that arrive page by page through addMediaData, optionally
 * reordered by a ShiftLogic, and remembers which items the user has expanded. Each holder's
 * VodInfo gets the adapter's two shared listeners. These listeners find the clicked holder through
 * the stored recyclerView, so onAttachedToRecyclerView must run before any click is handled.
 * Expanded state is kept in expandedVods and reapplied on every bind, so a recycled card does not
 * keep another item's expansion. A play click is turned into a list position, mapped through
 * ShiftLogic when one is set, and passed with the total count to PlayControlListener.
 */
package com.tordanor.android.mobile.ui.vod.start;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.common.SelectableCardView;
import com.tordanor.android.mobile.ui.vod.VodInfo;
import com.tordanor.android.mobile.ui.vod.play.ShiftLogic;
import com.tordanor.android.mobile.utils.UtilsMobile;

import java.util.ArrayList;
import java.util.List;

public class VodAdapter extends RecyclerView.Adapter<VodAdapter.VodViewHolder> implements DataKeeper<Content<Vod>> {

    /**
     * Set in onAttachedToRecyclerView; both click listeners and updateViews dereference it.
     */
    private RecyclerView recyclerView;

    /**
     * Passed to ShiftLogic.getVodsFromPageData with each page, then appended to the list and
     * emptied by addSnippetToEndList.
     */
    private List<Vod> listVodStartPageSnippet = new ArrayList<>();

    private List<Vod> arrayList = new ArrayList<>();
    /**
     * Vods the user toggled open; checked on each bind so expansion follows the Vod rather than
     * the recycled view.
     */
    private List<Vod> expandedVods = new ArrayList<>();
    /**
     * totalElements of the most recently added page; reset to 0 by clearData.
     */
    private int totalItemCount;

    private PlayControlListener playControlListener;
    private ShiftLogic shiftLogic;

    private VodInfo.SwitchInfoClickListener switchInfoClickListener = new VodInfo.SwitchInfoClickListener() {
        @Override
        public void infoViewClick(boolean expandedViewIsVisible, View clickedView) {
            // Null when the clicked view no longer belongs to an attached holder, in which case
            // nothing changes.
            VodViewHolder vodViewHolder = (VodViewHolder) recyclerView.findContainingViewHolder(clickedView);
            if (vodViewHolder != null) {
                Vod clickedVod = (Vod) vodViewHolder.itemView.getTag();
                if (clickedVod != null) {
                    // Toggles membership, so a second click on the same Vod removes it; contains
                    // and remove depend on Vod equality.
                    if (expandedVods.contains(clickedVod)) {
                        expandedVods.remove(clickedVod);
                    } else {
                        expandedVods.add(clickedVod);
                    }
                    // The Vod's flag follows the visibility reported by VodInfo, separately from
                    // the list toggle above.
                    clickedVod.setExpanded(expandedViewIsVisible);
                }
                ((SelectableCardView) vodViewHolder.itemView).setSelection(expandedViewIsVisible);
            }
        }
    };

    private VodInfo.ClickPlayControlListener clickPlayControlListener = new VodInfo.ClickPlayControlListener() {
        @Override
        public void clickPlayControl(boolean showTrailers, View clickedView) {
            if (playControlListener != null) {
                VodViewHolder vodViewHolder = (VodViewHolder) recyclerView.findContainingViewHolder(clickedView);
                if (vodViewHolder != null) {
                    Vod clickedVod = (Vod) vodViewHolder.itemView.getTag();
                    // indexOf gives -1 when the tagged Vod is not in arrayList, and that value is
                    // passed on unchanged.
                    final int positonOnPage = arrayList.indexOf(clickedVod);
                    // Without ShiftLogic the index in arrayList is sent as is; otherwise it is
                    // mapped to a position in the category.
                    playControlListener.showPlayScreen(showTrailers,
                            shiftLogic == null ? positonOnPage : shiftLogic.calculatePositionOnCategory(positonOnPage),
                            totalItemCount);

                    Log.d("VODAdapter", "clickPlayControl  arrayList.size()= " + arrayList.size()
                            + "\n" + "VodAdapter.this.totalItemCoun " + totalItemCount
                            + "\n" + " PositionOnCategory" + (shiftLogic == null ? positonOnPage : shiftLogic.calculatePositionOnCategory(positonOnPage)));
                }
            }
        }
    };

    public VodAdapter(PlayControlListener playControlListener) {
        this.playControlListener = playControlListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Rebinds all items now that the RecyclerView reference exists.
        notifyDataSetChanged();
    }

    @Override
    public VodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mob_vod_list_item, parent, false);
        VodViewHolder holder = new VodViewHolder(root);
        return holder;
    }

    @Override
    public void onBindViewHolder(VodViewHolder holder, int position) {
        if (shiftLogic != null) {
            // The item whose shifted position equals the hide position gets the header styling; in
            // landscape its info is hidden and binding stops here, so it receives no tag and no
            // Vod.
            if (shiftLogic.getPositionWithShiftOnPage(position) == shiftLogic.getHidePosition()) {
                ((SelectableCardView) holder.itemView).switchOfBackground(true);
                ((SelectableCardView) holder.itemView).switchRelatedVideoHeaderTextBlock(true);
                if(UtilsMobile.isLandscapeOrientation(holder.itemView.getContext())){
                    holder.vodInfo.setVisibility(View.GONE);
                    // Below SDK 21 the whole item is hidden as well
                    if (21 > Build.VERSION.SDK_INT) holder.itemView.setVisibility(View.GONE);
                    return;
                }
            } else {
                ((SelectableCardView) holder.itemView).switchOfBackground(false);
                ((SelectableCardView) holder.itemView).switchRelatedVideoHeaderTextBlock(false);
                holder.vodInfo.setVisibility(View.VISIBLE);
                // Restores visibility, since this holder may earlier have shown the hidden item.
                if (21 > Build.VERSION.SDK_INT) holder.itemView.setVisibility(View.VISIBLE);
            }
        }

        Vod vod = arrayList.get(position);
        // The tag is replaced only when it is empty or holds a different id; the click listeners
        // read the Vod from this tag.
        if (vod != null && (holder.itemView.getTag() == null || ((Vod) holder.itemView.getTag()).getId() != vod.getId())) {
            holder.itemView.setTag(vod);
        }
        holder.vodInfo.setVod(vod);

        // Reapplies expansion from expandedVods to both the Vod and the view, overriding what the
        // recycled view showed.
        if (expandedVods.contains(vod)) {
            holder.vodInfo.setSwitchIndicator(true);
            vod.setExpanded(true);
            holder.vodInfo.setExpanded(true);
        } else {
            holder.vodInfo.setSwitchIndicator(false);
            assert vod != null;
            vod.setExpanded(false);
            holder.vodInfo.setExpanded(false);
        }
        ((SelectableCardView) holder.itemView).setSelection(vod != null && vod.isExpanded());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    @Override
    public void addMediaData(Content<Vod> vodContent) {
        // New items start after the current ones; e.g. 20 items plus a page of 10 gives
        // notifyItemRangeInserted(20, 10).
        int positionStart = arrayList.size();
        List<Vod> adapterModel = vodContent.getContent();

        // With ShiftLogic, the inserted items are whatever getVodsFromPageData returns for the
        // current size and snippet list, not the raw page.
        if (shiftLogic != null) {
            final int arrayListSize = arrayList.size();
            adapterModel = shiftLogic.getVodsFromPageData(vodContent, arrayListSize, listVodStartPageSnippet);
            arrayList.addAll(adapterModel);

            // Only the first page, added to an empty list, triggers onLoadStartPage.
            if (arrayListSize == 0) {
                shiftLogic.onLoadStartPage(vodContent);
            }
        } else {
            arrayList.addAll(adapterModel);
        }

        totalItemCount = vodContent.getTotalElements();
        notifyItemRangeInserted(positionStart, adapterModel.size());
    }

    public Vod getItemByPosition(final int position) {
        return arrayList.get(position);
    }

    /**
     * Moves the snippet items to the end of the list and empties the snippet list; no notify call
     * is made here, so the views are refreshed only by a later notify.
     */
    public void addSnippetToEndList() {
        int hidePosition = shiftLogic != null? shiftLogic.getHidePosition():-1;
        Log.d("VODAdapter", "addSnippetToEndList() arrayList.size() "+arrayList.size()+
        "\n listVodStartPageSnippet.size() "+listVodStartPageSnippet.size()
        + "\n HidePosition"+hidePosition);
        arrayList.addAll(listVodStartPageSnippet);
        listVodStartPageSnippet.clear();
    }

    /**
     * Resets items, expansion and total, but keeps shiftLogic and the play listener.
     */
    public void clearData(){
        expandedVods.clear();
        arrayList.clear();
        listVodStartPageSnippet.clear();
        totalItemCount = 0;
        notifyDataSetChanged();
    }

    class VodViewHolder extends RecyclerView.ViewHolder {
        VodInfo vodInfo;

        VodViewHolder(View itemView) {
            super(itemView);
            // Holders share the adapter's listener instances; each listener identifies its item
            // from the clicked view, not from the holder.
            vodInfo = (VodInfo) itemView.findViewById(R.id.vod_info);
            vodInfo.setSwitchInfoClickListener(switchInfoClickListener);
            vodInfo.setPlayClickPlayControlListener(clickPlayControlListener);
        }
    }

    public interface PlayControlListener {

        /**
         * Notify Activity that some vod's Play button click
         *
         * @param showTrailers - is true if trailers should be played
         * @param count        - VOD position
         * @param totalCount   - vod list count
         */

        void showPlayScreen(boolean showTrailers, int count, int totalCount);
    }

    /**
     * Removes all child views before the full rebind so every visible item is laid out again.
     */
    public void updateViews(){
        recyclerView.removeAllViewsInLayout();
        notifyDataSetChanged();
    }

    public void setPlayControlListener(PlayControlListener playControlListener) {
        this.playControlListener = playControlListener;
    }

    /**
     * Affects later binds, page additions and play positions; items already in the list are not
     * recomputed.
     */
    public void setShiftLogic(ShiftLogic shiftLogic) {
        this.shiftLogic = shiftLogic;
    }
}
