/*
 * A compound view that inflates a channel card layout into itself and fills it from a TVChannel.
 * It shows the name, a lock marker, the channel number (only for default ordering), a logo loaded
 * through Picasso and a line about the current programme. setChannel drives all of this, and
 * setProgrammes can be called on its own to refresh only the programme line. The protected text
 * view and method let subclasses change that line. The line shows, in order of precedence, a
 * locked message, the current programme's title and time span as HTML, a no-data message, or a
 * loading message.
 */
package com.tordanor.android.mobile.ui.tv;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.OrderType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.utils.UtilsMobile;
import com.squareup.picasso.Picasso;

public class TVChannelInfo extends FrameLayout {
    private TextView channelNameTv;
    private TextView channelNumberTv;
    protected TextView currProgrammeTv;
    private ImageView icon;
    private View lockedIcon;

    public TVChannelInfo(Context context) {
        super(context);
        initComponent();
    }

    public TVChannelInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initComponent();
    }

    public TVChannelInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initComponent();
    }

    /**
     * Every constructor calls this. Inflating with this view as the root attaches the layout's
     * children here, so the findViewById calls below search those children. The view fields are
     * null until this runs.
     */
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mob_tv_list_item_card_content, this);

        lockedIcon = findViewById(R.id.locked_icon);
        channelNameTv = (TextView) findViewById(R.id.tv_channel_info_name);
        channelNumberTv = (TextView) findViewById(R.id.tv_channel_info_number);
        currProgrammeTv = (TextView) findViewById(R.id.tv_channel_info_curr_programme);
        icon = (ImageView) findViewById(R.id.tv_channel_info_icon);
    }

    public void setChannel(TVChannel channel) {
        // A null channel clears all text, hides and empties the logo, and hides the lock icon.
        if (channel == null) {
            this.channelNumberTv.setText("");
            this.icon.setVisibility(View.GONE);
            this.icon.setImageBitmap(null);
            this.currProgrammeTv.setText("");
            this.channelNameTv.setText("");
            this.lockedIcon.setVisibility(GONE);
        } else {
            this.channelNameTv.setText(channel.getName());
            this.lockedIcon.setVisibility(channel.isLocked() ? VISIBLE : GONE);
            // The number appears only for OrderType.Default. For example, channel 5 under any
            // other order type shows an empty number field.
            if (channel.getOrderType() == OrderType.Default) {
                this.channelNumberTv.setText(String.valueOf(channel.getChannelNumber()));
            } else {
                this.channelNumberTv.setText("");
            }
            // When there is no logo URL the image is hidden and also cleared, so no earlier logo
            // remains set on the view.
            if (channel.getSmallLogoUrl() != null) {
                icon.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(channel.getSmallLogoUrl()).into(icon);
            } else {
                this.icon.setVisibility(GONE);
                this.icon.setImageDrawable(null);
            }
            setProgrammes(channel);
        }
    }

    /**
     * Currently refreshes only the current-programme line.
     */
    public void setProgrammes(TVChannel channel) {
        setCurrProgramme(channel);
    }


    protected void setCurrProgramme(TVChannel channel) {
        // When pinCodeSessionTimeCheck returns true, the line shows the locked-programme string
        // and the channel's programme list is not read.
        if (PinCodeUtils.pinCodeSessionTimeCheck(channel)) {
            this.currProgrammeTv.setText(R.string.mob_channel_locked_program_text);
        } else {
            Programme currProg = UtilsCore.getCurrentProgramme(channel.getAllChildrenList());
            if (currProg != null) {
                Context context = getContext();
                // Concatenates two pieces. The first is the title, theme-coloured and bolded. The
                // second is the from-to string built from the formatted start and stop times,
                // coloured with R.attr.theme_color_icons_navigation.
                String programmeStr = UtilsMobile.formHtmlBoldString(UtilsMobile.formThemeHtmlColoredString(context, currProg.getTitle()));
                programmeStr += UtilsMobile.formThemeHtmlColoredString(context, context.getResources().getString(R.string.tv_programme_from_to,
                        DateFormatUtils.formCurrProgrammeDateString(getContext().getApplicationContext(), currProg.getStart()),
                        DateFormatUtils.formCurrProgrammeDateString(getContext().getApplicationContext(), currProg.getStop())), R.attr.theme_color_icons_navigation);
                Log.d("TVBind", " programmeStr " + programmeStr);
                Spanned res;

                // Html.fromHtml(String) is deprecated from API 24. FROM_HTML_MODE_LEGACY keeps the
                // same parsing on newer devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    res = Html.fromHtml(programmeStr, Html.FROM_HTML_MODE_LEGACY);
                else
                    res = Html.fromHtml(programmeStr);
                this.currProgrammeTv.setText(res);
            } else if (channel.isChildItemsLoaded()) {
                this.currProgrammeTv.setText(R.string.mob_tv_no_program_data);
            } else {
                this.currProgrammeTv.setText(R.string.epg_programms_loading);
            }
        }
    }

    /**
     * Single-line mode caps the name at 1 line. Otherwise the name can wrap up to 8 lines.
     */
    public void setNameSingleLine(boolean singleLine) {
        channelNameTv.setSingleLine(singleLine);
        channelNameTv.setMaxLines(singleLine ? 1 : 8);
    }

}
