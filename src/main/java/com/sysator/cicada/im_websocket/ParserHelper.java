/*
 * Converts raw IM payloads into typed message content and builds outgoing text messages.
 * parserMessage chooses a content class by type: 0 and 50 parse as text, 1 to 4 as their specific
 * content classes, and any other type wraps the raw string in StringImMessageContent. A parse
 * exception returns false, leaving the message's content as it was. getSendTextMsg fills a
 * TextImMessageContent with the session user's id, name and avatar plus the current time.
 */
package com.sysator.cicada.im_websocket;

import com.google.gson.Gson;
import com.sysator.cicada.base.provider.SessionProvider;
import com.sysator.imlib.message.ImMessage;
import com.sysator.imlib.message.messagetype.LawFirmEleganceImMessageContent;
import com.sysator.imlib.message.messagetype.PermanentProblemImMessageContent;
import com.sysator.imlib.message.messagetype.ReimbursementImMessageContent;
import com.sysator.imlib.message.messagetype.RulerEleganceImMessageContent;
import com.sysator.imlib.message.messagetype.StringImMessageContent;
import com.sysator.imlib.message.messagetype.TextImMessageContent;

public class ParserHelper {

    /**
     * One Gson instance is shared by every call.
     */
    private static Gson gson = new Gson();

    public static boolean parserMessage(ImMessage imMessage, String content, int type) {
        try {

            // Example: type 3 parses content as PermanentProblemImMessageContent, and type 7
            // stores the string unparsed.
            switch (type) {
                case 0: {
                    //文本
                    imMessage.setImMessageContent(gson.fromJson(content, TextImMessageContent.class));
                }
                break;
                case 1: {
                    imMessage.setImMessageContent(gson.fromJson(content, RulerEleganceImMessageContent.class));
                }
                break;
                case 2: {
                    imMessage.setImMessageContent(gson.fromJson(content, LawFirmEleganceImMessageContent.class));
                }
                break;
                case 3: {
                    //常见问题
                    imMessage.setImMessageContent(gson.fromJson(content, PermanentProblemImMessageContent.class));
                }
                break;
                case 4: {
                    //报销费用
                    imMessage.setImMessageContent(gson.fromJson(content, ReimbursementImMessageContent.class));
                }
                break;
                case 50: {
                    //文本
                    imMessage.setImMessageContent(gson.fromJson(content, TextImMessageContent.class));
                    // Returns at once, with the same result as the common return below.
                    return true;
                }
                default: {
                    // Unknown types never fail, since the raw text is kept without parsing.
                    StringImMessageContent imMessageContent = new StringImMessageContent();
                    imMessageContent.setContent(content);
                    imMessage.setImMessageContent(imMessageContent);
                }
                break;
            }
            // True means the content was set; any exception from parsing or setting is printed and
            // turned into false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


    /**
     * 封装需要发送的消息内容
     *
     * @param msg
     * @param targetId
     * @param imType
     * @return
     */
    public static ImMessage getSendTextMsg(String msg, String targetId, int imType, boolean isCoWork) {
        SessionProvider sessionProvider = SessionProvider.Companion.get();
        ImMessage imMessage = new ImMessage();

        // The session user id fills both the message sender and the info sender.
        imMessage.setSenderUserId(sessionProvider.getUserId());
        imMessage.setTargetId(targetId);
        TextImMessageContent imMessageContent = new TextImMessageContent();
        imMessageContent.setContentType(imType);
        TextImMessageContent.Info info = new TextImMessageContent.Info();
        info.setIs_co_work(isCoWork);
        info.setContent(msg);
        info.setSend_user_id(sessionProvider.getUserId());
        info.setSend_user_name(sessionProvider.getUserName());
        // The time is epoch milliseconds as a decimal string.
        info.setTime(String.valueOf(System.currentTimeMillis()));
        info.setIcon(sessionProvider.getAvatar());
        imMessageContent.setInfo(info);
        imMessage.setImMessageContent(imMessageContent);
        return imMessage;
    }
}
