/*
 * Team-chat presenter that passes a session id through to the shared chat presenter and sends text
 * messages with content type 50, the type that TeamChatAdapter checks for.
 */
package com.sysator.cicada.chat.team;

import com.sysator.cicada.chat.chatbean.ChatContract;
import com.sysator.cicada.chat.chatbean.ChatPresenter;

public class TeamChatPresenter extends ChatPresenter implements TeamChatContact.Presenter {

    public TeamChatPresenter(ChatContract.View mView,
                             ChatContract.Module mModule,
                             String sessionId) {
        super(mView, mModule, sessionId, 1);
    }

    @Override
    protected int getSendTextMsgType() {
        return 50;
    }

}
