/*
 * Drives the side menu of a launched MainActivity before and after StandIn.login(), checking the
 * header name and which activity each entry starts. The opens helper clicks one entry and reads
 * the class of the activity that click started, and tearDown resets StandIn so login state does
 * not carry into the next test.
 */
package com.dralerex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dralerex.app.R;
import com.dralerex.app.StandIn;
import com.dralerex.app.download.activities.DownloadListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {

    @After
    public void tearDown() {
        StandIn.reset();
    }

    /**
     * Robolectric hands out each started intent once, so every call sees only the activity from
     * its own click. An entry that starts nothing makes getNextStartedActivity return null, and
     * the call then fails.
     */
    private static String opens(MainActivity main, int entry) {
        main.mMenu.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void entriesAskForLoginUntilLoggedInAndHeaderFollowsLogin() {
        MainActivity main = StandIn.launch();
        main.findViewById(R.id.btnBack).performClick();
        assertTrue(main.mMenu.isMenuShowing());
        TextView name = (TextView) main.mMenu.findViewById(R.id.userName);
        assertEquals("请登录", name.getText().toString());
        // Before login, the header, history, favourites and download entries all lead to
        // LoginActivity, while settings opens either way.
        for (int entry : new int[]{R.id.headLayout, R.id.btnHostory, R.id.btnFavorit, R.id.btnDownload}) {
            assertEquals(LoginActivity.class.getName(), opens(main, entry));
        }
        assertEquals(SettingActivity.class.getName(), opens(main, R.id.btnSetting));

        // The same TextView is checked again, so the header must refresh on login without the menu
        // being reopened.
        StandIn.login();
        assertEquals("小王", name.getText().toString());
        assertEquals(PersonalActivity.class.getName(), opens(main, R.id.headLayout));
        assertEquals(ReadHistoryActivity.class.getName(), opens(main, R.id.btnHostory));
        assertEquals(FavoriteActivity.class.getName(), opens(main, R.id.btnFavorit));
        assertEquals(DownloadListActivity.class.getName(), opens(main, R.id.btnDownload));

        // The home entry closes the menu instead of starting an activity.
        main.mMenu.findViewById(R.id.btnHome).performClick();
        assertFalse(main.mMenu.isMenuShowing());
    }
}
