/*
 * Renders a case-evidence-material chat message into the right-side card layout. setView casts the
 * message content, puts a fixed bold title and a formatted body into the holder, and shows the
 * detail view.
 */
package com.sysator.cicada.chat.itemViewDelegate;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sysator.cicada.R;
import com.sysator.cicada.view.chat.ChatItemView;
import com.sysator.imlib.message.ImMessage;
import com.sysator.imlib.message.messagetype.CollectCaseEvidenceMaterialImMessageContent;

/**
 * The layout comes from getItemViewLayoutId; setView only fills that layout's views, so every id
 * it looks up must exist in chat_item_case_evidence_right.
 */
public abstract class CollectCaseEvidenceMaterialItemDelegate extends PublicChatItemViewDelegate {
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void setView(ChatItemView holder, ImMessage data, int position) {
        // The cast throws ClassCastException for any other content type, so only messages carrying
        // this content type may reach this delegate.
        CollectCaseEvidenceMaterialImMessageContent content = (CollectCaseEvidenceMaterialImMessageContent) data.getImMessageContent();
        TextView titleTextView = holder.getView(R.id.title_txt);
        titleTextView.getPaint().setFakeBoldText(true);
        titleTextView.setText("收集案件证据材料");
        content.getInfo().getContent();
        holder.setText(2131298352, String.format("以下为您和%s律师的面谈预约信息，请留意:\n\n时间：%s\n地点:%s", "ss", "sss", "s"));
        // Visibility is set to VISIBLE on every bind, whatever state the view was in before.
        holder.getView(R.id.view_detail).setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.chat_item_case_evidence_right;
    }


}
