/*
 * Pairs an int error code with a text message, built either directly through the constructors or
 * through the two valueOf factories.
 */
package com.sysator.imlib.message;

/**
 * 错误消息
 */

public class ErrorMessage {
    private int mCode;
    private String mMsg;

    public ErrorMessage() {
    }

    public ErrorMessage(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    /**
     * These return the same two fields as getCode and getMsg.
     */
    public int getValue() {
        return mCode;
    }

    public String getMessage() {
        return mMsg;
    }

    // 未知错误
    public static final int UNKNOWN_CODE = -1;
    // token错误
    public static final int TOKEN_ERROR = 1;

    /**
     * Fills in the text from the code: TOKEN_ERROR gets the token text, while UNKNOWN_CODE and
     * every other code share the unknown-error text. For example, valueOf(42) yields code 42 with
     * the unknown-error text.
     */
    public static ErrorMessage valueOf(int code) {
        ErrorMessage message = new ErrorMessage();
        message.setCode(code);
        switch (code) {
            case UNKNOWN_CODE:
                message.setMsg("未知错误");
                break;
            case TOKEN_ERROR:
                message.setMsg("token错误");
                break;
            default:
                message.setMsg("未知错误");
                break;
        }
        return message;
    }

    /**
     * Keeps the caller's text as given, without looking up the code.
     */
    public static ErrorMessage valueOf(int code, String msg) {
        return new ErrorMessage(code, msg);
    }
}
