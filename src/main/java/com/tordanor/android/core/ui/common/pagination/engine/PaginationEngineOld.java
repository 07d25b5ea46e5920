package com.tordanor.android.core.ui.common.pagination.engine;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.stb16.ui.common.pagination.engine.PaginationEngine;

import java.util.List;

/**
 * The pagination engine of the core's lists, under the name their callers use: it is stb16's PaginationEngine
 * (the same engine, over core's DataLoader, PagingListener and BackgroundExecutor).
 */
public class PaginationEngineOld<T> extends PaginationEngine<T> {

    public PaginationEngineOld(AppTordanor appTordanor, DataLoader dataLoader, DoRequest<T> doRequest, final int limitOnPage, int startPosition) {
        super(appTordanor, dataLoader, doRequest, limitOnPage, startPosition);
    }

    public PaginationEngineOld(AppTordanor appTordanor, DataLoader dataLoader,
                               DoRequest<T> doRequest,
                               final int limitOnPage,
                               List<Integer> startPositionsList) {
        super(appTordanor, dataLoader, doRequest, limitOnPage, startPositionsList);
    }

    public PaginationEngineOld(final AppTordanor appTordanor, DataLoader dataLoader, DoRequest<T> doRequest, final int limitOnPage) {
        super(appTordanor, dataLoader, doRequest, limitOnPage);
    }
}
