/*
 * Asks for the page that starts at the given offset and gets an rx Observable of its data.
 */
package com.tordanor.android.core.ui.common.pagination.engine;

import rx.Observable;

public interface PagingListener<T> {

    Observable<T> onNextPage(int offset);
}
