/*
 * Drives a room's chat screen. The list is laid out reversed, so index 0, the newest message, sits
 * at the bottom. History pages arrive through showPageMessage, which replaces the list for offset
 * 0 and otherwise appends older messages. Reaching the top of the list requests the next page with
 * the running count and the first page's newest id. A sent message is inserted at index 0 once the
 * presenter confirms it. loading allows one page request at a time, and noMore stops requests
 * after an empty page.
 */
package com.sysator.cicada.chat.chatbean;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysator.cicada.R;
import com.sysator.cicada.base.mvp.PresenterFragment;
import com.sysator.cicada.utils.CicadaEventBus;
import com.sysator.cicada.utils.ToastUtils;
import com.sysator.imlib.message.ImMessage;

import java.util.List;

/**
 * A room chat: the message list (newest at the bottom, index 0), an input bar and send. Scrolling
 * up to the oldest message loads the next history page. Subclasses supply the presenter and the
 * adapter, and receive live messages through event bus subscribers (registered here).
 */
public abstract class ChatFragment extends PresenterFragment<ChatContract.Presenter> implements ChatContract.View {

    protected RecyclerView recycler;
    protected View bottomLayout;
    private EditText edtMessage;
    private ChatAdapter mChatAdapter;
    /** Id of the newest message of the first page, sent with every later page. */
    private String maxMsgId;
    /** Number of history messages loaded so far, the offset of the next page. */
    private int historyCount;
    private boolean loading;
    private boolean noMore;

    protected abstract ChatAdapter getChatAdapter();

    /**
     * Created once on first use, so initView and all later updates share one adapter.
     */
    public ChatAdapter getMChatAdapter() {
        if (mChatAdapter == null) {
            mChatAdapter = getChatAdapter();
        }
        return mChatAdapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so subclass subscriber methods stop receiving
        // events once the fragment is destroyed.
        CicadaEventBus.INSTANCE.register(this);
    }

    @Override
    public void onDestroy() {
        CicadaEventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void initView() {
        View view = requireView();
        recycler = view.findViewById(R.id.recyclerView);
        bottomLayout = view.findViewById(R.id.bottomLayout);
        edtMessage = view.findViewById(R.id.edtMessage);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, true));
        recycler.setAdapter(getMChatAdapter());
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // In the reversed layout, being unable to scroll up means the oldest loaded
                // message is showing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)
                        && !loading && !noMore) {
                    loading = true;
                    getPresenter().getRoomHistoryMsg(historyCount, maxMsgId);
                }
            }
        });
        view.findViewById(R.id.txtSend).setOnClickListener(v -> {
            String msg = edtMessage.getText().toString().trim();
            if (!TextUtils.isEmpty(msg)) {
                getPresenter().sendTextMsg(msg);
            }
        });
    }

    /**
     * True when the newest message is in view.
     */
    public boolean isBottom() {
        // In the reversed layout, direction 1 points toward position 0, the newest message.
        return !recycler.canScrollVertically(1);
    }

    @Override
    public void showMessage(String message, boolean ok) {
        ToastUtils.INSTANCE.showToast(message, ok);
    }

    @Override
    public void showPageMessage(int startCount, List<ImMessage> messageList) {
        loading = false;
        noMore = messageList.isEmpty();
        // Example: a first page of 20 sets historyCount to 20, so the next request asks from
        // offset 20. A further page of 20 raises it to 40.
        if (startCount == 0) {
            maxMsgId = noMore ? null : messageList.get(0).getId();
            historyCount = messageList.size();
            getMChatAdapter().set(messageList);
        } else {
            historyCount += messageList.size();
            getMChatAdapter().addAll(messageList);
        }
    }

    @Override
    public void joinRoomState(boolean isJoin) {
    }

    @Override
    public void sendMsgState(boolean sendOk, ImMessage imMessage) {
        // The input is cleared only after a successful send, so a failed send keeps the typed
        // text.
        if (sendOk) {
            edtMessage.setText("");
            getMChatAdapter().add(imMessage, 0);
            recycler.scrollToPosition(0);
        }
    }

    @Override
    public void showError(Throwable t) {
        // Clears the flag so a failed page load can be retried by scrolling to the top again.
        loading = false;
        super.showError(t);
    }
}
