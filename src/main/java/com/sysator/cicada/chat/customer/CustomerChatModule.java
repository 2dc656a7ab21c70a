package com.sysator.cicada.chat.customer;

import com.sysator.cicada.chat.chatbean.ChatModule;

/**
 * CustomerChatModule：仅限文字聊天
 */
public class CustomerChatModule extends ChatModule implements CustomerChatContact.Module {
}
