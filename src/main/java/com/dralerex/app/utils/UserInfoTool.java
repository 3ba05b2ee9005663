/*
 * Wraps two user API calls, both built with RequestBuilder.createAuthRequest. One is a GET of the
 * user list for the stored user's id, whose result goes to the caller's callback. The other is a
 * POST that changes the user's email, whose outcome is only printed.
 */
package com.dralerex.app.utils;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.http.RequestError;
import com.dralerex.app.http.ReturnDataCallback;
import com.dralerex.app.model.ReturnData;
import com.dralerex.app.model.UserInfo;

public class UserInfoTool {
    public static void getUserInfo(Context context, ReturnDataCallback<UserInfo[]> returnDataCallback) {
        String url = Constants.URL.getHost()+"/user/list";
        Request userInfo = RequestBuilder.createAuthRequest(context, url);
        // The id comes from the user info held by LoginHelper, so a logged-in user is expected
        // before this call.
        userInfo.parameter("userId", LoginHelper.getsInstance(context).getUserInfo().id);
        userInfo.asyncGet(new TypeToken<ReturnData<UserInfo[]>>(){}, returnDataCallback);
    }

    public static void setUserEmail(Context context, String email) {
        String url = Constants.URL.getHost()+"/user/modify";
        Request request = RequestBuilder.createAuthRequest(context, url);
        request.parameter("email", email);
        // The caller gets no result from this request. Success and failure are only printed, and
        // onError still runs the base class handling first.
        request.asyncPost(new TypeToken<ReturnData<UserInfo>>(){}, new ReturnDataCallback<UserInfo>(){
            @Override
            public void onSuccess(UserInfo data) {
                System.out.println("save Emali success");
            }

            @Override
            public void onError(RequestError error) {
                super.onError(error);
                System.out.println("save email failed");
            }
        });
    }
}
