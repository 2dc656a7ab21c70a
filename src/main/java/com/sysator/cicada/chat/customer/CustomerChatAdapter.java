/*
 * Picks a layout for each customer-chat message from its content type. Type 0 is plain text,
 * placed by the length of the sender id. Types 1 to 5 map to the card layouts, and any other type
 * falls back to right-side text.
 */
package com.sysator.cicada.chat.customer;

import android.content.Context;

import com.sysator.cicada.chat.chatbean.ChatAdapter;
import com.sysator.imlib.message.ImMessage;
import com.sysator.imlib.message.messagetype.ImMessageContent;

import java.util.List;

/**
 * CustomerChatAdapter：仅限文字聊天
 */
public class CustomerChatAdapter extends ChatAdapter {

    public CustomerChatAdapter(Context context, List<ImMessage> datas) {
        super(context, datas);
    }

    @Override
    protected int getType(ImMessage item) {
        final ImMessageContent imMessageContent = item.getImMessageContent();
        if(imMessageContent.getContentType() == 0) {
            // trim() runs before the length check, so surrounding spaces do not count. An
            // 18-character id with a trailing space still goes to the left.
            String saleId = item.getImMessageContent().getInfo().getSend_user_id().trim();
            if(saleId.length() >= 19){//发送者id不短于19位时显示在右侧
                return TEXT_RIGHT_MSG;
            }
            return TEXT_LEFT_MSG;
        }else if(imMessageContent.getContentType() == 1){
            return RULER_ELEGANCE_RIGHT_MSG;
        }else if(imMessageContent.getContentType() == 2){
            return LAW_FIRM_ELEGANCE_RIGHT_MSG;
        }else if(imMessageContent.getContentType() == 3){
            return PERMANENT_PROBLEM_RIGHT_MSG;
        }else if(imMessageContent.getContentType() == 4){
            return REIMBURSEMENT_RIGHT_MSG;
        }else if(imMessageContent.getContentType() == 5){
            return PROJECT_PROGRESS_RIGHT_MSG;
        }else{
            return TEXT_RIGHT_MSG;
        }
    }
}
