package com.tordanor.android.core.ui.common.pagination;

public interface DataKeeper<T> {

    void addMediaData(T data);
}
