/*
 * Shows pageCount numbered items, labelled from 1, and keeps one selected index inside the page
 * range. refreshSelectedPage clamps and moves the selection and rebinds only the old and new
 * items. A click reports its zero-based position to OnPageClickListener without changing the
 * selection itself.
 */
package com.tordanor.android.stb.ui.tv.quickselection.pages;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.stb.R;

/**
 * The page numbers beside the channel grid; the page that is shown is selected, a click scrolls the grid to the page.
 */
public class TVPagesAdapter extends RecyclerView.Adapter<TVPagesAdapter.PageViewHolder> {

    private int pageCount;
    private int selected;
    @Nullable
    private OnPageClickListener onPageClickListener;

    public interface OnPageClickListener {
        void onPage(int page);
    }

    public void setOnPageClickListener(@Nullable OnPageClickListener onPageClickListener) {
        this.onPageClickListener = onPageClickListener;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // Pulls an out-of-range selection back to the last page: selected 5 with 3 pages becomes
        // 2, and with 0 pages it becomes 0.
        if (selected >= pageCount) {
            selected = pageCount > 0 ? pageCount - 1 : 0;
        }
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Selects the page (kept within the page count).
     *
     * @return the selected page
     */
    public int refreshSelectedPage(int page) {
        // The page is clamped to the last page first and then to 0, so with pageCount 0 a page of
        // 2 ends as 0; with 4 pages, 7 becomes 3 and -1 becomes 0.
        if (page >= pageCount) {
            page = pageCount - 1;
        }
        if (page < 0) {
            page = 0;
        }
        // Only the two affected items are rebound; an unchanged page notifies nothing.
        if (page != selected) {
            int old = selected;
            selected = page;
            notifyItemChanged(old);
            notifyItemChanged(selected);
        }
        return selected;
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_category_item, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        // Labels are one-based: position 0 shows 1.
        holder.pageTv.setText(String.valueOf(position + 1));
        holder.pageTv.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    class PageViewHolder extends RecyclerView.ViewHolder {
        final TextView pageTv;

        PageViewHolder(View itemView) {
            super(itemView);
            pageTv = itemView.findViewById(R.id.stb_category_item_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The listener gets the zero-based position, the same numbering
                    // refreshSelectedPage uses.
                    if (position != RecyclerView.NO_POSITION && onPageClickListener != null) {
                        onPageClickListener.onPage(position);
                    }
                }
            });
        }
    }
}
