/*
 * Paging request contract that returns channels keyed by integer, extended with a time window and
 * the adapter whose channels are paged.
 */
package com.tordanor.android.stb16.ui.epg.mvp;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.pagination.engine.PaginationEngineOld;

import java.util.Map;

public interface EpgDoRequest extends PaginationEngineOld.DoRequest<Map<Integer, TVChannel>> {
    void setDates(long start, long end);

    void setAdapter(ChannelsAdapter adapter);
}
