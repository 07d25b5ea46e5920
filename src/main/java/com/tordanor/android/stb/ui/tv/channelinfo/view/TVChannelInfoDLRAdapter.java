/*
 * Shows the presenter's combined count of catch-ups and programmes as padded single-line text
 * items, and leaves the data itself with the presenter. Each bind asks the presenter for the
 * programme at that position and for the selected index in its channel info state. Until a
 * presenter is set, the row is empty. Both setPresenterAndListener and refreshProgrammeTypeList
 * redraw every item, so the presenter's state must already be up to date when either is called. A
 * click hands the position back to presenter.selectProgramme.
 */
package com.tordanor.android.stb.ui.tv.channelinfo.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.stb.ui.tv.channelinfo.presenter.TVChannelInfoPresenter;

/**
 * The row of the last catch-ups and the live programmes of the channel info; the presenter holds the list,
 * the selected programme is marked, a click plays the programme.
 */
public class TVChannelInfoDLRAdapter extends RecyclerView.Adapter<TVChannelInfoDLRAdapter.DLRViewHolder> {

    private final Context context;
    @Nullable
    private TVChannelInfoPresenter presenter;

    public TVChannelInfoDLRAdapter(Context context) {
        this.context = context;
    }

    public void setPresenterAndListener(TVChannelInfoPresenter presenter) {
        this.presenter = presenter;
        notifyDataSetChanged();
    }

    public void refreshProgrammeTypeList() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DLRViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TVChannelInfoDLRItem item = new TVChannelInfoDLRItem(parent.getContext());
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        item.setSingleLine(true);
        // 8 dp converted to pixels and cut to an int by the cast; at density 1.5, for example,
        // this gives 12 px on each side.
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        return new DLRViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull DLRViewHolder holder, int position) {
        if (presenter == null) {
            return;
        }
        holder.item.setProgrammeType(context, presenter.getProgrammeType(position));
        // The mark is applied on each bind, so a changed selection appears only after the rows
        // involved are rebound.
        holder.item.setSelected(position == presenter.getChannelInfoState().getSelectedProgrammeIndex());
    }

    @Override
    public int getItemCount() {
        return presenter == null ? 0 : presenter.getCatchUpAndProgrammesCount();
    }

    class DLRViewHolder extends RecyclerView.ViewHolder {
        final TVChannelInfoDLRItem item;

        DLRViewHolder(TVChannelInfoDLRItem itemView) {
            super(itemView);
            item = itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (presenter != null && position != RecyclerView.NO_POSITION) {
                        presenter.selectProgramme(position);
                    }
                }
            });
        }
    }
}
