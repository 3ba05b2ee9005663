/*
 * Hosts two tab fragments picked from a drop-down under the title. initUI starts loadData, which
 * fetches the tab list; every raw response is cached in preferences, and when a request fails the
 * cached copy is parsed and sent through the same success path. initData builds one
 * DownSelectFragment per tab type, initPopWindow builds the drop-down, and its radio group calls
 * changeFrament, which hides every fragment and then shows or adds the chosen one. A broadcast
 * with ACTION_MANAGEMANE, registered in initUI and unregistered in onDestroy, also switches to
 * MANAGEMENT_STANDARD. lastShowingTime links the popup's dismiss listener to the title click
 * handler.
 */
package com.dralerex.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralerex.app.R;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.http.RequestError;
import com.dralerex.app.http.ReturnDataCallbackV3;
import com.dralerex.app.model.IndexData;
import com.dralerex.app.model.ReturnDataV3;
import com.dralerex.app.ui.fragment.DownSelectFragment;
import com.dralerex.app.utils.Constants;
import com.dralerex.app.utils.LoginHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlidingShowMainActivityFinal extends BaseActivity {

    private RadioGroup rg;

    /**
     * Preferences file and key that hold the last raw tab-list response.
     */
    public static final String SP_NAME = "IndexData";
    public static final String SP_STRING_NAME = "indexdata";
    private TextView tabTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private IndexData[] data;

    private void loadData() {
        Request request = RequestBuilder.createRequest(this, getUrl());
        request.setOnRawDataListener(new Request.IRawDataListener() {
            @Override
            public void onRawData(final String data) {
                // Written on a new thread so the callback does not wait on the preferences write;
                // each non-null response replaces the previous cache.
                if (data != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
                            sp.edit().putString(SP_STRING_NAME, data).apply();
                        }
                    }).start();
                }
            }
        });
        request.asyncGet(new TypeToken<ReturnDataV3<IndexData[]>>() {
        }, new ReturnDataCallbackV3<IndexData[]>() {
            @Override
            public void onError(RequestError error) {
                // fall back to the last cached response
                try {
                    SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
                    // Any exception while reading or parsing the cache is caught and printed, and
                    // then no tabs are built.
                    String data = sp.getString(SP_STRING_NAME, "");
                    Gson gson = new Gson();
                    ReturnDataV3<IndexData[]> returnData = gson.fromJson(data, new TypeToken<ReturnDataV3<IndexData[]>>() {
                    }.getType());
                    // Requires success and at least two entries, so a cached list with a single
                    // entry is not used. msg is passed as both message and code.
                    if (returnData.success && returnData.data.length > 1) {
                        onSuccess(returnData.data, returnData.msg, returnData.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(IndexData[] object, String message, String code) {
                // initData has to run first: initPopWindow checks the first radio button, which
                // calls changeFrament, and that needs the fragments already in the map.
                initData(object);
                initPopWindow();
            }
        });
    }

    private String getUrl() {
        return Constants.URL.getHost() + "/xue/api/list/tab";
    }

    private View titleContainer;

    /**
     * One fragment per tab type, filled by initData; changeFrament ignores types that are missing
     * here.
     */
    private Map<PageType, Fragment> framgents;

    private Map<PageType, String> titles = new HashMap<>();


    /**
     * FOCUS_TREND is built from a "column" entry and MANAGEMENT_STANDARD from a "category" entry.
     */
    public enum PageType {
        FOCUS_TREND,
        MANAGEMENT_STANDARD
    }

    protected void initUI() {

        LoginHelper.getsInstance(this);
        titleContainer = findViewById(R.id.titleContainer);
        // A tap that dismissed the popup also reaches the title, so it does not show it again.
        titleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popWin stays null until the tab list has loaded, so earlier taps do nothing.
                // Example: dismissed at time t, a tap at t+120 ms is ignored and one at t+400 ms
                // opens the popup.
                if (popWin != null && System.currentTimeMillis() - lastShowingTime > 300) {
                    popWin.showAsDropDown(titleContainer);
                }
            }
        });

        framgents = new HashMap<>();

        tabTitle = (TextView) findViewById(R.id.tabTitle);
        tabTitle.setText("地产头条");

        loadData();

        registerBrocast();
    }


    private ManagementReceiver managementReceiver;

    public static final String ACTION_MANAGEMANE = "kunstrate.management";

    private void registerBrocast() {
        managementReceiver = new ManagementReceiver();
        IntentFilter mIntentFilter = new IntentFilter(ACTION_MANAGEMANE);
        registerReceiver(managementReceiver, mIntentFilter);
    }

    private void unRegisterBrocast() {
        unregisterReceiver(managementReceiver);
    }

    @Override
    protected void onDestroy() {
        unRegisterBrocast();
        super.onDestroy();
    }

    private void initData(IndexData[] indexDatas) {
        // Entries with any other enter type are skipped; a later entry of the same type replaces
        // the earlier fragment and title. Each entry is passed to its fragment as the "data"
        // argument.
        for (IndexData i : indexDatas) {
            if ("column".equals(i.getEnterType())) {
                titles.put(PageType.FOCUS_TREND, "地产头条");
                DownSelectFragment tab1 = new DownSelectFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("data", i);
                tab1.setArguments(bundle1);
                framgents.put(PageType.FOCUS_TREND, tab1);
            } else if ("category".equals(i.getEnterType())) {
                titles.put(PageType.MANAGEMENT_STANDARD, i.getEnterName());
                DownSelectFragment tab2 = new DownSelectFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("data", i);
                tab2.setArguments(bundle2);
                framgents.put(PageType.MANAGEMENT_STANDARD, tab2);
            }
        }
        data = indexDatas;
    }

    private PopupWindow popWin;
    private View mPopView;

    private void initPopWindow() {
        popWin = new PopupWindow(this);
        popWin.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set and outside touch on, a tap outside the popup dismisses it, which
        // fires the dismiss listener.
        popWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        popWin.setOutsideTouchable(true);
        mPopView = View.inflate(this, R.layout.title_select, null);
        popWin.setContentView(mPopView);

        rg = (RadioGroup) mPopView.findViewById(R.id.rg);
        RadioButton rbF = (RadioButton) rg.findViewById(R.id.rbFoucusTrend);
        // Closes the popup even when the button is already checked and so no check change fires.
        rbF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopWindow();
            }
        });

        RadioButton rbM = (RadioButton) rg.findViewById(R.id.rbManagementStandard);
        rbM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopWindow();
            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Highlights the new choice in the theme color and clears the other button before
                // switching fragments.
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                rb.setBackgroundColor(getResources().getColor(R.color.color_theme));
                switch (checkedId) {
                    case R.id.rbFoucusTrend:
                        RadioButton rbb = (RadioButton) group.findViewById(R.id.rbManagementStandard);
                        rbb.setBackgroundColor(Color.TRANSPARENT);
                        changeFrament(PageType.FOCUS_TREND);
                        break;
                    case R.id.rbManagementStandard:
                        RadioButton rbb2 = (RadioButton) group.findViewById(R.id.rbFoucusTrend);
                        rbb2.setBackgroundColor(Color.TRANSPARENT);
                        changeFrament(PageType.MANAGEMENT_STANDARD);
                        break;
                }
            }
        });

        RadioButton rb = (RadioButton) rg.findViewById(R.id.rbFoucusTrend);
        // Checked after the listener is attached, so the change runs it and shows the FOCUS_TREND
        // fragment as the first tab.
        rb.setChecked(true);

        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Read by the title click handler to ignore taps within 300 ms of a dismissal.
                lastShowingTime = System.currentTimeMillis();
            }
        });
    }

    public long lastShowingTime;

    /**
     * A single tap can call this twice, once from the radio click and once from changeFrament, so
     * two delayed dismissals may be posted; the second isShowing check makes the later one do
     * nothing. The Handler is created on the calling UI thread and runs the dismissal 45 ms later.
     */
    public void dismissPopWindow() {
        if (popWin.isShowing()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popWin.isShowing()) {
                        popWin.dismiss();
                    }
                }
            }, 45);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        try {
            super.onRestoreInstanceState(bundle);
        } catch (Exception ex) {

        }
    }

    /**
     * Does nothing until initData has stored a fragment for this type: before the tabs load, or
     * when the server sent no entry of that type.
     */
    private void changeFrament(PageType type) {
        if (!framgents.containsKey(type)) {
            return;
        }
        dismissPopWindow();
        tabTitle.setText(titles.get(type));
        // Hides every fragment in its own transaction first, so only the chosen tab remains
        // visible.
        hideAllFragment();

        Fragment fragment = framgents.get(type);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Each fragment is added to mTabContainers once and after that only shown or hidden, so
        // switching tabs does not recreate it.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.mTabContainers, fragment, null);
        }

        // The broadcast receiver lives until onDestroy, so a switch may come after the state was
        // saved.
        transaction.commitAllowingStateLoss();
    }

    private void hideAllFragment() {
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        FragmentTransaction transaction = manager.beginTransaction();
        // The support FragmentManager can return null here when nothing has been added yet.
        if (fragments != null)
            for (Fragment f : fragments) {
                transaction.hide(f);
            }
        transaction.commitAllowingStateLoss();
    }

    private class ManagementReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls changeFrament directly, so the radio group's checked button is not changed.
            if (ACTION_MANAGEMANE.equals(intent.getAction())) {
                changeFrament(PageType.MANAGEMENT_STANDARD);
            }
        }
    }
}
