/*
 * Covers the two search screens and the result screen, with StandIn started first. SearchList
 * shows a hint word, hot words and history. Every search from it leaves by starting
 * SearchResultActivity with a "keyword" extra, which searched reads back. SearchResultActivity
 * records keyword searches in SearchDao, highlights the keyword in its results and hands filter
 * extras to its CommonFragment, whose private fields are read by reflection. The older
 * SearchActivity instead loads a result page into its WebView.
 */
package com.dralerex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralerex.app.R;
import com.dralerex.app.StandIn;
import com.dralerex.app.db.dao.SearchDao;
import com.dralerex.app.http.PostParameter;
import com.dralerex.app.ui.fragment.CommonFragment;
import com.dralerex.app.ui.fragment.WebViewFragment;
import com.dralerex.app.ui.list.SearchList;
import com.dralerex.app.ui.list.SearchResultActivity;
import com.dralerex.app.utils.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @After
    public void tearDown() {
        // setDown is switched off before reset, in case a test ended while it was on.
        StandIn.setDown(false);
        StandIn.reset();
    }

    /**
     * Fails unless the next started activity is SearchResultActivity, then returns the keyword it
     * was given.
     */
    private static String searched(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("keyword");
    }

    @Test
    public void searchScreenShowsHintTabsAndSearchesTypedOrHintWord() {
        StandIn.start();
        SearchList search = Robolectric.buildActivity(SearchList.class).setup().get();
        EditText box = (EditText) search.findViewById(R.id.searchText);
        // The hint arrives asynchronously, and the word after its prefix is what gets searched
        // when the box is empty.
        StandIn.idleUntil("the hint", () -> "大家都在搜：成本".equals(String.valueOf(box.getHint())));
        ViewPager pager = (ViewPager) search.findViewById(R.id.tabViewPager);
        assertEquals("热门搜索", pager.getAdapter().getPageTitle(0));
        assertEquals("知识地图", pager.getAdapter().getPageTitle(1));
        WebViewFragment map = (WebViewFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        // The map tab's fragment is built with a URL made from the host of Constants.URL.
        assertEquals(Constants.URL.getHost() + "/xue/api/category/map", map.getArguments().getString("url"));

        // With the box empty, the hint word "成本" is searched. Once text is typed it takes over,
        // and the keyboard send action searches the same way as the button.
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("成本", searched(search));
        box.setText("土地");
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("土地", searched(search));
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("土地", searched(search));
    }

    @Test
    public void hotWordsAndHistorySearchWhenTappedAndHistoryClears() {
        StandIn.start();
        SearchDao dao = new SearchDao(RuntimeEnvironment.getApplication());
        // Entries are added oldest first, and the list is expected to show the newest first.
        dao.addHis("旧的");
        dao.addHis("新的");
        SearchList search = Robolectric.buildActivity(SearchList.class).setup().get();
        StandIn.idleUntil("the hot words", () -> StandIn.texts(search.findViewById(R.id.hotWords)).contains("成本管理"));
        assertEquals(Arrays.asList("新的", "旧的"), StandIn.texts(search.findViewById(R.id.historyList)));

        // Child 1 of the hot-word group is "成本管理", and child 1 of the history list is the older
        // entry, as the asserted texts show.
        child(search, R.id.hotWords, 1).performClick();
        assertEquals("成本管理", searched(search));
        child(search, R.id.historyList, 1).performClick();
        assertEquals("旧的", searched(search));

        search.findViewById(R.id.btnClearHistory).performClick();
        assertTrue(StandIn.texts(search.findViewById(R.id.historyList)).isEmpty());
        assertEquals(View.GONE, search.findViewById(R.id.btnClearHistory).getVisibility());
        // Clearing empties the list and hides the clear button. The DAO then returns null rather
        // than an empty list.
        assertNull(dao.getSearchHistory());
    }

    private static View child(android.app.Activity activity, int group, int i) {
        return ((android.view.ViewGroup) activity.findViewById(group)).getChildAt(i);
    }

    /**
     * The pull-to-refresh wrapper holds the real ListView, which carries its header views as well.
     */
    private static ListView results(SearchResultActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.articleList)).getRefreshableView();
    }

    @Test
    public void keywordResultsAreHighlightedAndRecordedAndANewSearchReplacesThem() {
        StandIn.start();
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("keyword", "成本")).setup().get();
        assertEquals("成本", ((TextView) result.findViewById(R.id.searchText)).getText().toString());
        // Opening the screen with a keyword records it in history at once, before any results
        // load.
        assertEquals(Arrays.asList("成本"), new SearchDao(result).getSearchHistory());
        StandIn.idleUntil("the results", () -> HomeTest.rows(results(result)).getCount() == 4);
        // Children are indexed from the first visible position, so header count minus that
        // position gives the first data row. For example, one header with first visible position 0
        // gives child 1.
        TextView subtitle = (TextView) results(result).getChildAt(results(result).getHeaderViewsCount()
                - results(result).getFirstVisiblePosition()).findViewById(R.id.subTitle);
        Spanned text = (Spanned) subtitle.getText();
        assertEquals("社区景观的成本与效果", text.toString());
        // The keyword occurs once in that subtitle, so exactly one colour span marks it.
        assertEquals(1, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);

        ((TextView) result.findViewById(R.id.searchText)).setText("土地");
        result.findViewById(R.id.btnSearch).performClick();
        StandIn.idleUntil("the new results", () -> HomeTest.rows(results(result)).getCount() == 1);
        // The new search replaces the four results with one and is put ahead of the earlier
        // keyword in history.
        assertEquals(Arrays.asList("土地", "成本"), new SearchDao(result).getSearchHistory());
    }

    @Test
    public void filteredResultsAreNotRecordedAndSendOnlyTheirFilters() throws Exception {
        StandIn.start();
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("columnId", "12").putExtra("childCategoryId", "").putExtra("companyId", "7")).setup().get();
        StandIn.idleUntil("the column", () -> HomeTest.rows(results(result)).getCount() == 6);
        // Without a keyword, nothing is recorded in history.
        assertNull(new SearchDao(result).getSearchHistory());
        CommonFragment fragment = (CommonFragment) result.getSupportFragmentManager().findFragmentById(R.id.framgmentContainer);
        Field field = CommonFragment.class.getDeclaredField("interactInterface");
        field.setAccessible(true);
        List<String> sent = new ArrayList<>();
        for (PostParameter p : ((CommonFragment.InteractInterface) field.get(fragment)).getPostParameters()) {
            sent.add(p.key + "=" + p.value);
        }
        // The empty child-category id is left out of the request, leaving only the two filters
        // that have values.
        assertEquals(Arrays.asList("columnId=12", "companyId=7"), sent);
    }

    @Test
    public void resultListAsksAFailedFirstPageAgainAndMayBeLeftDuringAPull() throws Exception {
        StandIn.start();
        // With setDown on, the first-page request made during setup is expected to fail, as the
        // wait label says. The private mMoreLoader field is read so the test knows when loading
        // has stopped.
        StandIn.setDown(true);
        org.robolectric.android.controller.ActivityController<SearchResultActivity> controller =
                Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("keyword", "成本")).setup();
        SearchResultActivity result = controller.get();
        Field field = CommonFragment.class.getDeclaredField("mMoreLoader");
        field.setAccessible(true);
        com.dralerex.app.common.AsyncMoreLoader<?> loader = (com.dralerex.app.common.AsyncMoreLoader<?>)
                field.get(result.getSupportFragmentManager().findFragmentById(R.id.framgmentContainer));
        StandIn.idleUntil("the failure", () -> !loader.isLoading());
        StandIn.setDown(false);
        // With setDown off again, scrolling to the bottom asks for the failed first page once
        // more.
        HomeTest.scrollToBottom(results(result));
        StandIn.idleUntil("the first page", () -> HomeTest.rows(results(result)).getCount() == 4);

        PullToRefreshListView pull = (PullToRefreshListView) result.findViewById(R.id.articleList);
        HomeTest.pullDown(pull);
        assertTrue(pull.isRefreshing());
        // The activity is torn down while the pull-to-refresh is still running. The main looper
        // then runs for 300 ms so late callbacks fire against the destroyed screen, and the test
        // passes if none throws.
        controller.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    @Test
    public void olderSearchScreenLoadsResultPageOfTypedOrHintWord() {
        StandIn.start();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = (EditText) search.findViewById(R.id.searchText);
        StandIn.idleUntil("the hint", () -> box.getHint() != null);
        search.findViewById(R.id.btnSearch).performClick();
        // The hint word is sent when the box is empty, and the keyword goes into the query
        // percent-encoded.
        assertEquals("http://web.app-service.example/searchList?keyword=%E6%88%90%E6%9C%AC",
                shadowOf(search.mWebView).getLastLoadedUrl());
        box.setText("租赁");
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("http://web.app-service.example/searchList?keyword=%E7%A7%9F%E8%B5%81",
                shadowOf(search.mWebView).getLastLoadedUrl());
    }
}
