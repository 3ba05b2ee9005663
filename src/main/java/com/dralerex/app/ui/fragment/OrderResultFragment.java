/*
 * Shows the outcome of a payment from an order, a message and a success flag that setBundle stores
 * in the fragment's arguments. onCreateView inflates the layout, wires two buttons and calls init,
 * which reads the arguments and fills the message, title, email, payment type and cost. The
 * buttons open the download list or the detail screen of the order's article.
 */
package com.dralerex.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralerex.app.R;
import com.dralerex.app.download.activities.DownloadListActivity;
import com.dralerex.app.model.Order;
import com.dralerex.app.ui.DetailActicleActivity;

public class OrderResultFragment extends Fragment implements View.OnClickListener {
    private Activity mActivity;
    private View view;
    private boolean orderState;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Must be called before the fragment is shown; init reads back the keys "order", "msg" and
     * "state".
     */
    public static void setBundle(Fragment fragment, Order order, String msg, boolean state) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        bundle.putString("msg", msg);
        bundle.putBoolean("state", state);
        fragment.setArguments(bundle);
    }


    public void init() {
        Bundle bundle = getArguments();
        Order order = (Order) bundle.getSerializable("order");
        String msg = bundle.getString("msg");
        orderState = bundle.getBoolean("state");
        setPayResult(order, msg, orderState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view must be assigned first because findViewById below and in setPayResult reads it.
        view = inflater.inflate(R.layout.pay_result, container, false);
        findViewById(R.id.goArticleDetail).setOnClickListener(this);
        findViewById(R.id.goDownloadList).setOnClickListener(this);
        init();
        return view;
    }

    /**
     * Works only after onCreateView has assigned view, or it throws a NullPointerException.
     */
    public View findViewById(int id) {
        return view.findViewById(id);
    }

    private void setPayResult(Order order, String msg, boolean success) {
        TextView tvResult = (TextView) findViewById(R.id.tvShopingResult);
        tvResult.setText(msg);

        // Without an order only the message is shown and the other fields keep their layout
        // defaults.
        if (order != null) {
            TextView tvDocTitle = (TextView) findViewById(R.id.docTitle);
            tvDocTitle.setText(order.getProductDesc());
            TextView tvMail = (TextView) findViewById(R.id.mail);
            tvMail.setText(order.getEmail());
            TextView tvCost = (TextView) findViewById(R.id.cost);
            TextView tvPayType = (TextView) findViewById(R.id.payType);
            tvPayType.setText("微信支付");
            if (order.getTotalFee() != null) {
                // The fee is counted in hundredths, so a total of 1990 becomes "¥19.9".
                tvCost.setText("¥" + order.getTotalFee().longValue() / 100.0);
            } else {
                tvCost.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goDownloadList:
                DownloadListActivity.startSelf(mActivity, false);
                break;
            case R.id.goArticleDetail:
                Intent intent = new Intent(mActivity, DetailActicleActivity.class);
                Order order = (Order) getArguments().getSerializable("order");
                // The "id" extra is null when no order was passed.
                intent.putExtra("id", order == null ? null : order.getArticleId());
                startActivity(intent);
                break;
        }

    }


}
