/*
 * A single text view showing a programme as its formatted time, two spaces, then its title. A
 * missing title falls back to a string resource, and a null programme clears the text.
 */
package com.tordanor.android.stb.ui.tv.channelinfo.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.tordanor.android.core.data.ProgrammeType;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb.R;

/**
 * One programme (live EPG or catch-up) of the channel info rewind lists: its time and title.
 */
public class TVChannelInfoDLRItem extends AppCompatTextView {

    public TVChannelInfoDLRItem(Context context) {
        super(context);
    }

    public TVChannelInfoDLRItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TVChannelInfoDLRItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgrammeType(Context context, @Nullable ProgrammeType programmeType) {
        if (programmeType == null) {
            // Clearing the text keeps a reused item from showing the previous programme.
            setText("");
            return;
        }
        // The time formatting receives the application context, while the title fallback uses the
        // context that was passed in.
        String title = programmeType.getTitle() != null ? programmeType.getTitle() : context.getString(R.string.none_elastic_resource);
        setText(DateFormatUtils.formProgrammeTimeString(context.getApplicationContext(), programmeType) + "  " + title);
    }
}
