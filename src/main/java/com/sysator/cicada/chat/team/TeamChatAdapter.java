/*
 * Chooses the view type for each team-chat message, so that the shared chat list can lay out the
 * current user's own type-50 messages apart from all other messages.
 */
package com.sysator.cicada.chat.team;

import android.content.Context;
import android.text.TextUtils;

import com.sysator.cicada.base.provider.SessionProvider;
import com.sysator.cicada.chat.chatbean.ChatAdapter;
import com.sysator.imlib.message.ImMessage;

import java.util.List;

/**
 * 描述  ${聊天界面Adapter}.
 */

public class TeamChatAdapter extends ChatAdapter {

    TeamChatAdapter(Context context, List<ImMessage> datas) {
        super(context, datas);
    }

    @Override
    protected int getType(ImMessage imMessage) {
        /*类型为50且由当前用户发送的消息使用类型2，其余使用类型1。*/
        if (imMessage.getImMessageContent().getContentType() == 50) {
            SessionProvider sessionProvider = SessionProvider.Companion.get();
            String userId = sessionProvider.getUserId();
            String sendUserId = imMessage.getImMessageContent().getInfo().getSend_user_id();
            // TextUtils.equals treats two nulls as equal, so a message with no sender id also gets
            // type 2 when the session has no user id.
            if (TextUtils.equals(sendUserId, userId)) {
                return 2;
            } else {
                return 1;
            }
        }
        return 1;
    }

}
