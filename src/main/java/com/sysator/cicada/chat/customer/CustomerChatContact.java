/*
 * Customer-chat versions of the chat contract interfaces, with no members of their own.
 */
package com.sysator.cicada.chat.customer;

import com.sysator.cicada.chat.chatbean.ChatContract;

public class CustomerChatContact {
    interface View extends ChatContract.View{

    }

    interface Presenter extends ChatContract.Presenter{

    }

    interface Module extends ChatContract.Module{

    }
}
