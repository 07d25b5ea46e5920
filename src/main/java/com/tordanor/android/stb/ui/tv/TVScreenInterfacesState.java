package com.tordanor.android.stb.ui.tv;

/**
 * Which parts of the TV screen are shown now.
 */
public interface TVScreenInterfacesState {

    boolean isEPGQuickChannelSelectionActive();

    /**
     * A view of the TV screen that acts on what the screen shows.
     */
    interface TVScreenStateReadable {
        void setInterfacesState(TVScreenInterfacesState tvScreenInterfacesState);
    }
}
