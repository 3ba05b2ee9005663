package com.dralerex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import com.dralerex.app.R;
import com.dralerex.app.StandIn;
import com.dralerex.app.db.dao.ArticleViewedDao;
import com.dralerex.app.ui.list.SearchResultActivity;
import com.dralerex.app.utils.ActivityJumpTool;
import com.dralerex.app.utils.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @After
    public void tearDown() {
        StandIn.reset();
    }

    /**
     * Public and static so other test classes can open an article the same way.
     */
    public static DetailActicleActivity openArticle(String id) {
        Application app = RuntimeEnvironment.getApplication();
        // startActivity returns true only for a link it handled; starting an activity from the
        // application context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue(ActivityJumpTool.startActivity(app, "xue://article?id=" + id, new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        DetailActicleActivity detail = StandIn.open(shadowOf(app).getNextStartedActivity());
        // An article may have no document, so either sign ends the wait: the download button
        // leaving GONE, or the like image getting a drawable.
        StandIn.idleUntil("the article's info", () -> detail.findViewById(R.id.btnDownload).getVisibility()
                != View.GONE || ((ImageView) detail.findViewById(R.id.addUpImg)).getDrawable() != null);
        return detail;
    }

    static int icon(DetailActicleActivity detail, int id) {
        // These images hold BitmapDrawables, so the resource id is read from the bitmap's shadow.
        return shadowOf(((BitmapDrawable) ((ImageView) detail.findViewById(id)).getDrawable()).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void detailLoadsPageMarksViewedAndShowsStateOfArticle() {
        StandIn.start();
        DetailActicleActivity detail = openArticle("104");
        // The page URL is Constants.URL's host plus the detail path, with the id at the end.
        assertEquals(Constants.URL.getHost() + "/xue/web/article/detail?&id=104",
                shadowOf(detail.mWebView).getLastLoadedUrl());
        Set<String> viewed = new HashSet<>();
        // Opening the article is enough to record it as viewed.
        new ArticleViewedDao(detail).viewedArticles(viewed, Arrays.asList("104"));
        assertEquals(1, viewed.size());
        assertEquals(R.drawable.detail_zan_off, icon(detail, R.id.addUpImg));
        assertEquals(R.drawable.detail_get_off, icon(detail, R.id.favoriteImg));
        // Article 104 has no document, so the download button stays GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.btnDownload).getVisibility());

        // Reporting that the WebView has started loading article 201's page makes the screen fetch
        // that article's info; it has a document, so the button appears.
        shadowOf(detail.mWebView).getWebViewClient().onPageStarted(detail.mWebView,
                Constants.URL.getHost() + "/xue/web/article/detail?&id=201", null);
        StandIn.idleUntil("the linked document's info", () -> detail.findViewById(R.id.btnDownload).getVisibility() == View.VISIBLE);
    }

    @Test
    public void loggedOutLikeOpensLogin() {
        StandIn.start();
        DetailActicleActivity detail = openArticle("104");
        detail.findViewById(R.id.btnAddUp).performClick();
        StandIn.idleUntil("the login screen", () -> {
            // The login screen is started from the application's context, so the wait reads the
            // application's started activities; the like icon stays off.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(R.drawable.detail_zan_off, icon(detail, R.id.addUpImg));
    }

    @Test
    public void likeAndFavoriteToggleOnServerAndSwitchIcons() {
        StandIn.registerNewUser("pw");
        DetailActicleActivity detail = openArticle("105");
        detail.findViewById(R.id.btnAddUp).performClick();
        StandIn.waitForToast("已赞!");
        assertEquals(R.drawable.detail_zan_on, icon(detail, R.id.addUpImg));
        detail.findViewById(R.id.btnFavorite).performClick();
        StandIn.waitForToast("收藏成功!");
        assertEquals(R.drawable.detail_get_on, icon(detail, R.id.favoriteImg));
        // A second tap on like undoes it; no toast text is checked for that, so the test waits for
        // the icon to switch back.
        detail.findViewById(R.id.btnAddUp).performClick();
        StandIn.idleUntil("the unlike", () -> icon(detail, R.id.addUpImg) == R.drawable.detail_zan_off);

        // Reopening reads both states again: the like is off again, and the favorite stays on.
        DetailActicleActivity again = openArticle("105");
        assertEquals(R.drawable.detail_zan_off, icon(again, R.id.addUpImg));
        assertEquals(R.drawable.detail_get_on, icon(again, R.id.favoriteImg));
    }

    @Test
    public void shareOpensShareSheetWithArticleUrl() {
        StandIn.start();
        DetailActicleActivity detail = openArticle("104");
        detail.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the share intent, whose text ends with the article's detail URL.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/xue/web/article/detail?&id=104"));

        // Article 108 has no pictures, and sharing it still opens a chooser.
        DetailActicleActivity noPictures = openArticle("108");
        noPictures.findViewById(R.id.btnShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(noPictures).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutIdNothingIsAsked() {
        // Without an id extra, no URL is loaded and a like tap shows no toast.
        DetailActicleActivity detail = Robolectric.buildActivity(DetailActicleActivity.class).setup().get();
        assertNull(shadowOf(detail.mWebView).getLastLoadedUrl());
        detail.findViewById(R.id.btnAddUp).performClick();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void favoritesAndReadingHistoryListTheUsersArticles() {
        StandIn.registerNewUser("pw");
        openArticle("106").findViewById(R.id.btnFavorite).performClick();
        StandIn.waitForToast("收藏成功!");
        openArticle("107");

        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        StandIn.idleUntil("the favorites", () -> StandIn.texts(favorites.getWindow().getDecorView()).contains("城市更新案例"));
        ReadHistoryActivity history = Robolectric.buildActivity(ReadHistoryActivity.class).setup().get();
        StandIn.idleUntil("the history", () -> StandIn.texts(history.getWindow().getDecorView()).contains("设计标准化实践"));
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) history.findViewById(R.id.articleList))
                .getRefreshableView();
        // The history list puts the last article read, 107, first.
        assertEquals("设计标准化实践", HomeTest.rows(list).getItem(0).articleItem.title);
        int first = list.getHeaderViewsCount();
        // The adapter position is offset by the header count, and the child index by the first
        // visible position; clicking there opens article 107.
        list.performItemClick(list.getChildAt(first - list.getFirstVisiblePosition()), first, 0);
        assertEquals("107", shadowOf(history).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void webScreenShowsTitleLoadsWithCookieAndInterceptsAppLinks() {
        // The title extra is shown, the URL is loaded with a "from=xue" Cookie header, and
        // pull-to-refresh is DISABLED for this URL; the "pull=1" URL further down leaves it
        // enabled.
        Intent intent = new Intent().putExtra("title", "关于我们").putExtra("url", "http://web.app-site.example/article/about");
        DefaultWebViewActivity web = Robolectric.buildActivity(DefaultWebViewActivity.class, intent).setup().get();
        assertTrue(StandIn.texts(web.getWindow().getDecorView()).contains("关于我们"));
        WebView view = web.mWebView;
        assertEquals("http://web.app-site.example/article/about", shadowOf(view).getLastLoadedUrl());
        assertEquals("from=xue", shadowOf(view).getLastAdditionalHttpHeaders().get("Cookie"));
        PullToRefreshWebView pull = (PullToRefreshWebView) web.findViewById(R.id.webView);
        assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());

        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, "http://web.app-site.example/article/help"));
        assertTrue(client.shouldOverrideUrlLoading(view, "xue://article?id=101"));
        assertEquals("101", shadowOf(web).getNextStartedActivity().getStringExtra("id"));
        // Robolectric's WebView keeps no history: the pages shown go in as a device's WebView enters them.
        String about = "http://web.app-site.example/article/about";
        String error = "file:///android_asset/network_error.html";
        shadowOf(view).pushEntryToHistory(about);
        shadowOf(view).pushEntryToHistory("http://web.app-site.example/article/help");
        // A load error loads the bundled network_error.html page.
        client.onReceivedError(view, -2, "offline", "http://web.app-site.example/article/help");
        assertEquals(error, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory(error);
        // With about, help and then the error page in history, back skips the failed page and
        // returns to about.
        web.onBackPressed();
        assertEquals(about, view.getUrl());
        // Once the first page itself fails, back finishes the activity, since there is no earlier
        // page.
        client.onReceivedError(view, -2, "offline", about);
        shadowOf(view).pushEntryToHistory(error);
        web.onBackPressed();
        assertTrue(web.isFinishing());

        DefaultWebViewActivity pulled = Robolectric.buildActivity(DefaultWebViewActivity.class,
                new Intent().putExtra("url", "http://web.app-site.example/list?pull=1")).setup().get();
        assertFalse(((PullToRefreshWebView) pulled.findViewById(R.id.webView)).getMode() == PullToRefreshBase.Mode.DISABLED);
    }

    @Test
    public void jumpToolOpensScreensWithQueryExtrasOnTheCallersIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent mine = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The percent-encoded url value arrives decoded as an extra, title goes in as-is, and the
        // caller's NEW_TASK flag carries over to the started intent.
        assertTrue(ActivityJumpTool.startActivity(app, "xue://web?url=http%3A%2F%2Fweb.example%2Fa&title=A", mine));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(DefaultWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://web.example/a", web.getStringExtra("url"));
        assertEquals("A", web.getStringExtra("title"));
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A copy of the caller's intent, so the first call's changes to it don't carry into this
        // one; columnId becomes a string extra on SearchResultActivity.
        assertTrue(ActivityJumpTool.startActivity(app, "xue://search?columnId=11", new Intent(mine)));
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("11", search.getStringExtra("columnId"));

        // An unknown "xue" host and a non-"xue" scheme both return false and start nothing.
        assertFalse(ActivityJumpTool.startActivity(app, "xue://nothing?id=1", new Intent()));
        assertFalse(ActivityJumpTool.startActivity(app, "http://web.example/article", new Intent()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
