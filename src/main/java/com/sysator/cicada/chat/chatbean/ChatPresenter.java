/*
 * Drives a chat room screen. subscribe joins the IM room for id and checks whether the user is a
 * coworker on it. The first page of history is requested only after that check finishes, by
 * success or by error. Sending a text builds a local message at once, posts it to the server, and
 * reports success or failure to the view with that same message object. Subclasses supply the type
 * for locally built texts, while imType goes to the server calls that send and load messages.
 */
package com.sysator.cicada.chat.chatbean;

import android.text.TextUtils;

import com.sysator.cicada.CicadaApp;
import com.sysator.cicada.base.exception.Http400Exception;
import com.sysator.cicada.base.mvp.BasePresenterImpl;
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter;
import com.sysator.cicada.bean.CheckIsCoworkerBean;
import com.sysator.cicada.im_websocket.IMHelper;
import com.sysator.cicada.im_websocket.ParserHelper;
import com.sysator.imlib.OperationCallback;
import com.sysator.imlib.message.ErrorMessage;
import com.sysator.imlib.message.ImMessage;

import java.util.List;

public abstract class ChatPresenter extends BasePresenterImpl<ChatContract.View, ChatContract.Module>
        implements ChatContract.Presenter {

    /**
     * Number of messages asked for in each history request.
     */
    private static final int PAGE_SIZE = 20;

    private int imType;
    protected String id;
    /**
     * Set from the coworker check and read when outgoing messages are built. It stays false if the
     * check fails or returns no info.
     */
    private boolean isCoworker;

    public ChatPresenter(ChatContract.View view, ChatContract.Module module, String id, int imType) {
        super(view, module);
        this.id = id;
        this.imType = imType;
    }

    @Override
    public void subscribe() {
        joinRoom(id);
        checkIsCoworker(id);
    }

    private void checkIsCoworker(String id) {
        DisposableSubscriberAdapter<CheckIsCoworkerBean> subscriber =
                new DisposableSubscriberAdapter<CheckIsCoworkerBean>(getView(), false) {
                    @Override
                    public void onNext(CheckIsCoworkerBean checkIsCoworkerBean) {
                        if (checkIsCoworkerBean != null) {
                            if (checkIsCoworkerBean.getInfo() != null) {
                                final CheckIsCoworkerBean.InfoBean info = checkIsCoworkerBean.getInfo();
                                isCoworker = info.isIs_co_work();
                            }
                        }
                        // History is loaded here and again in onError, so the first page appears
                        // whether or not the coworker check succeeded. The call is wrapped so that
                        // an exception from it does not escape onNext.
                        try {
                            getRoomHistoryMsg(0, null);//获取初始历史消息
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        try {
                            getRoomHistoryMsg(0, null);//获取初始历史消息
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
        addDisposable(subscriber);
        getModule().checkIsCoworker(id, subscriber);
    }

    @Override
    public void unSubscribe() {
        // Leaves the room for id before the base class tears down.
        exitRoom();
        super.unSubscribe();
    }

    @Override
    public void joinRoom(String id) {
        // Uses the application context and passes the join result to the view only as true or
        // false.
        IMHelper.getInstance().addRoom(CicadaApp.getMyApplicationContext(), id, new OperationCallback() {
            @Override
            public void onSuccess() {
                getView().joinRoomState(true);
            }

            @Override
            public void onError(ErrorMessage errorMessage) {
                getView().joinRoomState(false);
            }
        });
    }

    @Override
    public void exitRoom() {
        IMHelper.getInstance().exitRoom(id);
    }

    /**
     * Type code put on locally built text messages.
     */
    protected abstract int getSendTextMsgType();

    @Override
    public void sendTextMsg(final String msg) {
        //构造本地的文字消息
        final ImMessage imMessage = ParserHelper.getSendTextMsg(msg, id, getSendTextMsgType(), isCoworker);

        //通过网络发送
        getModule().sendRoomMsg(msg, id, imType, new DisposableSubscriberAdapter<String>(getView(), false) {
            {
                // This instance initializer registers the subscriber before sendRoomMsg receives
                // it.
                addDisposable(this);
            }
            @Override
            public void onNext(String id) {
                // An empty returned id counts as a failure, even though the request itself
                // succeeded.
                if (!TextUtils.isEmpty(id)) {
                    //成功，用服务器返回的消息id替换本地消息的id
                    imMessage.setId(id);
                    getView().sendMsgState(true, imMessage);
                } else {
                    getView().sendMsgState(false, imMessage);
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                getView().sendMsgState(false, imMessage);
                if (t instanceof Http400Exception) {
                    final Http400Exception http400Exception = (Http400Exception) t;
                    // For code -100 the user also sees a notice that only text chat is allowed.
                    // The failure state was already sent to the view above.
                    if(http400Exception.getCode() == -100){
                        getView().showMessage("发送失败，仅限文字聊天", false);
                    }
                }
            }
        });

    }

    @Override
    public void getRoomHistoryMsg(final int currentCount, String maxMsgIDStr) {
        // currentCount is passed back to showPageMessage so the view knows which offset the page
        // belongs to. The first load uses 0 and a null maxMsgIDStr.
        getModule().getRoomHistoryMsg(imType,currentCount, PAGE_SIZE, id,maxMsgIDStr, new DisposableSubscriberAdapter<List<ImMessage>>(getView(), false) {
            {
                addDisposable(this);
            }

            @Override
            public void onNext(List<ImMessage> messages) {
                getView().showPageMessage(currentCount, messages);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                if (t instanceof Http400Exception) {
                    final Http400Exception http400Exception = (Http400Exception) t;
                    switch (http400Exception.getCode()) {
                        case -100:

                            break;
                    }
                }
            }
        });
    }

}
