/*
 * Holds team-chat Module, Presenter and View interfaces that add nothing to the shared chat
 * contracts.
 */
package com.sysator.cicada.chat.team;

import com.sysator.cicada.chat.chatbean.ChatContract;

public class TeamChatContact {

    interface Module extends ChatContract.Module {

    }

    interface Presenter extends ChatContract.Presenter  {

    }

    interface View extends ChatContract.View {

    }

}
