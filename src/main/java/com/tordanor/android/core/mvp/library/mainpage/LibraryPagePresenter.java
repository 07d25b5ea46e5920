/*
 * Contract for the library page presenter's load and view lifecycle.
 */
package com.tordanor.android.core.mvp.library.mainpage;

import com.tordanor.android.core.AppTordanor;

public interface LibraryPagePresenter {
    void loadLibraryRecords(AppTordanor app);

    void onDestroy();

    void onBind(LibraryPageView view);
}
