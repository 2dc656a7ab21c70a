/*
 * Wraps the WeChat open SDK for app login. getApi creates one IWXAPI from the application context
 * on first use and caches it, and the other SDK methods reuse it. authorized registers the app,
 * but only if WeChat is installed, then sends a SendAuth request for the userinfo scope. login
 * takes an authorization code and exchanges it over HTTP through the shared OkHttp client,
 * reporting asynchronously through LoginCallback. getLoginInfo fetches the user profile from a
 * token and openid, with the same error handling.
 */
package com.sysator.cicada.wxapi;

import android.content.Context;
import android.util.Log;

import com.sysator.cicada.http.ServiceFactory;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXLogin {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static WXLogin instance;

    private static final String WX_HOST = "https://api.weixin.qq.com";
    public static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * Cached SDK handle, built by getApi with the first appId it is given; later calls with a
     * different appId still return this same handle.
     */
    private IWXAPI mIWXAPI;

    public static WXLogin getInstance() {
        if (instance == null) {
            instance = new WXLogin();
        }
        return instance;
    }

    /**
     * 允许APP注册到微信
     * @param appId 微信开放平台申请应用时分配的id
     */
    public boolean registerToWx(Context context, String appId) {
        // Returns false without registering when WeChat is not installed; otherwise returns
        // registerApp's result.
        IWXAPI api = getApi(context, appId);
        if (!api.isWXAppInstalled()) {
            Log.e("zzz", "您还未安装微信客户端");

            return false;
        }
        return api.registerApp(appId);
    }

    /**
     * 检测微信是否已安装
     * @return 是否已安装
     */
    public boolean checkWXAppInstalled(Context context, String appId) {
        // Also creates the cached API as a side effect if this is the first use.
        IWXAPI api = getApi(context, appId);

        return api.isWXAppInstalled();
    }

    /**
     * 用授权码请求access_token
     * @param appId 微信开放平台申请应用时分配的id
     * @param authCode 授权码
     */
    public void login(String appId,
                      String authCode,
                      final LoginCallback callback) {

        // Only the token exchange runs here; on success the callback gets the raw token JSON on an
        // OkHttp background thread, not the main thread.
        getAccessToken(appId, authCode, callback);
    }

    public IWXAPI getApi(Context context, String appId) {
        if(mIWXAPI == null) {
            // Uses the application context, so the cached handle does not depend on any Activity
            // passed in; true turns on the SDK's signature check.
            mIWXAPI = WXAPIFactory.createWXAPI(context.getApplicationContext(),
                    appId, true);
        }
        return mIWXAPI;
    }

    /**
     * 微信认证
     */
    public boolean authorized(Context context, String appId) {
        // Any registration failure, including WeChat not being installed, stops here before a
        // request is sent.
        if(!registerToWx(context, appId)) return false;
        IWXAPI api = getApi(context, appId);

        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for access to the user's profile rather than just the openid.
        req.scope = "snsapi_userinfo";
        req.state = "fachan_wx_login";
        // True means only that the request was handed to the WeChat client, not that the user
        // authorized it.
        return api.sendReq(req);
    }

    private void getAccessToken(final String appId,
                                final String authCode, final LoginCallback callBack) {
        // The query string is built by plain concatenation, so appId and authCode are not
        // URL-encoded and must already be URL-safe.
        final String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" + "appid=" + appId + "&secret="
                + "SECRET" + "&code=" + authCode + "&grant_type=authorization_code";

        ServiceFactory.Companion.getHttpClient().newCall(new Request.Builder().get().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Transport failures with no HTTP response are reported as code 400, the
                        // same code used for bad bodies, so the code alone does not tell these
                        // cases apart.
                        callBack.onFailure(400, "请求token错误");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // A successful HTTP status can still carry an errcode in the JSON
                            // body, so that field is checked before the token.
                            if(response.isSuccessful()) {
                                String resp = response.body().string();
                                JSONObject jsonObject = new JSONObject(resp);

                                if(jsonObject.has("errcode")) {
                                    // Example: body {"errcode":40029} with no errmsg gives
                                    // onFailure(40029, "请求token错误").
                                    callBack.onFailure(jsonObject.getInt("errcode"),
                                            jsonObject.has("errmsg")?jsonObject.getString("errmsg"):"请求token错误");
                                }else {
                                    if(jsonObject.has("access_token")) {
                                        // The whole raw JSON string is passed on, so the caller
                                        // extracts fields such as openid itself.
                                        callBack.onSuccess(resp);
                                    }else {
                                        callBack.onFailure(400, "请求token错误");
                                    }
                                }
                            }else {
                                // On this path the body is never read, so the response is closed
                                // here; code and message are still available from the Response
                                // object.
                                response.close();
                                callBack.onFailure(response.code(), response.message());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A status-200 body that is not a JSON object ends here as code 400
                            // with a parse-error message.
                            callBack.onFailure(400, "请求token JSON解析错误");
                        }
                    }
                });
    }

    private void getLoginInfo(final String access_token,
                              final String openid, final LoginCallback callBack) {
        // Same plain concatenation as the token URL: access_token and openid are not encoded.
        final String url = "https://api.weixin.qq.com/sns/userinfo?"
                + "access_token=" + access_token + "&openid=" + openid;

        ServiceFactory.Companion.getHttpClient().newCall(new Request.Builder().get().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callBack.onFailure(400, "请求用户信息错误!");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            if(response.isSuccessful()) {
                                String resp = response.body().string();
                                JSONObject jsonObject = new JSONObject(resp);

                                if(jsonObject.has("errcode")) {
                                    callBack.onFailure(jsonObject.getInt("errcode"),
                                            jsonObject.has("errmsg")?jsonObject.getString("errmsg"):"请求用户信息错误");
                                }else {
                                    // Here any JSON object without errcode counts as success,
                                    // since no specific field is required.
                                    callBack.onSuccess(resp);
                                }
                            }else {
                                callBack.onFailure(response.code(), response.message());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBack.onFailure(400, "获取用户信息JSON解析错误");
                        }
                    }
                });
    }

    /**
     * onFailure's code is the HTTP status, WeChat's errcode, or 400 for local failures; onSuccess
     * always gets the unparsed response text.
     */
    public interface LoginCallback {
        void onSuccess(String response);
        void onFailure(int code, String message);
    }
}
