/*
 * Team-chat model that reuses the shared chat module unchanged.
 */
package com.sysator.cicada.chat.team;

import com.sysator.cicada.chat.chatbean.ChatModule;

public class TeamChatModule extends ChatModule implements TeamChatContact.Module {

}
