/*
 * Drives AsyncMoreLoader against the server's search API, starting at page 1 with 15 per page.
 * Each callback appends to events so the tests can compare the exact order of pages, finishes and
 * errors. tearDown brings the server back up and resets the app singletons.
 */
package com.dralerex.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dralerex.app.StandIn;
import com.dralerex.app.http.PostParameter;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.model.ArticleItem;
import com.dralerex.app.model.ReturnData;
import com.dralerex.app.utils.Constants;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncMoreLoaderTest {
    /**
     * Written by the loader's callbacks on the main looper and read by the assertions. Each test
     * gets a new instance, so it starts empty.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        StandIn.setDown(false);
        StandIn.reset();
    }

    private class Loader extends AsyncMoreLoader<ArticleItem[]> {
        Loader() {
            // 1 and 15 are the first page and the page size, as the recorded "page 1: 15" shows.
            super(RuntimeEnvironment.getApplication(), Constants.URL.getHost() + "/xue/api/search", 1, 15);
        }

        @Override
        protected Request createRequest(Context c, String url) {
            return RequestBuilder.createRequest(c, url);
        }

        @Override
        protected PostParameter[] getParams() {
            return new PostParameter[0];
        }

        @Override
        protected int onLoad(String url, int current, int limit, ArticleItem[] items) {
            events.add("page " + current + ": " + items.length);
            // Returns how many items arrived. In these tests a count below the limit of 15, such
            // as page 2's 7, leaves the loader finished.
            return items.length;
        }

        @Override
        protected void onLoadFinish() {
            events.add("finish");
        }

        @Override
        protected void onError() {
            events.add("error");
        }

        void load() {
            // Taking the size before the call makes the wait end only when this call has recorded
            // something new and the loader is idle again.
            int before = events.size();
            loadMore(new TypeToken<ReturnData<ArticleItem[]>>() {
            });
            StandIn.idleUntil("the loader", () -> events.size() > before && !isLoading());
        }
    }

    @Test
    public void shortPageEndsLoadingAndLaterCallsOnlyFinish() {
        StandIn.start();
        Loader loader = new Loader();
        loader.load();
        assertFalse(loader.isFinish());
        loader.load();
        assertTrue(loader.isFinish());
        loader.load();
        // Page 1 fills all 15 places, page 2 brings 7 and is followed by a finish, and the third
        // call only records another finish without a request.
        assertEquals("[page 1: 15, page 2: 7, finish, finish]", events.toString());
    }

    @Test
    public void reInitStartsOverAndDropsThePageInFlight() throws Exception {
        StandIn.start();
        Loader loader = new Loader();
        loader.load();
        // Page 2's answer waits for the main looper, so it is still to come when the loader starts over.
        loader.loadMore(new TypeToken<ReturnData<ArticleItem[]>>() {
        });
        // reInit runs while page 2 is still pending; the expected events show that answer is never
        // delivered to onLoad.
        loader.reInit();
        loader.load();
        // About half a second of sleeps and looper runs gives the dropped answer time to arrive,
        // so the assertion would catch it if it were recorded.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals("[page 1: 15, page 1: 15]", events.toString());
    }

    @Test
    public void errorKeepsThePageForTheNextCall() {
        StandIn.start();
        StandIn.setDown(true);
        Loader loader = new Loader();
        loader.load();
        assertFalse(loader.isFinish());
        StandIn.setDown(false);
        loader.load();
        // With the server down, onLoadFinish comes before onError, and the page is not advanced,
        // so the next call fetches page 1.
        assertEquals("[finish, error, page 1: 15]", events.toString());
    }
}
