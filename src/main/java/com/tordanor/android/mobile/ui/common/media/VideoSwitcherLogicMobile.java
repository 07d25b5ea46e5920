/*
 * Adds three queries about showing navigation buttons to the core video switcher contract.
 */
package com.tordanor.android.mobile.ui.common.media;

import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;

public interface VideoSwitcherLogicMobile<E> extends VideoSwitcherLogic<E> {
    boolean isShowNavigationButtons();
    boolean isShowNextNavigationButton();
    boolean isShowPrevNavigationButton();
}
