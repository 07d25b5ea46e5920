package com.tordanor.android.stb16.ui.tv.touch_control;

import android.view.View;
import android.widget.TextView;

import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;

import java.util.List;

/**
 * The TV screen's control panel (box or phone variant): channel info, programmes, the buttons to the EPG,
 * to the channel grid and to the channel number field.
 */
public interface TVControlTouch {

    boolean isContentVisible();

    void setControlListeners(View.OnClickListener moveToEpgOnClickListener,
                             View.OnClickListener showChannelNumberOnClickListener,
                             View.OnClickListener showGreedOnClickListener,
                             TextView.OnEditorActionListener onEditorActionListener);

    void setChannel(TVChannel channel);

    void setProgrammes(List<Programme> programmes);

    boolean isControlEnterChannelNumberVisible();

    void showControlEnterChannelNumber(boolean isShowEnterChannelNumberField);

    String getEnteredChannelNumber();

    void showAndHideTouchControl(boolean isShow);
}
