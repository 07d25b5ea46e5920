/*
 * Extends the pagination engine's request contract for pages of library records with a setter for
 * the filter body sent with each page request; the type lets that body be null.
 */
package com.tordanor.android.core.mvp.library

import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.ui.common.pagination.engine.PaginationEngine

interface LibraryDoRequest: PaginationEngine.DoRequest<BaseResponseData<Content<LibraryRecord>>> {
    fun setParams(requestBody: FilterRequest?)
}
