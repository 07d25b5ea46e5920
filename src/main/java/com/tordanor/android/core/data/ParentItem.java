package com.tordanor.android.core.data;

import java.util.List;

/**
 * A group of an expandable list: its children are those inside the bounds last set.
 */
public interface ParentItem<C> {

    List<C> getChildItems();

    int getItemCount();

    void setBounds(long start, long end);
}
