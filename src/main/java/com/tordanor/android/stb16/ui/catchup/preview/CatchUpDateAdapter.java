/*
 * Holds the days of a catch-up for a RecyclerView, newest first, and shows each as day plus
 * weekday text. Selection and clicks come from CatchUpAbsAdapter. This class maps the selected
 * position back to a Date and finds the position of a given day.
 */
package com.tordanor.android.stb16.ui.catchup.preview;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb16.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The days of the chosen catch-up, the latest first.
 */
class CatchUpDateAdapter extends CatchUpAbsAdapter<CatchUpDateAdapter.ViewHolder> {

    /**
     * Kept in descending order; adapter positions index this list.
     */
    private final List<Date> dateList = new ArrayList<>();

    CatchUpDateAdapter(View.OnClickListener onDateSelected) {
        super(onDateSelected);
    }

    /**
     * dates must not be null. They are copied and sorted latest first, so [1st, 3rd, 2nd] becomes
     * [3rd, 2nd, 1st].
     */
    void setDateList(List<Date> dates) {
        dateList.clear();
        dateList.addAll(dates);
        Collections.sort(dateList, Collections.<Date>reverseOrder());
        // Each new list moves the selection back to position 0, the latest day.
        setRestoredPosition(0);
        notifyDataSetChanged();
    }

    @Override
    void clear() {
        dateList.clear();
        super.clear();
    }

    @Nullable
    Date getSelectedDate() {
        int position = getSelectedPosition();
        // No selection, or a position past the end, gives null.
        return position >= 0 && position < dateList.size() ? dateList.get(position) : null;
    }

    int getDatePosition(@Nullable Date date) {
        // Matched by Date.equals, which compares time to the millisecond. A null or absent date
        // gives -1.
        return date == null ? -1 : dateList.indexOf(date);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb16_catch_up_date_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Date date = dateList.get(position);
        holder.dateTv.setText(DateFormatUtils.getDay(date) + " " + DateFormatUtils.getDayOfWeekString(date));
    }

    @Override
    public int getItemCount() {
        return dateList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView dateTv;

        ViewHolder(View itemView) {
            super(itemView);
            dateTv = (TextView) itemView.findViewById(R.id.catch_up_date_item_tv);
        }
    }
}
