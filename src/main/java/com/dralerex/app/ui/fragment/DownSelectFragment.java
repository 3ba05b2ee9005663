/*
 * Hosts a ViewPager with one tab per entry of an IndexData passed in the arguments under "data".
 * onCreate reads it and fails at once if it is missing. onCreateView builds the pager adapter on
 * the child fragment manager, creates one TabItem per tab model with that model and the enter type
 * as arguments, and then binds a PagerSlidingTabStrip that reads page titles from the same tab
 * list.
 */
package com.dralerex.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.dralerex.app.R;
import com.dralerex.app.model.IndexData;

import java.util.ArrayList;
import java.util.List;

public class DownSelectFragment extends NestingFragment {
    private View view;
    private TabPagerAdapter myPagerAdapter;
    private static final String TAG = "DownSelectFragment";
    private ViewPager tabViewPager;
    private IndexData data;
    private List<Fragment> tabFragmentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; getArguments() must be non-null and hold "data", or this
        // line throws.
        data = (IndexData) getArguments().getSerializable("data");
        if (data == null) {
            throw new NullPointerException("serializable data can't be null");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sout("onCreateView index");
        view = inflater.inflate(R.layout.tab_viewpager, container, false);
        tabViewPager = (ViewPager) view.findViewById(R.id.tabViewPager);
        // The child fragment manager nests the tab fragments inside this fragment.
        myPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        tabViewPager.setAdapter(myPagerAdapter);
        initChildTab();
        return view;
    }

    /**
     * Empty body, so every sout call logs nothing.
     */
    private void sout(String s) {
    }

    @Override
    public void onResume() {
        sout("onResume index");
        super.onResume();
    }

    private void initPagerSlidingTabStrip(ViewPager myViewPager) {
        PagerSlidingTabStrip psts = (PagerSlidingTabStrip) view.findViewById(R.id.pagerSlidingTabStrip);
        // Bound after setFragments, so the strip sees the final page count and titles.
        psts.setViewPager(myViewPager);
    }

    private void initChildTab() {
        tabFragmentList = new ArrayList<>();
        for (int i = 0; i < data.getTabViewList().size(); i++) {
            // Each tab gets "tabModel" for its entry and "type" for the shared enter type.
            TabItem commonFragment = new TabItem();
            final Bundle b = new Bundle();
            b.putSerializable("tabModel", data.getTabViewList().get(i));
            b.putString("type", data.getEnterType());
            commonFragment.setArguments(b);
            tabFragmentList.add(commonFragment);
        }
        // setFragments notifies the adapter, so the pager picks up the new count.
        myPagerAdapter.setFragments(tabFragmentList);
        initPagerSlidingTabStrip(tabViewPager);

    }

    /**
     * Has a count of 0 until setFragments is called; titles are looked up by position in data, so
     * the fragment list must stay in the same order as the tab list, which initChildTab keeps.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls this only when it does not already hold the fragment for
            // that page.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return data.getTabViewList().get(position).getTabName();
        }
    }
}
