/*
 * Customer-chat screen built on ChatFragment. It supplies the customer adapter and presenter for
 * the project id in its arguments, inserts messages pushed through the event bus, and shows the
 * input bar only when the user has write permission.
 */
package com.sysator.cicada.chat.customer;

import android.os.Bundle;

import com.sysator.cicada.base.permission.Permissions;
import com.sysator.cicada.chat.chatbean.ChatAdapter;
import com.sysator.cicada.chat.chatbean.ChatContract;
import com.sysator.cicada.chat.chatbean.ChatFragment;
import com.sysator.imlib.message.ImMessage;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;

/**
 * CustomerChatFragment：仅限文字聊天
 */
public class CustomerChatFragment extends ChatFragment implements CustomerChatContact.View {
    /**
     * Stores id under "projectId", which createPresenter and initView read back, and also stores
     * status.
     */
    public static CustomerChatFragment newInstance(String id, int status) {
        CustomerChatFragment fragment = new CustomerChatFragment();
        Bundle args = new Bundle();
        args.putString("projectId", id);
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ChatAdapter getChatAdapter() {
        return new CustomerChatAdapter(getContext(), new ArrayList<ImMessage>());
    }

    @Override
    protected ChatContract.Presenter createPresenter() {
        String contactId = getArguments().getString("projectId");
        return new CustomerChatPresenter(this, new CustomerChatModule(), contactId);
    }

    /**
     * New messages go to position 0, the newest end of this list. The view scrolls there only when
     * isBottom() reports true.
     */
    @Subscriber(tag = "receiveCustomerChatMsg")
    public void reciveMsg(ImMessage imMessage) {
        getMChatAdapter().add(imMessage, 0);
        if(isBottom()){
            recycler.smoothScrollToPosition(0);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        String project_id = "";
        if(getArguments() != null && getArguments().getString("projectId") != null){
            project_id = getArguments().getString("projectId");
        }
        if(project_id == null){
            bottomLayout.setVisibility(android.view.View.GONE);
        }else if(Permissions.INSTANCE.hasWritePermission(project_id, "CUSTOMER_CHART")) {
            bottomLayout.setVisibility(android.view.View.VISIBLE);
        }else{
            bottomLayout.setVisibility(android.view.View.GONE);
        }
    }
}
