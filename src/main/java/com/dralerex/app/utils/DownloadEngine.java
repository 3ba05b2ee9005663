package com.dralerex.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.http.RequestError;
import com.dralerex.app.http.ReturnDataCallbackV3;
import com.dralerex.app.model.Order;
import com.dralerex.app.model.ReturnDataV3;
import com.dralerex.app.ui.ShopingActivity;

/**
 * Asks the server whether the logged-in user may have a document. Code "1" (free or paid: the
 * server added it to the user's documents, or recorded the mail) opens the next screen, code "2"
 * (to be paid) opens ShopingActivity with the order, any other code shows the server's message.
 */
public class DownloadEngine {
    public static final String CODE_NEED_PAY = "2";

    private Activity mActivity;

    public DownloadEngine(Activity activity) {
        mActivity = activity;
    }

    public void checkId(String articleId, String email, boolean sendMail, final Class<? extends Activity> next) {
        // An auth request, so the check is made for the logged-in user.
        Request request = RequestBuilder.createAuthRequest(mActivity, Constants.URL.getHost() + "/xue/api/doc/check");
        request.parameter("articleId", articleId);
        // email is left out entirely when null. sendMail is always sent, as "true" or "false".
        if (email != null) {
            request.parameter("email", email);
        }
        request.parameter("sendMail", String.valueOf(sendMail));
        request.asyncPost(new TypeToken<ReturnDataV3<Order>>() {
        }, new ReturnDataCallbackV3<Order>() {
            @Override
            public void onSuccess(Order order, String msg, String code) {
                if (CODE_OK.equals(code)) {
                    Intent intent = new Intent(mActivity, next);
                    // The next screen gets the order, state true and the server's message.
                    intent.putExtra("order", order);
                    intent.putExtra("state", true);
                    intent.putExtra("msg", msg);
                    mActivity.startActivity(intent);
                } else if (CODE_NEED_PAY.equals(code)) {
                    // ShopingActivity gets only the order extra.
                    Intent intent = new Intent(mActivity, ShopingActivity.class);
                    intent.putExtra("order", order);
                    mActivity.startActivity(intent);
                } else {
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                // Every failure shows the same text; details of the RequestError are not shown.
                Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
