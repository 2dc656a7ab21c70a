package com.branezo.recyclerviewhelper.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Shows the client's rows, or, while the current status has a view registered with
 * {@link #addStatusView}, that view as the only row. Statuses without a view (e.g. -1) show the
 * client.
 */
public class StatusWrapper<VH extends RecyclerView.ViewHolder> extends AbsAdapterWrapper<VH> {

    /** Marks an int that holds a status key. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    /** Marks an int that holds a status key. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface IntStatus {
    }

    public static final class Companion {
        /** Marks an int that holds a status key. */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Status {
        }

        private Companion() {
        }
    }

    private static final int STATUS_VIEW_TYPE = Integer.MIN_VALUE / 2;

    private final SparseArray<VH> statusViews = new SparseArray<>();

    private int currentStatus = -1;

    public void addStatusView(int status, VH holder) {
        statusViews.put(status, holder);
        if (status == currentStatus) notifyDataSetChanged();
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int status) {
        if (status == currentStatus) return;
        currentStatus = status;
        notifyDataSetChanged();
    }

    public void setCurrentStatus_2(int status) {
        setCurrentStatus(status);
    }

    /**
     * Switches to [status] when the checker, given that status's view, answers true; otherwise
     * shows the client's rows.
     */
    public void setCurrentStatusIf(int status, Function1<? super VH, Boolean> checker) {
        VH holder = statusViews.get(status);
        setCurrentStatus(holder != null && checker.invoke(holder) ? status : -1);
    }

    private boolean showsStatus() {
        return statusViews.get(currentStatus) != null;
    }

    @Override
    boolean passChanges() {
        return !showsStatus();
    }

    @Override
    public int getWrappedPosition(int wrapperPosition) {
        return showsStatus() ? RecyclerView.NO_POSITION : wrapperPosition;
    }

    @Override
    public int getWrapperAdapterPosition(int wrappedPosition) {
        return wrappedPosition;
    }

    @Override
    public int getItemCount() {
        return showsStatus() ? 1 : super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return showsStatus() ? STATUS_VIEW_TYPE + currentStatus : super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return showsStatus() ? RecyclerView.NO_ID : super.getItemId(position);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VH holder = statusViews.get(viewType - STATUS_VIEW_TYPE);
        return holder != null ? holder : super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (!showsStatus()) super.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        if (!showsStatus()) super.onBindViewHolder(holder, position, payloads);
    }
}
