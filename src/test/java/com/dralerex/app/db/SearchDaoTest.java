/*
 * Checks the search history: empty gives null, 16 entries are kept newest first, a repeat moves to
 * the top, blank input is refused with -1, and clearHis empties it.
 */
package com.dralerex.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dralerex.app.db.dao.SearchDao;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchDaoTest {

    @Test
    public void historyKeeps16NewestFirstMovesRepeatsUpRefusesBlankAndClears() {
        SearchDao dao = new SearchDao(RuntimeEnvironment.getApplication());
        assertNull(dao.getSearchHistory());
        for (int i = 1; i <= 20; i++) {
            dao.addHis("w" + i);
        }
        // Before this, w20 down to w5 are kept; re-adding w3 puts it first and pushes w5 out, so
        // w6 ends up last.
        dao.addHis("w3");
        assertEquals(-1, dao.addHis("  "));
        List<String> history = dao.getSearchHistory();
        assertEquals(16, history.size());
        assertEquals("w3", history.get(0));
        assertEquals("w20", history.get(1));
        assertEquals("w6", history.get(15));
        dao.clearHis();
        assertNull(dao.getSearchHistory());
    }
}
