/*
 * Holds the current VOD query, either a category id or a search string, and turns it into a page
 * request through RequestEngine. Setting one kind of query always resets the other, so at most one
 * is active.
 */
package com.tordanor.android.stb16.ui.vod.start.reqmvp;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.vod.start.VodDoRequest;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.TordanorServerException;

import java.io.IOException;

public abstract class VodDoRequestAbs implements VodDoRequest {
    private long categoryId = 0;
    private String searchStr = null;

    @Override
    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
        searchStr = null;
    }

    @Override
    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
        this.categoryId = 0;
    }

    @Override
    public Content<Vod> doRequest(AppTordanor app, int pageNum, int itemsOnPage) throws IOException, TordanorServerException {
        // A non-null search string wins; otherwise the category id is sent, which is 0 after
        // setSearchStr.
        return searchStr != null ? RequestEngine.getInstance(app).getVod(searchStr, pageNum, itemsOnPage, getOnResponseListener()) :
                RequestEngine.getInstance(app).getVod(categoryId, pageNum, itemsOnPage, getOnResponseListener());
    }

}
