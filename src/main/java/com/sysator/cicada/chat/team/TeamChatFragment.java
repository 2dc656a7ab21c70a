/*
 * Shows one project's team chat on top of the shared chat screen. It wires in a team presenter and
 * adapter, takes messages posted under an event-bus tag, and shows the input area only when the
 * user has write permission for the project's team chat.
 */
package com.sysator.cicada.chat.team;

import android.os.Bundle;

import com.sysator.cicada.base.permission.Permissions;
import com.sysator.cicada.chat.chatbean.ChatAdapter;
import com.sysator.cicada.chat.chatbean.ChatContract;
import com.sysator.cicada.chat.chatbean.ChatFragment;
import com.sysator.imlib.message.ImMessage;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;

public class TeamChatFragment extends ChatFragment implements TeamChatContact.View {

    public static TeamChatFragment newInstance(String projectId, int status) {
        TeamChatFragment appointmentFragment = new TeamChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("projectId", projectId);
        bundle.putInt("status", status);
        appointmentFragment.setArguments(bundle);
        return appointmentFragment;
    }

    @Override
    protected ChatContract.Presenter createPresenter() {
        // projectId is read back from the arguments that newInstance sets, so the fragment must be
        // built through that factory or getArguments() is null here; the project id also serves as
        // the presenter's session id.
        String projectId = getArguments().getString("projectId");
        return new TeamChatPresenter(this, new TeamChatModule(), projectId);
    }

    @Override
    protected ChatAdapter getChatAdapter() {
        return new TeamChatAdapter(getContext(), new ArrayList<>());
    }

    @Subscriber(tag = "receiveTempChatMsg")
    public void reciveMsg(ImMessage imMessage) {
        // New messages are inserted at index 0, so scrolling to position 0 brings the newest one
        // into view; this only happens while isBottom() holds, and otherwise the list is left
        // where it is.
        getMChatAdapter().add(imMessage,0);
        if (isBottom()) {
            recycler.smoothScrollToPosition(0);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        String type;
        if (getArguments() != null && getArguments().getString("projectId") != null) {
            type = getArguments().getString("projectId");
        } else {
            type = "";
        }
        if (type == null) {
            bottomLayout.setVisibility(android.view.View.GONE);
            return;
        }
        // Without a projectId the check runs with an empty string; the write permission under the
        // TEAM_CHART key decides whether the input area is visible or gone.
        if(Permissions.INSTANCE.hasWritePermission(type, "TEAM_CHART")){
            bottomLayout.setVisibility(android.view.View.VISIBLE);
        }else {
            bottomLayout.setVisibility(android.view.View.GONE);
        }
    }

}
