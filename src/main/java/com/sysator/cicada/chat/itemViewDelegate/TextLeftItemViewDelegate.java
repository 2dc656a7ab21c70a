/*
 * Renders a plain-text chat message in the left-side bubble layout. setView writes the message
 * text into content_txt, or an empty string when the text is missing.
 */
package com.sysator.cicada.chat.itemViewDelegate;

import android.text.TextUtils;

import com.sysator.cicada.R;
import com.sysator.cicada.view.chat.ChatItemView;
import com.sysator.imlib.message.ImMessage;
import com.sysator.imlib.message.messagetype.TextImMessageContent;

public abstract class TextLeftItemViewDelegate extends PublicChatItemViewDelegate {

    @Override
    protected void setView(ChatItemView holder, ImMessage data, int position) {
        // Any other content type is skipped without touching the view, so content_txt keeps
        // whatever text it held before.
        if (data.getImMessageContent() instanceof TextImMessageContent) {
            TextImMessageContent imMessageContent = (TextImMessageContent) data.getImMessageContent();
            if (imMessageContent.getInfo() != null && !TextUtils.isEmpty(imMessageContent.getInfo().getContent())) {
                holder.setText(R.id.content_txt, imMessageContent.getInfo().getContent());
            } else {
                // Writing "" here, rather than skipping, clears any text left in content_txt by an
                // earlier bind.
                holder.setText(R.id.content_txt, "");
            }
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.chat_item_text_left;
    }

}
