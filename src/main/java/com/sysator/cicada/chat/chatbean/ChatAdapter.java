/*
 * Shows a list of ImMessage items as a chat list with several item types. The constructor
 * registers one item delegate per message kind, and a delegate claims an item when the subclass's
 * getType returns that delegate's constant. Subclasses decide the kind of each message, and this
 * class maps each kind to a layout. The other public methods edit the shared mDatas list and send
 * the matching change notification, so the list view matches the data.
 */
package com.sysator.cicada.chat.chatbean;

import android.content.Context;

import com.sysator.cicada.chat.itemViewDelegate.CollectCaseEvidenceMaterialItemDelegate;
import com.sysator.cicada.chat.itemViewDelegate.LawFirmEleganceRightItemViewDelegate;
import com.sysator.cicada.chat.itemViewDelegate.PermanentProblemRightItemViewDelegate;
import com.sysator.cicada.chat.itemViewDelegate.ProjectProgressRightItemViewDelegate;
import com.sysator.cicada.chat.itemViewDelegate.ReimbursementRightItemViewDelegate;
import com.sysator.cicada.chat.itemViewDelegate.RulerEleganceRightItemViewDelegate;
import com.sysator.cicada.chat.itemViewDelegate.TextLeftItemViewDelegate;
import com.sysator.cicada.chat.itemViewDelegate.TextRightItemViewDelegate;
import com.sysator.cicada.zhy_base_adapter.MultiItemTypeAdapter;
import com.sysator.imlib.message.ImMessage;

import java.util.List;

public abstract class ChatAdapter extends MultiItemTypeAdapter<ImMessage> {

    /**
     * These are the type codes that getType must return. Each one is tested by exactly one
     * delegate registered in initType.
     */
    protected static final int TEXT_LEFT_MSG = 1;
    protected static final int TEXT_RIGHT_MSG = 2;

    protected static final int RULER_ELEGANCE_RIGHT_MSG = 3;
    protected static final int LAW_FIRM_ELEGANCE_RIGHT_MSG = 4;
    protected static final int PERMANENT_PROBLEM_RIGHT_MSG = 5;
    protected static final int REIMBURSEMENT_RIGHT_MSG = 6;
    protected static final int PROJECT_PROGRESS_RIGHT_MSG = 7;
    protected static final int COLLECT_CASE_EVIDENCE_MATERIAL_MSG = 8;


    public ChatAdapter(Context context, List<ImMessage> datas) {
        super(context, datas);
        // Registering the delegates here gives every adapter all of them before any item is bound.
        initType();
    }

    private void initType() {
        addItemViewDelegate(new TextLeftItemViewDelegate() {
            @Override
            public boolean isForViewType(ImMessage item, int position) {
                return getType(item) == TEXT_LEFT_MSG;
            }
        });

        addItemViewDelegate(new TextRightItemViewDelegate() {
            @Override
            public boolean isForViewType(ImMessage item, int position) {
                return getType(item) == TEXT_RIGHT_MSG;
            }
        });

        addItemViewDelegate(new RulerEleganceRightItemViewDelegate() {
            @Override
            public boolean isForViewType(ImMessage item, int position) {
                return getType(item) == RULER_ELEGANCE_RIGHT_MSG;
            }
        });

        addItemViewDelegate(new LawFirmEleganceRightItemViewDelegate() {
            @Override
            public boolean isForViewType(ImMessage item, int position) {
                return getType(item) == LAW_FIRM_ELEGANCE_RIGHT_MSG;
            }
        });

        addItemViewDelegate(new PermanentProblemRightItemViewDelegate() {
            @Override
            public boolean isForViewType(ImMessage item, int position) {
                return getType(item) == PERMANENT_PROBLEM_RIGHT_MSG;
            }
        });

        addItemViewDelegate(new ReimbursementRightItemViewDelegate() {
            @Override
            public boolean isForViewType(ImMessage item, int position) {
                return getType(item) == REIMBURSEMENT_RIGHT_MSG;
            }
        });

        addItemViewDelegate(new ProjectProgressRightItemViewDelegate() {
            @Override
            public boolean isForViewType(ImMessage item, int position) {
                return getType(item) == PROJECT_PROGRESS_RIGHT_MSG;
            }
        });

        // Unlike the other delegates, this one also gets mContext through setContext before it is
        // registered.
        CollectCaseEvidenceMaterialItemDelegate collectDelegate = new CollectCaseEvidenceMaterialItemDelegate() {
            @Override
            public boolean isForViewType(ImMessage item, int position) {
                return getType(item) == COLLECT_CASE_EVIDENCE_MATERIAL_MSG;
            }
        };
        collectDelegate.setContext(mContext);
        addItemViewDelegate(collectDelegate);
    }

    /**
     * Maps a message to one of the type constants above. Each delegate's isForViewType calls it
     * with the item being matched.
     */
    protected abstract int getType(ImMessage item);

    /**
     * Replaces the whole list. It clears and notifies first. For a non-null list it then copies
     * the items in and reports a change over positions 0 to the new size. A null list leaves the
     * adapter empty.
     */
    public void set(List<ImMessage> list) {
        mDatas.clear();
        notifyDataSetChanged();
        if (list != null) {
                mDatas.addAll(list);
                notifyItemRangeChanged(0, getItemCount());
            }
    }

    /**
     * Appends after the last item. For example, with 5 items the new ones take positions 5
     * onwards.
     */
    public void addAll(List<ImMessage> list) {
        addAll(list, getItemCount());
    }

    public void cleanAll() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Inserts one message at position and reports a single insertion there. Position must be
     * between 0 and the current size.
     */
    public void add(ImMessage item, int position) {
        mDatas.add(position, item);
        notifyItemRangeInserted(position, 1);
    }

    /**
     * Inserts datas at position in order. With 3 items and two new ones at 0, the new ones take
     * positions 0 and 1 and the old items shift to 2 to 4.
     */
    public void addAll(List<ImMessage> datas, int position) {
        mDatas.addAll(position, datas);
        notifyItemRangeInserted(position, datas.size());
    }

}
