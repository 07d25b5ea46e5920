package com.tordanor.android.core.data;

/**
 * An entry of a filter drop-down list.
 */
public interface FilterItem {

    CharSequence getItemName();

    long getItemId();
}
