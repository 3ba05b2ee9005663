/*
 * Launches MainActivity and checks that the first tab title shows at once, while the other home
 * tab names appear only after they are loaded.
 */
package com.dralerex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dralerex.app.R;
import com.dralerex.app.StandIn;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        StandIn.reset();
    }

    @Test
    public void launcherShowsHomeTabsFromServer() {
        MainActivity main = StandIn.launch();
        assertEquals("地产头条", ((TextView) main.findViewById(R.id.tabTitle)).getText().toString());
        // The later tab names arrive asynchronously, so the test waits for one of them before
        // collecting every text under the window. The collected list also serves as the failure
        // message.
        StandIn.idleUntil("tab names", () -> StandIn.texts(main.getWindow().getDecorView()).contains("政策解读"));
        List<String> texts = StandIn.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("行业新闻"));
    }
}
