/*
 * Renders a frequently-asked-question chat message on the right side. setView sets a fixed bold
 * "常见问题" title and shows the question's title from the message content.
 */
package com.sysator.cicada.chat.itemViewDelegate;

import android.widget.TextView;

import com.sysator.cicada.R;
import com.sysator.cicada.view.chat.ChatItemView;
import com.sysator.imlib.message.ImMessage;
import com.sysator.imlib.message.messagetype.PermanentProblemImMessageContent;

public abstract class PermanentProblemRightItemViewDelegate extends PublicChatItemViewDelegate {

    @Override
    protected void setView(ChatItemView holder, ImMessage data, int position) {
        // The cast fails for other content types, so only this message type may be routed here.
        PermanentProblemImMessageContent content = (PermanentProblemImMessageContent) data.getImMessageContent();
        TextView titleTextView = holder.getView(R.id.title_txt);
        titleTextView.getPaint().setFakeBoldText(true);
        titleTextView.setText("常见问题");
        // The text comes from getInfo().getContent().getTitle(), so both getInfo() and
        // getContent() must be non-null.
        holder.setText(R.id.content_txt, content.getInfo().getContent().getTitle());
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.chat_item_problem_right;
    }

}
