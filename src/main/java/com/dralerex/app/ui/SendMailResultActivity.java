/*
 * Shows the outcome of an order mail: the message, the order's product description and its email
 * come from the extras that startSelf packs, and a button opens the download list.
 */
package com.dralerex.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralerex.app.R;
import com.dralerex.app.download.activities.DownloadListActivity;
import com.dralerex.app.model.Order;

public class SendMailResultActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_result);
        setTitle("订单状态");
        Bundle bundle=getIntent().getExtras();
        // The "order" extra must be present, since its fields are read below without a check.
        Order order= (Order) bundle.getSerializable("order");
        boolean result=bundle.getBoolean("state");
        String mailResult =bundle.getString("msg");
        TextView tvMailResult= (TextView) findViewById(R.id.tvMailResult);
        tvMailResult.setText(mailResult);
        ((TextView) findViewById(R.id.docTitle)).setText(order.getProductDesc());
        ((TextView) findViewById(R.id.mail)).setText(order.getEmail());
        findViewById(R.id.goDownloadList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadListActivity.startSelf(SendMailResultActivity.this,false);
            }
        });
    }

    /**
     * Packs the order, state and msg under the keys onCreate reads, then starts this screen from
     * the given activity.
     */
    public static void startSelf(Activity activity, Order order,boolean result,String msg){
        Intent intent = new Intent(activity, SendMailResultActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("order",order);
        bundle.putBoolean("state",result);
        bundle.putString("msg",msg);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
