package com.tordanor.android.core.data;

/**
 * An item of an expandable group ({@link ParentItem}) spanning a time from begin to end (milliseconds).
 */
public interface ChildItem<T> extends Comparable<T> {

    long getBegin();

    long getEnd();
}
