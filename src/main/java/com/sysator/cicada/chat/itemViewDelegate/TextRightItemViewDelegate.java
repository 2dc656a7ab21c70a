/*
 * Renders a plain-text chat message in the right-side bubble layout. The binding logic matches the
 * left-side text delegate; only the layout returned by getItemViewLayoutId differs.
 */
package com.sysator.cicada.chat.itemViewDelegate;

import android.text.TextUtils;

import com.sysator.cicada.R;
import com.sysator.cicada.view.chat.ChatItemView;
import com.sysator.imlib.message.ImMessage;
import com.sysator.imlib.message.messagetype.TextImMessageContent;

public abstract class TextRightItemViewDelegate extends PublicChatItemViewDelegate {

    @Override
    protected void setView(ChatItemView holder, ImMessage data, int position) {
        // The instanceof guard means a non-text message leaves content_txt unchanged instead of
        // throwing on a cast.
        if (data.getImMessageContent() instanceof TextImMessageContent) {
            TextImMessageContent imMessageContent = (TextImMessageContent) data.getImMessageContent();
            if (imMessageContent.getInfo() != null && !TextUtils.isEmpty(imMessageContent.getInfo().getContent())) {
                holder.setText(R.id.content_txt, imMessageContent.getInfo().getContent());
            } else {
                // A null info or an empty content both end up here and write "", clearing any text
                // from an earlier bind.
                holder.setText(R.id.content_txt, "");
            }
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.chat_item_text_right;
    }

}
