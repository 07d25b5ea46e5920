/*
 * A selectable media track: optional language and caption, a type and a settable selected flag.
 */
package com.tordanor.android.core.data;

import android.support.annotation.Nullable;

public interface Track {

    @Nullable
    String getLanguage();

    @Nullable
    String getCaption();

    TrackType getTrackType();

    boolean isSelected();

    void setSelected(boolean isSelected);

}
