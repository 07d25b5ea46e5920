/*
 * Shows catch-up programmes as selectable cards and tracks which one is current. addCatchupHelpers
 * replaces the contents, then highlights and scrolls to the current item. moveToNextCatchUp and
 * moveToPreviousCatchup step the selection, and at either end of the list they ask the
 * ProgramsRefresher for the neighbouring date instead. Tapping a card selects it and reports it
 * through onChoseProgramListener. The RecyclerView reference, taken in onAttachedToRecyclerView,
 * is needed for scrolling and for turning a tapped view into a position.
 */
package com.tordanor.android.mobile.ui.catchup.play;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenter;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.common.SelectableCardView;
import com.tordanor.android.mobile.ui.library.LibraryItemUtils;
import com.tordanor.android.mobile.ui.library.RecordStates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class CatchUpProgramsListAdapter extends RecyclerView.Adapter<CatchUpProgramsListAdapter.ViewHolder> {
    private List<CatchupHelper> catchupHelpers;
    /**
     * Matched against list entries with equals/indexOf, so an equal but separate instance still
     * counts as current.
     */
    private CatchupHelper currentCatchupHelper;

    private onChoseProgramListener clickProgramListener;
    private ProgramsRefresher programsRefresher;

    private RecyclerView recyclerView;

    private HashMap<RecordStates, Drawable> recordStates;
    private CatchUpListPresenter.OnSendCreateRecordRequest onSendCreateRecordRequest;

    {
        // The instance initializer runs before the constructor, so the list exists before any data
        // arrives.
        catchupHelpers = new ArrayList<>();
    }

    CatchUpProgramsListAdapter(Context context, onChoseProgramListener clickProgramListener, ProgramsRefresher programsRefresher
            , CatchUpListPresenter.OnSendCreateRecordRequest onSendCreateRecordRequest) {
        this.clickProgramListener = clickProgramListener;
        this.programsRefresher = programsRefresher;
        this.recordStates = LibraryItemUtils.Companion.initStatesDrawableMap(context);
        this.onSendCreateRecordRequest = onSendCreateRecordRequest;
        Log.d("CatchUpProgramsListAd", "CatchUpProgramsListAdapter");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public CatchUpProgramsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mob_default_card_program_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CatchUpProgramsListAdapter.ViewHolder holder, int position) {
        Log.d("CatchUpPrograms", "onBindViewHolder position = " + position);
        CatchupHelper catchupHelper = catchupHelpers.get(position);

        Context context = holder.itemView.getContext();

        // Items with a usable name show separate name and time views; other items show only the
        // time string in timeOnlyTv. The else branch clears the hidden name and time text so
        // recycled holders carry no stale values.
        if (UtilsCore.isProgrammNameNotEmptyOrNA(catchupHelper)) {
            holder.indicator.setVisibility(View.GONE);
            holder.programmeName.setVisibility(View.VISIBLE);
            holder.programmeTime.setVisibility(View.VISIBLE);
            holder.timeOnlyTv.setVisibility(View.GONE);

            holder.programmeName.setText(catchupHelper.getName());
            holder.programmeTime.setText(DateFormatUtils.formCatchUpTimeString(holder.programmeTime.getContext().getApplicationContext(), catchupHelper));
        } else {
            holder.programmeName.setVisibility(View.GONE);
            holder.programmeTime.setVisibility(View.GONE);
            holder.indicator.setVisibility(View.GONE);
            holder.timeOnlyTv.setVisibility(View.VISIBLE);

            holder.timeOnlyTv.setText(
                    DateFormatUtils.formCatchUpTimeString(holder.timeOnlyTv.getContext().getApplicationContext(), catchupHelper));
            holder.programmeTime.setText("");
            holder.programmeName.setText("");
        }

        // Selection is recomputed on every bind, so notifying the old and new positions is enough
        // to move the highlight.
        boolean isSelect = catchupHelper.equals(currentCatchupHelper);

        holder.timeOnlyTv.setSelected(isSelect);
        holder.programmeTime.setSelected(isSelect);
        holder.programmeName.setSelected(isSelect);
        ((SelectableCardView) holder.itemView).setSelection(isSelect, true);
    }

    @Override
    public int getItemCount() {
        return catchupHelpers.size();
    }

    /**
     * The current item is set first so the overload below can find it and scroll to it.
     */
    void addCatchupHelpers(List<CatchupHelper> catchupHelpers, CatchupHelper currentCatchupHelper) {
        this.currentCatchupHelper = currentCatchupHelper;
        addCatchupHelpers(catchupHelpers);

        Log.d("CatchUpPrograms", "addCatchupHelpers catchupHelpers" + catchupHelpers.toString());
    }

    void addCatchupHelpers(List<CatchupHelper> catchupHelpers) {
        this.catchupHelpers.clear();
        this.catchupHelpers.addAll(catchupHelpers);
        Log.d("CatchUpPrograms", "\naddCatchupHelpers catchupHelpers" + this.catchupHelpers.toString());

        notifyDataSetChanged();
        // indexOf gives -1 when the current item is not in the new list; moveToPosition then does
        // nothing.
        moveToPosition(catchupHelpers.indexOf(currentCatchupHelper));
    }

    private void moveToPosition(int position) {
        if (position != -1) {
            // The old index must be read before currentCatchupHelper is replaced, or the previous
            // highlight would never be refreshed.
            int oldPosition = catchupHelpers.indexOf(currentCatchupHelper);
            currentCatchupHelper = catchupHelpers.get(position);
            notifyItemChanged(oldPosition);
            notifyItemChanged(position);
            if (recyclerView != null) {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    /**
     * With 5 items and the old item at index 4, 4 + 1 >= 5, so loadNextDatePrograms is called
     * instead of moving; at index 2 the selection moves to 3. An item not in the list is ignored.
     */
    void moveToNextCatchUp(CatchupHelper oldCatchupHelper) {
        int currentPosition = catchupHelpers.indexOf(oldCatchupHelper);
        if (currentPosition != -1) {
            int catchUpsCount = getItemCount();
            if (currentPosition + 1 >= catchUpsCount) {
                programsRefresher.loadNextDatePrograms(oldCatchupHelper);
            } else {
                moveToPosition(currentPosition + 1);
            }
        }
    }

    /**
     * At index 0 the refresher loads the previous date; otherwise the selection moves up by one.
     */
    void moveToPreviousCatchup(CatchupHelper oldCatchupHelper) {
        int currentPosition = catchupHelpers.indexOf(oldCatchupHelper);
        if (currentPosition != -1) {
            if (currentPosition - 1 < 0) {
                programsRefresher.loadPreviousDatePrograms(oldCatchupHelper);
            } else {
                moveToPosition(currentPosition - 1);
            }
        }
    }

    private final View.OnClickListener programClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is set on each card's itemView, and getChildLayoutPosition turns the
            // tapped card into its position.
            if (v.getId() != R.id.list_item_add_library_button) {
                int position = recyclerView.getChildLayoutPosition(v);
                moveToPosition(position);
                // Reports the item just made current by moveToPosition.
                clickProgramListener.showPlayScreen(currentCatchupHelper);
            }
        }
    };

    interface onChoseProgramListener {
        void showPlayScreen(CatchupHelper programme);
    }

    interface ProgramsRefresher {
        /**
         * Receives the last item when stepping past the end of the list; loadPreviousDatePrograms
         * receives the first item when stepping before the start.
         */
        void loadNextDatePrograms(CatchupHelper oldCatchupHelpers);

        void loadPreviousDatePrograms(CatchupHelper oldCatchupHelpers);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView programmeName;
        TextView programmeTime;
        TextView addLibrary;
        ImageView indicator;
        ConstraintLayout container;
        final TextView timeOnlyTv;


        ViewHolder(View itemView) {
            super(itemView);
            Resources resources = itemView.getResources();
            ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(
                    resources.getDimensionPixelSize(R.dimen.mob_selectable_card_view_def_margin_bottom),
                    resources.getDimensionPixelSize(R.dimen.mob_selectable_card_view_def_margin_bottom),
                    resources.getDimensionPixelSize(R.dimen.mob_selectable_card_view_def_margin_bottom),
                    resources.getDimensionPixelSize(R.dimen.mob_selectable_card_view_def_margin_bottom));
            programmeName = itemView.findViewById(R.id.list_item_programme_name);
            programmeTime = itemView.findViewById(R.id.list_item_programme_time);
            addLibrary = itemView.findViewById(R.id.list_item_add_library_button);
            // The add-library button is always hidden in this list.
            addLibrary.setVisibility(View.GONE);
            indicator = itemView.findViewById(R.id.list_item_after_trying_dowload);
            container = itemView.findViewById(R.id.list_item_container);
            itemView.setOnClickListener(programClickListener);
            timeOnlyTv = itemView.findViewById(R.id.list_item_programme_time_only);
        }
    }
}
