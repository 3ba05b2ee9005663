/*
 * Shows an order passed in as the "order" extra and pays for it through the WeChat SDK. onCreate
 * stores the order in a static field, closes the screen at once if it is null, fills in title,
 * price and email, and registers the WeChat API. A tap on the pay button, with the WeChat option
 * checked and a logged-in user, calls getPayInfo, which asks the server for signed payment
 * parameters; sendReq copies them into a PayReq and hands it to the SDK. The progress dialog shown
 * for the request stays up until an error path closes it or onResume runs when the user comes
 * back.
 */
package com.dralerex.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dralerex.app.R;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.http.RequestError;
import com.dralerex.app.http.ReturnDataCallbackV3;
import com.dralerex.app.model.Order;
import com.dralerex.app.model.ReturnDataV3;
import com.dralerex.app.model.WXPModel;
import com.dralerex.app.utils.Constants;
import com.dralerex.app.utils.LoginHelper;
import com.dralerex.app.utils.NetWorkUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 支付订单页面
 */
public class ShopingActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox wxCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shoping_layout);
        setTitle("支付订单");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("等待微信回应...");
        progressDialog.setCancelable(false);
        findViewById(R.id.goShoping).setOnClickListener(this);
        findViewById(R.id.wxCheckBoxCon).setOnClickListener(this);
        // Kept in the static field order; sendReq later writes the trade number onto this same
        // object.
        order = (Order) getIntent().getExtras().getSerializable("order");
        // On a null order the method returns before wxCheckBox and msgApi are set.
        if(!checkOrder(order)){
            Toast.makeText(getApplicationContext(), "暂时无法使用", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        initShopingInfo();

        wxCheckBox = (CheckBox) findViewById(R.id.wxCheckBox);

        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
    }

    private boolean checkOrder(Order order) {
        return order != null;
    }

    private void initShopingInfo() {
        TextView docTitle = (TextView) findViewById(R.id.docTitle);
        docTitle.setText(order.getProductDesc());
        TextView docPrice = (TextView) findViewById(R.id.docPrice);
        // The total fee is in cents and printed as a double: 1990 shows as "¥19.9" and 2000 as
        // "¥20.0".
        docPrice.setText("¥" + (order.getTotalFee() / 100.00));
        TextView docMail = (TextView) findViewById(R.id.docMail);
        docMail.setText(order.getEmail());
        // May be null; getPayInfo checks it before building the request.
        ip = new NetWorkUtils().getLocalIpAddress();
    }

    public static Order order;

    private IWXAPI msgApi;

    String ip;
    String totalFree;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wxCheckBoxCon:
                wxCheckBox.setChecked(!wxCheckBox.isChecked());
                break;
            case R.id.goShoping:
                if (wxCheckBox.isChecked()) {
                    // checkLogin may open the login screen and return false, in which case the
                    // user has to tap again after logging in.
                    if (checkLogin()) {
                        getPayInfo();
                    }
                } else {
                    Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    String id;

    private void getPayInfo() {
        // The dialog is shown before the IP check; on a null IP it closes again at once.
        progressDialog.show();
        if (ip == null) {
            progressDialog.dismiss();
            Toast.makeText(this, "网络地址错误，暂时无法下载。", Toast.LENGTH_SHORT).show();
            return;
        }
        Request res = RequestBuilder.createAuthRequest(this, Constants.URL.getHost() + "/xue/api/pay/request");
        res.parameter("articleId", order.getArticleId());
        res.parameter("ip", ip);
        res.parameter("email", order.getEmail());
        // Sent as a long in the same cent unit used for the displayed price.
        res.parameter("totalFee", order.getTotalFee().longValue());

        res.asyncGet(new TypeToken<ReturnDataV3<WXPModel>>() {
        }, new ReturnDataCallbackV3<WXPModel>() {
            @Override
            public void onError(RequestError error) {
                progressDialog.dismiss();
                Toast.makeText(ShopingActivity.this, "网络错误，请稍后再试。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WXPModel object, String message, String code) {
                sendReq(object, code);
            }
        });
    }


    private void sendReq(WXPModel model, String code) {
        // Only a non-null model with code CODE_OK starts payment; on that path the dialog stays
        // showing until onResume closes it.
        if (model != null && ReturnDataCallbackV3.CODE_OK.equals(code)) {
            PayReq req = new PayReq();
            // Records the server's trade number on the order before the request goes to the SDK.
            order.setTradeNo(model.getTradeNo());
            req.appId = model.getAppId();
            req.partnerId = model.getPartnerId();
            req.prepayId = model.getPrepayid();
            req.packageValue = model.getPackageVal();
            req.nonceStr = model.getNoncestr();
            req.timeStamp = model.getTimestamp();
            req.sign = model.getSign();
            msgApi.sendReq(req);
        } else {
            progressDialog.dismiss();
            Toast.makeText(this, "网络错误，请稍后再试。", Toast.LENGTH_SHORT).show();
        }
    }

    private ProgressDialog progressDialog;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // The dialog is not cancelable, so the user cannot close it; this closes it when the
        // screen comes back to the front, such as after the payment app returns.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onResume();
    }

    private boolean checkLogin() {
        LoginHelper loginHelper = LoginHelper.getsInstance(this);
        if (!loginHelper.isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        // Re-reads the login state, which stays false after LoginActivity is launched unless it
        // changed in between.
        return loginHelper.isLogin();
    }

    public static String tradeNo;
    public static final String SP_NAME = "tradeNo";
}
