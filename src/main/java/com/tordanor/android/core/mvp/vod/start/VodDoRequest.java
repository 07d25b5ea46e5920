/*
 * A pagination request for VOD content that can also be narrowed by a search string or a category
 * id.
 */
package com.tordanor.android.core.mvp.vod.start;

import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.ui.common.pagination.engine.PaginationEngineOld;

public interface VodDoRequest extends PaginationEngineOld.DoRequest<Content<Vod>> {
    void setSearchStr(String str);

    void setCategoryId(long categoryId);
}
