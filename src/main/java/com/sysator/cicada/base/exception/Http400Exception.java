package com.sysator.cicada.base.exception;

/**
 * A 400 response; rawMessage is the whole response body.
 */
public class Http400Exception extends HttpResultException {

    private final String rawMessage;

    public Http400Exception(int code, String message, String rawMessage) {
        super(code, message);
        this.rawMessage = rawMessage;
    }

    public String getRawMessage() {
        return rawMessage;
    }
}
