/*
 * Shows groups in a RecyclerView, with each group's children listed below it while it is expanded.
 * Adapter positions are flat: ExpandableList maps each one to a group or a child, and
 * ExpandCollapseController flips the expanded flags. The controller then calls onGroupExpanded or
 * onGroupCollapsed, which turn into notify calls so the child rows are inserted or removed.
 * Subclasses create and bind the holders for each row type. Setting a new group list rebuilds both
 * helpers with every group collapsed.
 */
package com.tordanor.android.mobile.ui.common.expadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.tordanor.android.core.data.ParentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of groups (parent items) that expand to show their children.
 *
 * @param <C>   type of the children
 * @param <GVH> view holder of a group
 * @param <CVH> view holder of a child
 */
public abstract class ExpandableAdapter<C, GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ExpandCollapseController.ExpandCollapseListener {

    /**
     * The view types reuse the position type constants, so getItemViewType can return a position's
     * type unchanged.
     */
    public static final int VIEW_TYPE_GROUP = ExpandableListPosition.GROUP;
    public static final int VIEW_TYPE_CHILD = ExpandableListPosition.CHILD;

    protected ExpandableList expandableList;
    protected ExpandCollapseController expandCollapseController;

    public ExpandableAdapter() {
        // Starting with an empty list keeps both helpers non-null before any data is set.
        setParentItemList(new ArrayList<ParentItem>());
    }

    /**
     * Sets the groups, all collapsed.
     */
    public void setParentItemList(List<? extends ParentItem> groups) {
        expandableList = new ExpandableList(groups);
        // The controller is rebuilt too, because it holds the list whose expanded flags it flips.
        expandCollapseController = new ExpandCollapseController(expandableList, this);
        // Every position may change with new groups, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    public List<? extends ParentItem> getGroups() {
        return expandableList.groups;
    }

    public boolean isGroupExpanded(ParentItem group) {
        return expandCollapseController.isGroupExpanded(group);
    }

    public boolean isGroupExpanded(int flatPos) {
        return expandCollapseController.isGroupExpanded(flatPos);
    }

    public boolean toggleGroup(int flatPos) {
        return expandCollapseController.toggleGroup(flatPos);
    }

    public boolean toggleGroup(ParentItem group) {
        return expandCollapseController.toggleGroup(group);
    }

    public boolean isGroup(int viewType) {
        return viewType == VIEW_TYPE_GROUP;
    }

    @Override
    public int getItemCount() {
        // This is recomputed on each call by walking all groups: one row per group, plus the
        // children of expanded groups. For example, groups with 3 and 2 children, only the first
        // expanded, give 1+3+1 = 5.
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Each call unflattens from the first group. With that example, position 2 is child 1 of
        // group 0, and position 4 is group 1 itself.
        return expandableList.getUnflattenedPosition(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the group type gets a child holder.
        if (viewType == VIEW_TYPE_GROUP) {
            return onCreateGroupViewHolder(parent, viewType);
        } else {
            return onCreateChildViewHolder(parent, viewType);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableListPosition listPos = expandableList.getUnflattenedPosition(position);
        // The group is looked up for both row types; a child row also receives its index inside
        // that group.
        ParentItem group = expandableList.getExpandableGroup(listPos);
        if (listPos.type == VIEW_TYPE_GROUP) {
            // This unchecked cast holds only while subclasses return holders of the matching type
            // from the create methods.
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, listPos.childPos);
        }
    }

    /**
     * Redraws the group and inserts its children.
     */
    @Override
    public void onGroupExpanded(int positionStart, int itemCount) {
        // The controller passes the row just after the group, so one less is the group's own row.
        // That row is redrawn so it can show its new state.
        int flatGroupPos = positionStart - 1;
        notifyItemChanged(flatGroupPos);
        // A group with no children only has its own row redrawn.
        if (itemCount > 0) {
            notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    /**
     * Redraws the group and removes its children.
     */
    @Override
    public void onGroupCollapsed(int positionStart, int itemCount) {
        // The controller has already cleared the expanded flag, so the rows removed here are
        // exactly the children that were showing.
        int flatGroupPos = positionStart - 1;
        notifyItemChanged(flatGroupPos);
        if (itemCount > 0) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ParentItem group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ParentItem group);
}
