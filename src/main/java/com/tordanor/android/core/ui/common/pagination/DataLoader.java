/*
 * Contract for adding and removing paging listeners that are called with an offset, plus a
 * loadFinish signal.
 */
package com.tordanor.android.core.ui.common.pagination;

public interface DataLoader {

    void addOnLoadListener(OnLoadListener onLoadEvent);

    void removeOnLoadListener(OnLoadListener onLoadEvent);

    void loadFinish();

    interface OnLoadListener {
        void OnLoadEvent(int offset);
    }
}
