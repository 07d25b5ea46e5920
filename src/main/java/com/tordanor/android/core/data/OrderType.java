package com.tordanor.android.core.data;

/**
 * Where a channel goes in the list: before the numbered ones, by its number, or after them.
 */
public enum OrderType {
    First, Default, Last
}
