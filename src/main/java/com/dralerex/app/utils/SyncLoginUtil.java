/*
 * Signs a user in through a third-party social platform, then registers that identity with the
 * app's own server. login(SHARE_MEDIA, callback) first runs OAuth authorization through the social
 * service. It then fetches the platform profile and pulls an open id, avatar URL and nickname out
 * of platform-specific keys. The private login posts these to the user sync endpoint, and a reply
 * that also sets the cookie "u" is stored through LoginHelper. The caller's callback hears
 * onStart, then onLoadingData once authorization completes, then onSuccess or onError.
 */
package com.dralerex.app.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.http.RequestError;
import com.dralerex.app.http.ReturnDataCallbackV3;
import com.dralerex.app.model.ReturnDataV3;
import com.dralerex.app.model.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

public class SyncLoginUtil {
    private UMSocialService mController;
    /**
     * Activity used as the context for the SDK handlers, the toasts and the HTTP requests, held
     * for this object's whole lifetime.
     */
    private Activity mContext;

    public SyncLoginUtil(Activity context) {
        this.mContext = context;
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");
        init();
    }

    /**
     * Registers the QQ and Weixin handlers with the social SDK and sets the Sina handler as the
     * config's SSO handler. It runs once per instance from the constructor, so every login call
     * finds the handlers already in place.
     */
    private void init() {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(
                mContext, appId, appKey);
        qqSsoHandler.addToSocialSDK();
        String wxAppID = "YOUR_WEIXIN_APP_ID";
        String wxSecLet = "YOUR_WEIXIN_APP_SECRET";
        UMWXHandler wxHandler = new UMWXHandler(mContext, wxAppID, wxSecLet);
        wxHandler.addToSocialSDK();
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
    }

    /**
     * Progress events for one login attempt: onStart first, onLoadingData after authorization
     * succeeds, then onSuccess or onError.
     */
    public interface SyncLoginCallBack {
        void onStart();

        void onSuccess();

        void onError();

        void onLoadingData();
    }

    /**
     * Cancellation and authorization errors both end in callback.onError, so the caller cannot
     * tell them apart.
     */
    public void login(final SHARE_MEDIA shareMedia, final SyncLoginCallBack callback) {
        callback.onStart();
        mController.doOauthVerify(mContext, shareMedia, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
                Toast.makeText(mContext.getApplicationContext(), "授权开始", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(mContext.getApplicationContext(), "授权错误", Toast.LENGTH_SHORT).show();
                callback.onError();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // Open id from the authorization bundle. Only the QQ branch uses it; the other
                // platforms read their id from the profile map.
                final String qqOpenId = value.getString("openid");
                // 登录中
                callback.onLoadingData();
                mController.getPlatformInfo(mContext, shareMedia, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                        Toast.makeText(mContext, "获取平台数据开始...", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        Gson gson = new Gson();
                        // The whole profile map is serialized to JSON only so that it can be
                        // printed.
                        String qq = gson.toJson(info);
                        System.out.println("qq=<><<><><><><....."+qq);
                        // A status other than 200 or a null map ends the attempt with onError.
                        if (status == 200 && info != null) {
                            String headImgPath = "";
                            String name = "";
                            if (shareMedia==SHARE_MEDIA.QQ) {
                                name = (String) info.get("screen_name");
                                headImgPath = (String) info.get("profile_image_url");


                                String platform = getPlateform(shareMedia);
                                login(qqOpenId, headImgPath, name, platform,callback);
                            } else if(shareMedia==SHARE_MEDIA.WEIXIN){
                                headImgPath = (String) info.get("headimgurl");
                                name = (String) info.get("nickname");
                                String openId = (String) info.get("openid");
                                login(openId, headImgPath, name, "weixin",callback);
                            } else if (shareMedia == SHARE_MEDIA.SINA){
                                name = (String) info.get("screen_name");
                                headImgPath = (String) info.get("profile_image_url");
                                // The uid may not be a String, so it is converted with toString. A
                                // missing uid leaves openId null, which the private login rejects
                                // as empty.
                                Object oid = info.get("uid");
                                String openId = null;
                                if(oid!=null) {
                                    openId=oid.toString();
                                }
                                String platform = getPlateform(shareMedia);
                                login(openId, headImgPath, name, platform,callback);
                            }
                        } else {
                            Toast.makeText(mContext, "加载失败", Toast.LENGTH_LONG).show();
                            callback.onError();
                        }
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(mContext.getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
                callback.onError();
            }
        });
    }

    /**
     * Maps a SHARE_MEDIA value to the platform name sent to the server; any value other than
     * WEIXIN, QQ or SINA throws IllegalArgumentException. Its only callers are the QQ and SINA
     * branches, so the throw is not reached from there.
     */
    private String getPlateform(SHARE_MEDIA shareMedia) {
        String platform;
        if(SHARE_MEDIA.WEIXIN ==shareMedia){
            platform="weixin";
        }else if(SHARE_MEDIA.QQ ==shareMedia){
            platform="qq";
        }else if(SHARE_MEDIA.SINA ==shareMedia){
            platform="sina";
        }else{
            throw new IllegalArgumentException("SHARE_MEDIA 类型错误");
        }
        return platform;
    }

    /**
     * Sends the platform identity to the server and reports the outcome to callback. A null or
     * empty openid fails at once with onError, and no request is made.
     */
    private void login(final String openid, final String headImg, final String nickName,
                       final String platform, final SyncLoginCallBack callback) {
        if(TextUtils.isEmpty(openid)){
            Toast.makeText(mContext, "获取平台数据出错了",Toast.LENGTH_SHORT).show();
            callback.onError();
            return;
        }

        String url = Constants.URL.getHost()+"/xue/api/user/sync";
        final Request request = RequestBuilder.createRequest(mContext, url);
        request.parameter("avatar", headImg);
        request.parameter("nickName", nickName);
        request.parameter("openId", openid);
        request.parameter("platform",platform);
        // The TypeToken tells the request to parse the body as a ReturnDataV3 wrapping a UserInfo.
        request.asyncPost(new TypeToken<ReturnDataV3<UserInfo>>(){}, new ReturnDataCallbackV3<UserInfo>() {
            @Override
            public void onError(RequestError error) {
                Toast.makeText(mContext, "登录失败", Toast.LENGTH_LONG).show();
                callback.onError();
            }

            @Override
            public void onSuccess(UserInfo userinfo, String msg, String code) {
                // Success needs the session cookie "u" from this response as well as the parsed
                // user data; without the cookie the attempt counts as failed. The cookie, user
                // info and platform name are saved together in LoginHelper before the caller hears
                // onSuccess.
                final String u = request.getCookie("u");
                if(u!=null){
                    Toast.makeText(mContext, "登录成功", Toast.LENGTH_LONG).show();
                    LoginHelper loginHelper = LoginHelper.getsInstance(mContext);
                    loginHelper.setLoginInfo(userinfo, u, platform);
                    callback.onSuccess();
                }else{
                    Toast.makeText(mContext, "登录失败", Toast.LENGTH_LONG).show();
                    callback.onError();
                }

            }
        });
    }

}
