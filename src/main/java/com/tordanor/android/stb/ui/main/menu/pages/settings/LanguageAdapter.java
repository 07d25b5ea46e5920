/*
 * Backs a settings list of audio or subtitle languages for a RecyclerView and marks one row as
 * chosen with a check icon at its end. setList wraps each locale, adds an OFF row first for
 * subtitle tracks, and finds the starting choice. Binding then draws the icon on the row whose
 * position equals selectedlanguagePosition. Clicks save the choice through UtilsCore and move the
 * icon directly on the visible rows, so onAttachedToRecyclerView must have stored the RecyclerView
 * before any click or focus change.
 */
package com.tordanor.android.stb.ui.main.menu.pages.settings;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.db.locale.DBLocale;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    /**
     * Wrapped rows in display order; for subtitle tracks index 0 is the OFF row, which has no
     * locale.
     */
    private List<DBLocaleWrapper> list = new ArrayList<>();
    /**
     * Adapter position of the row that shows the check icon; it starts at 0 and only setList and
     * clicks change it.
     */
    private int selectedlanguagePosition;
    private Context context;
    private RecyclerView recyclerView;
    private TrackType trackType;

    public LanguageAdapter(Context context,TrackType trackType) {
        this.context = context;
        this.trackType = trackType;
    }

    /**
     * Entries are appended after any rows already held, and no notify call is made here, so set
     * the list before the adapter is shown. Example: a TEXT track with locales en and de and
     * selectedLocale de gives OFF, en, de, with selected position 2.
     */
    public void setList(List<DBLocale> list, @Nullable String selectedLocale) {
        if(trackType == TrackType.TEXT){
            DBLocaleWrapper DBLocaleOff = new DBLocaleWrapper(null);
            this.list.add(0, DBLocaleOff);
        }

        for (DBLocale locale : list) {
            DBLocaleWrapper dbLocaleWrapper = new DBLocaleWrapper(locale);
            this.list.add(dbLocaleWrapper);
        }

        if (selectedLocale != null) {
            int position = 0;
            for (DBLocaleWrapper dbLocaleWrapper :
                    this.list) {

                // There is no break, so with duplicate codes the last match wins; with no match
                // the position keeps its earlier value.
                if (TextUtils.equals(dbLocaleWrapper.getCode(), selectedLocale))
                    selectedlanguagePosition = position;
                position++;
            }
        } else if(this.list.get(0).getDbLocale() == null){
            selectedlanguagePosition = 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for the listeners, which map clicked or focused views back to adapter positions
        // through it.
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_settings_language_item, parent, false);
        // Rows take focus even in touch mode, so key navigation and the focus listener work on
        // them.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.item.setText(list.get(position).getLanguage());
        if(position == selectedlanguagePosition)
            setChooseIndicator(holder.item);
        else
            deleteChooseIndicator(holder.item);

        holder.item.setOnClickListener(onClickListener);
        holder.item.setOnFocusChangeListener(focusChangeListener);
        // Left from any row moves focus to the subtitle or audio settings button, matching the
        // track type.
        if(trackType == TrackType.TEXT){
            holder.item.setNextFocusLeftId(R.id.stb_settings_subtitle_btn);
        } else {
            holder.item.setNextFocusLeftId(R.id.stb_settings_audio_btn);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The icon moves by hand: the old row's view holder is found only while it is laid
            // out, and otherwise a later rebind clears it through onBindViewHolder.
            if (TrackType.AUDIO == trackType) {
                UtilsCore.saveDefaultAudioLanguage(context, list.get(recyclerView.getChildAdapterPosition(v)).getCode());

                RecyclerView.ViewHolder previous = recyclerView.findViewHolderForAdapterPosition(selectedlanguagePosition);
                if (previous != null) deleteChooseIndicator(((ViewHolder) previous).item);
                selectedlanguagePosition = recyclerView.getChildAdapterPosition(v);
                setChooseIndicator((TextView) v);
            } else {
                DBLocaleWrapper dbLocale = list.get(recyclerView.getChildAdapterPosition(v));
                // The OFF row has a null locale, so choosing it sets the subtitle-off flag and
                // leaves the saved subtitle language as it was; any other row clears the flag
                // before saving its code.
                if (dbLocale.getDbLocale() != null) {
                    UtilsCore.savePrefsUserDefaultSubtitleOff(context, false);
                    UtilsCore.saveDefaultSubtitleLanguage(context, list.get(recyclerView.getChildAdapterPosition(v)).getCode());
                } else {
                    UtilsCore.savePrefsUserDefaultSubtitleOff(context, true);
                }

                RecyclerView.ViewHolder previous = recyclerView.findViewHolderForAdapterPosition(selectedlanguagePosition);
                if (previous != null) deleteChooseIndicator(((ViewHolder) previous).item);
                selectedlanguagePosition = recyclerView.getChildAdapterPosition(v);
                setChooseIndicator((TextView) v);
            }
        }
    };

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView item;
        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.lang1);
        }
    }

    private void setChooseIndicator(TextView v) {
        if (Build.VERSION.SDK_INT >= 21) {
            v.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getDrawable(R.drawable.ic_done_icon_24dp), null);
        } else {
            v.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_done_icon_24dp), null);
        }
    }

    private void deleteChooseIndicator(TextView v) {
        if (Build.VERSION.SDK_INT >= 21) {
            v.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            v.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The first and last rows point their up and down focus at the lang1 id that every
            // row's text view shares.
            if(recyclerView.getChildAdapterPosition(v) == list.size() - 1) {
                v.setNextFocusDownId(R.id.lang1);
            }

            if(recyclerView.getChildAdapterPosition(v) == 0) {
                v.setNextFocusUpId(R.id.lang1);
            }
        }
    };

    class DBLocaleWrapper {
        @Nullable
        private DBLocale dbLocale;

        DBLocaleWrapper(DBLocale dbLocale) {
            this.dbLocale = dbLocale;
        }

        @Nullable
        DBLocale getDbLocale() {
            return dbLocale;
        }

        @Nullable String getLanguage() {
            // The OFF row shows this fixed label and reports an empty code, which setList compares
            // against the selected locale.
            return dbLocale != null ? dbLocale.getLanguage() : "OFF";
        }

        @Nullable String getCode() {
            return dbLocale != null ? dbLocale.getCode() : "";
        }
    }
}
