package com.tordanor.android.stb16.ui.vod.start.reqmvp;

import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.stb16.ui.common.pagination.engine.PaginationEngine;

/**
 * A VOD page request of the stb16 pagination engine: the videos of a category or of a search.
 */
interface VodDoRequest extends PaginationEngine.DoRequest<Content<Vod>> {

    void setSearchStr(String searchStr);

    void setCategoryId(long categoryId);
}
