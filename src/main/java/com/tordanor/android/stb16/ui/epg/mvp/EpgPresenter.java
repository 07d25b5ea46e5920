/*
 * EPG screen presenter contract: bind, load a category, paginate, destroy.
 */
package com.tordanor.android.stb16.ui.epg.mvp;

public interface EpgPresenter {

    void onBind(EpgView epgView);

    void loadMediaItems(long categoryId);

    void startPagination(int startPage);

    void onDestroy();
}
