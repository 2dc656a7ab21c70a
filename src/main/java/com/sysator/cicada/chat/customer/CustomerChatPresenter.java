/*
 * Customer-chat presenter that sets both the server imType and the local text message type to 0.
 */
package com.sysator.cicada.chat.customer;

import com.sysator.cicada.chat.chatbean.ChatContract;
import com.sysator.cicada.chat.chatbean.ChatPresenter;

/**
 * CustomerChatPresenter：仅限文字聊天
 */
public class CustomerChatPresenter extends ChatPresenter implements CustomerChatContact.Presenter {

    public CustomerChatPresenter(ChatContract.View view, ChatContract.Module module, String id) {
        super(view, module, id, 0);
    }

    @Override
    protected int getSendTextMsgType() {
        return 0;
    }
}
