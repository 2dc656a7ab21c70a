package com.sysator.imlib.message.messagetype;

/**
 * Content type codes. Codes 0–5 run in order, and temporary chat text jumps to 50.
 */
public interface MsgType {
    //文本消息
    int TEXT_MSG = 0;
    //答疑律师
    int RULER_ELEGANCE_MSG = 1;
    //律所贵宾 -- 会议开始
    int LAW_FIRM_ELEGANCE_MSG = 2;
    //常年问题
    int PERMANENT_PROBLEM_MSG = 3;
    //报销服务
    int REIMBURSEMENT_MSG = 4;
    //项目进度密钥确认消息
    int PROJECT_PROGRESS_RIGHT_MSG = 5;
    //临时聊天文本消息
    int TEMP_CHAT_TEXT_MSG = 50;

}
