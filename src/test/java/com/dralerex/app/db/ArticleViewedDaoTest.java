/*
 * Checks that ArticleViewedDao stores a viewed id only once in article_his, and that
 * viewedArticles adds to the given set just the candidate ids already stored, skipping null.
 */
package com.dralerex.app.db;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import com.dralerex.app.db.dao.ArticleViewedDao;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArticleViewedDaoTest {

    @Test
    public void idIsStoredOnceAndOnlyStoredIdsComeBackAsViewed() {
        ArticleViewedDao dao = new ArticleViewedDao(RuntimeEnvironment.getApplication());
        dao.addArticleViewedHis("5");
        dao.addArticleViewedHis("5");
        dao.addArticleViewedHis("7");
        // Counts rows straight from the table through a new DBHelper, so the check does not depend
        // on the DAO's own reads.
        assertEquals(2, DatabaseUtils.queryNumEntries(
                new DBHelper(RuntimeEnvironment.getApplication(), 1).getReadableDatabase(), "article_his"));

        Set<String> viewed = new HashSet<>();
        dao.viewedArticles(viewed, Arrays.asList("5", null, "6", "7"));
        assertEquals(new HashSet<>(Arrays.asList("5", "7")), viewed);
    }
}
