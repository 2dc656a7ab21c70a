/*
 * Renders a lawyer-appointment receipt chat message on the right side. setView sets a fixed bold
 * title and fills one formatted text with the lawyer's name, the appointment time and the address
 * from the message content.
 */
package com.sysator.cicada.chat.itemViewDelegate;

import android.widget.TextView;

import com.sysator.cicada.R;
import com.sysator.cicada.view.chat.ChatItemView;
import com.sysator.imlib.message.ImMessage;
import com.sysator.imlib.message.messagetype.ReimbursementImMessageContent;

public abstract class ReimbursementRightItemViewDelegate extends PublicChatItemViewDelegate {

    @Override
    protected void setView(ChatItemView holder, ImMessage data, int position) {
        ReimbursementImMessageContent content = (ReimbursementImMessageContent) data.getImMessageContent();
        TextView titleTextView = holder.getView(R.id.title_txt);
        titleTextView.getPaint().setFakeBoldText(true);
        titleTextView.setText("律师面谈预约回执");
        // Both getInfo() and the content bean are dereferenced, so neither may be null. A cast to
        // the wrong content type throws.
        ReimbursementImMessageContent.Info.ContentBean info = content.getInfo().getContent();
        // String.format prints a null field as "null", so a receipt with a missing address would
        // read "地点:null".
        holder.setText(R.id.content_txt, String.format("以下为您和%s律师的面谈预约信息，请留意:\n\n时间：%s\n地点:%s", info.getLawyerName(), info.getAppointmentTime(), info.getAddress()));
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.chat_item_title_text_right;
    }


}
