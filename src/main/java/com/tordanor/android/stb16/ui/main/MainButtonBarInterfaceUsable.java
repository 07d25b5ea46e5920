package com.tordanor.android.stb16.ui.main;

import android.support.annotation.Nullable;

/**
 * A drop-down menu of the main button bar whose items call back into the bar.
 */
public interface MainButtonBarInterfaceUsable {

    void setButtonBarItemSelectable(@Nullable MainButtonBarItemSelectable mainButtonBarItemSelectable);
}
