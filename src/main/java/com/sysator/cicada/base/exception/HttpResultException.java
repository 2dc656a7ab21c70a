package com.sysator.cicada.base.exception;

/**
 * A failed request: code is the HTTP status or the server's error code.
 */
public class HttpResultException extends RuntimeException {

    private final int code;

    public HttpResultException(int code) {
        this(code, "");
    }

    public HttpResultException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
