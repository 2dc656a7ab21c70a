package com.sysator.cicada.base.adapter.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder;
import com.sysator.cicada.R;

/**
 * An adapter of groups, each an optional header, its children and an optional footer. Unless a
 * subclass gives its own view types, rows have the header, child or footer type below, and the
 * layout of a row comes from getHeaderLayout, getChildLayout or getFooterLayout.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<CacheViewHolder> {

    private static final int TYPE_HEADER = R.layout.abc_alert_dialog_material;
    private static final int TYPE_CHILD = R.layout.abc_cascading_menu_item_layout;
    private static final int TYPE_FOOTER = R.layout.abc_action_bar_title_item;

    public Context mContext;

    /** Position of the last getItemViewType call, which RecyclerView makes before creating a holder. */
    private int typePosition;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(CacheViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(CacheViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(CacheViewHolder holder, int groupPosition, int childPosition);

    public int getHeaderViewType(int groupPosition) {
        return TYPE_HEADER;
    }

    public int getFooterViewType(int groupPosition) {
        return TYPE_FOOTER;
    }

    public int getChildViewType(int groupPosition, int childPosition) {
        return TYPE_CHILD;
    }

    /** Called once for each new holder, before it is bound. */
    public void onViewHolderCreated(CacheViewHolder holder, int viewType) {
    }

    private int countGroupItem(int groupPosition) {
        return (hasHeader(groupPosition) ? 1 : 0) + getChildrenCount(groupPosition) + (hasFooter(groupPosition) ? 1 : 0);
    }

    /** Position of the first row of the group. */
    private int groupStart(int groupPosition) {
        int start = 0;
        for (int i = 0; i < groupPosition; i++) start += countGroupItem(i);
        return start;
    }

    @Override
    public int getItemCount() {
        return groupStart(getGroupCount());
    }

    /** Whether the row at this position is a header, a child or a footer. */
    public int judgeType(int position) {
        int group = getGroupPositionForPosition(position);
        if (group < 0) throw new IndexOutOfBoundsException("position " + position);
        int offset = position - groupStart(group);
        if (hasHeader(group) && offset == 0) return TYPE_HEADER;
        if (hasFooter(group) && offset == countGroupItem(group) - 1) return TYPE_FOOTER;
        return TYPE_CHILD;
    }

    /** The group holding the row at this position, or -1. */
    public int getGroupPositionForPosition(int position) {
        int start = 0;
        for (int i = 0, count = getGroupCount(); i < count; i++) {
            start += countGroupItem(i);
            if (position < start) return i;
        }
        return -1;
    }

    /** Index among the group's children of the row at this position, or -1 if it is no child of the group. */
    public int getChildPositionForPosition(int groupPosition, int position) {
        int child = position - groupStart(groupPosition) - (hasHeader(groupPosition) ? 1 : 0);
        return child >= 0 && child < getChildrenCount(groupPosition) ? child : -1;
    }

    public int getPositionForGroupHeader(int groupPosition) {
        return hasHeader(groupPosition) ? groupStart(groupPosition) : -1;
    }

    public int getPositionForChild(int groupPosition, int childPosition) {
        return groupStart(groupPosition) + (hasHeader(groupPosition) ? 1 : 0) + childPosition;
    }

    @Override
    public int getItemViewType(int position) {
        typePosition = position;
        int group = getGroupPositionForPosition(position);
        int type = judgeType(position);
        if (type == TYPE_HEADER) return getHeaderViewType(group);
        if (type == TYPE_FOOTER) return getFooterViewType(group);
        return getChildViewType(group, getChildPositionForPosition(group, position));
    }

    @NonNull
    @Override
    public CacheViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int type = judgeType(typePosition);
        int layout = type == TYPE_HEADER ? getHeaderLayout(viewType) : type == TYPE_FOOTER ? getFooterLayout(viewType) : getChildLayout(viewType);
        CacheViewHolder holder = new CacheViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
        onViewHolderCreated(holder, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CacheViewHolder holder, int position) {
        int group = getGroupPositionForPosition(position);
        int type = judgeType(position);
        if (type == TYPE_HEADER) onBindHeaderViewHolder(holder, group);
        else if (type == TYPE_FOOTER) onBindFooterViewHolder(holder, group);
        else {
            int child = getChildPositionForPosition(group, position);
            if (onChildClickListener != null) holder.itemView.setOnClickListener(v -> {
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) return;
                int currentGroup = getGroupPositionForPosition(current);
                onChildClickListener.onChildClick(currentGroup, getChildPositionForPosition(currentGroup, current));
            });
            onBindChildViewHolder(holder, group, child);
        }
    }

    public interface OnChildClickListener {
        void onChildClick(int groupPosition, int childPosition);
    }

    private OnChildClickListener onChildClickListener;

    public void setOnChildClickListener(OnChildClickListener listener) {
        onChildClickListener = listener;
    }

    public void changeDataSet() {
        notifyDataSetChanged();
    }

    public void changeHeader(int groupPosition) {
        if (hasHeader(groupPosition)) notifyItemChanged(groupStart(groupPosition));
    }

    public void changeFooter(int groupPosition) {
        if (hasFooter(groupPosition)) notifyItemChanged(groupStart(groupPosition) + countGroupItem(groupPosition) - 1);
    }

    public void changeGroup(int groupPosition) {
        notifyItemRangeChanged(groupStart(groupPosition), countGroupItem(groupPosition));
    }

    public void changeChild(int groupPosition, int childPosition) {
        notifyItemChanged(getPositionForChild(groupPosition, childPosition));
    }

    public void notifyChildChanged(int groupPosition, int childPosition) {
        notifyItemChanged(getPositionForChild(groupPosition, childPosition));
    }

    public void notifyChildChanged(int groupPosition, int childPosition, Object payload) {
        notifyItemChanged(getPositionForChild(groupPosition, childPosition), payload);
    }

    /** The group's children changed, maybe in number (callers add or remove first), so all rows are redrawn. */
    public void changeChildren(int groupPosition) {
        notifyDataSetChanged();
    }

    public void insertChild(int groupPosition, int childPosition) {
        notifyItemInserted(getPositionForChild(groupPosition, childPosition));
    }

    public void removeChild(int groupPosition, int childPosition) {
        notifyItemRemoved(getPositionForChild(groupPosition, childPosition));
    }

    /** The group's children were added; the previous count is unknown, so all rows are redrawn. */
    public void insertChildren(int groupPosition) {
        notifyDataSetChanged();
    }

    /** The group's children were removed; the previous count is unknown, so all rows are redrawn. */
    public void removeChildren(int groupPosition) {
        notifyDataSetChanged();
    }
}
