/*
 * Exception for an authorization failure, carrying one of the codes below plus an optional message
 * and response body. The code goes to HttpResultException. The message is also kept in a local
 * field, and both getMessage and getErrorMessage return that field, so an exception built with
 * only a code reports an empty message.
 */
package com.sysator.cicada.base.exception;

/***
 * 授权异常
 */
public class Http401Exception extends HttpResultException {
    public static final int ERROR_LOGO = 90001; // 用户取消登录
    public static final int ERROR_TOKEN = 90002; // Token过期
    public static final int ERROR_USER = 90003; // 用户受限
    public static final int ERROR_NO_BUY = 90003; // 用户受限，所有用户都不能进行登录
    public static final int ERROR_DATA_PERMISSION = 90004; // 数据权限异常
    public static final int ERROR_API_PERMISSION = 90005; //接口权限异常
    public static final int ERROR_USER_LOCKED = 90006; // 用户锁定
    public static final int ERROR_FORCE_LOGOUT = 90007; // 强制退出
    public static final int ERROR_MULTIPLE_LOGIN = 90008; // 多设备登录
    public static final int ERROR_MSG_CODE_CHECK = 90009; // 短信验证码过期
    public static final int ERROR_MSG_CODE = 90010; // 短信验证码错误
    public static final int ERROR_ACCOUNT_PASSWORD = 90011; // 账号或密码错误
    public static final int ERROR_VISITOR = 90012; // 游客访问异常
    public static final int ERROR_EXPIRED_DATE = 90024; //过期时间
    public static final int ERROR_OVERDUE = 90022; //逾期了
    public static final int ERROR_BIG_DATA_VERSION_EXPIRED_DATE = 90025; //次豪华版过期
    public static final int ERROR_USER_UPGRADE_COOPERATE = 91000; //用户协同关系升级提示

    public static final int ERROR_CLIENT = 90000; // 客户端的error

    public static final int ERROR_CODE_USER_LOG_OFF = 91027; // 逻辑删除账号
    /**
     * Starts empty so the code-only constructor still yields a non-null message from getMessage.
     */
    private String message = "";

    private String responseBody;

    public Http401Exception(int code) {
        super(code);
    }

    /**
     * Passes the message to the superclass and also stores it locally, because getMessage reads
     * only the local field; responseBody is stored as given and can be replaced through
     * setResponseBody.
     */
    public Http401Exception(int code, String message, String responseBody) {
        super(code, message);
        this.message = message;
        this.responseBody = responseBody;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }
}
