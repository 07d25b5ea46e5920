/*
 * Pagination request for ChannelContainer pages that also takes the EPG time window and the
 * channel adapter.
 */
package com.tordanor.android.core.mvp.epg;

import com.tordanor.android.core.ui.common.pagination.engine.PaginationEngineOld;

public interface EpgDoRequest extends PaginationEngineOld.DoRequest<ChannelContainer> {

    void setDates(long start, long end);

    void setAdapter(ChannelsAdapter adapter);

}
