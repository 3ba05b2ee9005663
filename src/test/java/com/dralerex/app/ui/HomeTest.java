/*
 * Drives MainActivity's home screen through Robolectric: the title popup and the management
 * broadcast that switch section, the search button, cached tabs while StandIn is down, paging at
 * the list bottom, pull-to-refresh and an empty tab. tabList finds the visible DownSelectFragment
 * and then the ViewPager page fragment for a tab by the tag FragmentPagerAdapter gives it, waiting
 * until that fragment has a view. rows unwraps the header adapter so counts cover data rows only:
 * the first page holds 15 rows, and the next page adds one. Idling for set times lets delayed
 * loader and UI work run before asserts.
 */
package com.dralerex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralerex.app.R;
import com.dralerex.app.StandIn;
import com.dralerex.app.adapter.CommonAdapter;
import com.dralerex.app.db.dao.ArticleViewedDao;
import com.dralerex.app.ui.fragment.DownSelectFragment;
import com.dralerex.app.ui.list.SearchList;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void tearDown() {
        // Tests that set StandIn down to simulate no server are set back up before the reset.
        StandIn.setDown(false);
        StandIn.reset();
    }

    static PullToRefreshListView tabList(MainActivity main, int tab) {
        DownSelectFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The last visible fragment found is used, and null or hidden ones are skipped.
            if (f != null && f.isVisible()) {
                home = (DownSelectFragment) f;
            }
        }
        final DownSelectFragment shown = home;
        // The tag FragmentPagerAdapter gives a page: "android:switcher:" plus the pager's id and
        // the page position.
        final String tag = "android:switcher:" + R.id.tabViewPager + ":" + tab;
        StandIn.idleUntil("tab page " + tab, () -> shown.getChildFragmentManager().findFragmentByTag(tag) != null
                && shown.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return (PullToRefreshListView) shown.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.articleList);
    }

    static CommonAdapter rows(ListView list) {
        // getAdapter returns the HeaderViewListAdapter wrapping the list's CommonAdapter, whose
        // count leaves out header and footer rows.
        return (CommonAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Shows the last row, which lets the list see its bottom, and waits out the loader's delay. */
    static void scrollToBottom(ListView list) {
        // The last data row's position is headers + count - 1; with one header and 15 rows, row 15
        // is selected.
        list.setSelection(list.getHeaderViewsCount() + rows(list).getCount() - 1);
        // 1100 ms is past the loader's delay, so any load the bottom triggered has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** A finger dragging the view down from its top and letting go. */
    static void pullDown(View view) {
        // Thirteen moves from y 40 to 400 in steps of 30, after a down at y 10, form a drag of 390
        // pixels that ends in an up at y 400.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 400; y += 30) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tabTitle)).getText().toString();
    }

    @Test
    public void titleTapShowsPopupWhoseChoiceSwitchesTab() throws Exception {
        MainActivity main = StandIn.launch();
        main.findViewById(R.id.titleContainer).performClick();
        // popWin is a private field of SlidingShowMainActivityFinal, so reflection is the only way
        // to check whether the popup is showing.
        Field field = SlidingShowMainActivityFinal.class.getDeclaredField("popWin");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(main);
        assertTrue(popup.isShowing());

        popup.getContentView().findViewById(R.id.rbManagementStandard).performClick();
        // A 50 ms idle lets the choice switch the title and close the popup before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("管理标准", title(main));
        assertFalse(popup.isShowing());
        StandIn.idleUntil("the category tabs", () -> StandIn.texts(main.getWindow().getDecorView()).contains("设计管理"));
    }

    @Test
    public void managementBroadcastSwitchesToSecondTab() {
        MainActivity main = StandIn.launch();
        // Sending ACTION_MANAGEMANE alone switches the title to the management section.
        main.sendBroadcast(new Intent(SlidingShowMainActivityFinal.ACTION_MANAGEMANE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("管理标准", title(main));
    }

    @Test
    public void managementBroadcastWaitsForTheTabsAndReachesAStoppedScreen() {
        StandIn.start();
        StandIn.setDown(true);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While StandIn is down the tabs never load; the broadcast then leaves the title on its
        // first section and does not crash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        offline.sendBroadcast(new Intent(SlidingShowMainActivityFinal.ACTION_MANAGEMANE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("地产头条", title(offline));

        StandIn.setDown(false);
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        StandIn.idleUntil("the home tabs", () -> !main.getSupportFragmentManager().getFragments().isEmpty());
        // The broadcast must still switch sections after the screen is paused, has saved its state
        // and is stopped.
        controller.pause().saveInstanceState(new android.os.Bundle()).stop();
        main.sendBroadcast(new Intent(SlidingShowMainActivityFinal.ACTION_MANAGEMANE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("管理标准", title(main));
    }

    @Test
    public void searchImageOpensSearch() {
        MainActivity main = StandIn.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.search).getVisibility());
        main.findViewById(R.id.btnSearch).performClick();
        assertEquals(SearchList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutServerTheCachedTabsAndFirstPageShow() {
        MainActivity main = StandIn.launch();
        // The first tab shows a first page of 15 rows; the wait covers both caches, the tab list
        // under SP_STRING_NAME and column 11's TAB_CACHE.
        assertEquals(15, rows(tabList(main, 0).getRefreshableView()).getCount());
        StandIn.idleUntil("the caches", () -> main.getSharedPreferences(SlidingShowMainActivityFinal.SP_NAME, Context.MODE_PRIVATE)
                .contains(SlidingShowMainActivityFinal.SP_STRING_NAME)
                && main.getSharedPreferences("tab_column_11", Context.MODE_PRIVATE).contains("TAB_CACHE"));

        StandIn.setDown(true);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.idleUntil("the cached tabs", () -> !offline.getSupportFragmentManager().getFragments().isEmpty());
        // Relaunched while StandIn is down, the screen fills the tabs and the first page from
        // those caches.
        assertEquals(15, rows(tabList(offline, 0).getRefreshableView()).getCount());
    }

    @Test
    public void tabPageLoadsNextPageAtBottomAndNoMoreAfterShortPage() {
        MainActivity main = StandIn.launch();
        ListView list = tabList(main, 0).getRefreshableView();
        assertEquals(15, rows(list).getCount());
        // headers + 14 selects the 15th and last row, and 100 ms lets the next page start loading.
        list.setSelection(list.getHeaderViewsCount() + 14);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // While the next page loads, the list ends in its footer row, which opens nothing.
        int footer = list.getHeaderViewsCount() + 15;
        // During the load the footer sits at headers + 15; clicking it starts no activity.
        list.performItemClick(list.getChildAt(footer - list.getFirstVisiblePosition()), footer, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        StandIn.idleUntil("page 2", () -> rows(list).getCount() == 16);

        // Page 2 held a single row, fewer than 15, so reaching the bottom again loads nothing and
        // the count stays 16.
        scrollToBottom(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(16, rows(list).getCount());
    }

    @Test
    public void pullDownReloadsFromFirstPage() {
        MainActivity main = StandIn.launch();
        PullToRefreshListView pull = tabList(main, 0);
        ListView list = pull.getRefreshableView();
        scrollToBottom(list);
        StandIn.idleUntil("page 2", () -> rows(list).getCount() == 16);

        // The list must be back at the top for the drag to count as a pull; the reload then
        // replaces the two pages with the first page's 15 rows.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pullDown(pull);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StandIn.idleUntil("the reload", () -> rows(list).getCount() == 15);
    }

    @Test
    public void rowsUseTheirShowTypeViewedColourAndOpenTheirArticle() {
        // Article 101 is marked viewed before launch, so the first row's title uses the
        // titleviewed colour and the second row's uses titlefont.
        new ArticleViewedDao(RuntimeEnvironment.getApplication()).addArticleViewedHis("101");
        MainActivity main = StandIn.launch();
        ListView list = tabList(main, 0).getRefreshableView();
        // Child index of the first data row, counting only the visible children.
        int header = list.getHeaderViewsCount() - list.getFirstVisiblePosition();
        TextView viewed = (TextView) list.getChildAt(header).findViewById(R.id.title);
        assertEquals("土地市场成交回暖", viewed.getText().toString());
        assertEquals(main.getResources().getColor(R.color.titleviewed), viewed.getCurrentTextColor());
        assertEquals(CommonAdapter.TYPE_THREE, rows(list).getItemViewType(1));
        TextView unseen = (TextView) list.getChildAt(header + 1).findViewById(R.id.title);
        assertEquals(main.getResources().getColor(R.color.titlefont), unseen.getCurrentTextColor());

        // Clicking the second data row opens DetailActicleActivity with that row's id, 102.
        list.performItemClick(list.getChildAt(header + 1), list.getHeaderViewsCount() + 1, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActicleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("102", opened.getStringExtra("id"));
    }

    @Test
    public void emptyTabShowsEmptyView() {
        MainActivity main = StandIn.launch();
        tabList(main, 0);
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.tabViewPager)).setCurrentItem(2, false);
        PullToRefreshListView empty = tabList(main, 2);
        View parent = (View) empty.getParent();
        StandIn.idleUntil("the empty view", () -> StandIn.texts(parent).contains("暂无内容"));

        // An empty tab still refreshes on a pull, and the refresh ends on its own.
        pullDown(empty);
        assertTrue(empty.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StandIn.idleUntil("the end of the refresh", () -> !empty.isRefreshing());
    }
}
