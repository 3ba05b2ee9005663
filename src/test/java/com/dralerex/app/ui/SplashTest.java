/*
 * Robolectric tests of the splash and wizard screens. On a first run the splash activity pages
 * through three wizard pages, clears the "isFirst" flag in the "wsetting" preferences, then shows
 * the launch picture and, after 3.7 to 3.8 seconds of main-looper time, finishes and starts
 * MainActivity. On later runs the wizard stays hidden, and the bundled default picture shows
 * unless a cached file under the disk-cache name "advimgnaruto" holds more than 5000 bytes. The
 * tests that call StandIn.start() rely on it to serve the picture that gets cached.
 */
package com.dralerex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dralerex.app.R;
import com.dralerex.app.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @After
    public void tearDown() {
        // Runs after every test, including the ones that never call StandIn.start().
        StandIn.reset();
    }

    @Test
    public void firstRunShowsWizardThenLaunchPictureThenHome() {
        StandIn.start();
        WizardAndAdvertisementActivity splash = Robolectric.buildActivity(WizardAndAdvertisementActivity.class).setup().get();
        // Nothing has stored "isFirst" yet, so this is a first run and the pager must hold all
        // three wizard pages.
        assertEquals(3, ((ViewPager) splash.findViewById(R.id.viewPager)).getAdapter().getCount());
        StandIn.tapThroughWizard(splash.getWindow().getDecorView());
        // The read defaults to true, so a key that was never written fails this assertion just as
        // a stored true would.
        assertFalse(splash.getSharedPreferences("wsetting", Context.MODE_PRIVATE).getBoolean("isFirst", true));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.advertisementImg).getVisibility());

        // The two idle steps bracket the hand-off. At 3700 ms the activity must still be open, and
        // by 3800 ms it must have finished, so the delay lies in (3700, 3800] ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3700));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * On a phone's screen: the picture is cached at screen size, and a smaller one stays under 5000
     * bytes (as may a late answer to an earlier test's splash).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void laterRunShowsLaunchPictureAtOnceAndCachesTheServersPictureForTheNext() {
        StandIn.start();
        // commit() writes the flag before the activity is built, so its setup already sees a later
        // run.
        RuntimeEnvironment.getApplication().getSharedPreferences("wsetting", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", false).commit();
        WizardAndAdvertisementActivity splash = Robolectric.buildActivity(WizardAndAdvertisementActivity.class).setup().get();
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.wizardFragment).getVisibility());
        ImageView picture = (ImageView) splash.findViewById(R.id.advertisementImg);
        // No picture is cached yet, so the bundled default must show.
        assertEquals(R.drawable.default_launch, shadowOf(picture.getDrawable()).getCreatedFromResId());

        File cache = splash.getDiskCacheDir(splash, "advimgnaruto");
        // The activity shows a cached file only once it is larger than 5000 bytes (see the next
        // test), so the wait ends at that same size.
        StandIn.idleUntil("the cached launch picture", () -> cache.length() > 5000);
        // A second splash built in the same test must now read the cached file instead of the
        // default.
        WizardAndAdvertisementActivity next = Robolectric.buildActivity(WizardAndAdvertisementActivity.class).setup().get();
        assertNotEquals(R.drawable.default_launch,
                shadowOf(((ImageView) next.findViewById(R.id.advertisementImg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cachedPictureShowsOnlyWhenLargerThan5000Bytes() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("wsetting", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", false).commit();
        // Built without setup(), so none of its lifecycle runs; it only serves to compute the
        // cache file's path.
        WizardAndAdvertisementActivity probe = Robolectric.buildActivity(WizardAndAdvertisementActivity.class).get();
        File cache = probe.getDiskCacheDir(RuntimeEnvironment.getApplication(), "advimgnaruto");
        // Nothing earlier in this test has made the cache folder.
        cache.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cache)) {
            // Exactly 5000 bytes sits on the boundary and must still give the default picture.
            out.write(new byte[5000]);
        }
        WizardAndAdvertisementActivity small = Robolectric.buildActivity(WizardAndAdvertisementActivity.class).setup().get();
        assertEquals(R.drawable.default_launch,
                shadowOf(((ImageView) small.findViewById(R.id.advertisementImg)).getDrawable()).getCreatedFromResId());
        try (FileOutputStream out = new FileOutputStream(cache)) {
            // One byte more, 5001, is enough for the file to be used instead of the default.
            out.write(new byte[5001]);
        }
        WizardAndAdvertisementActivity large = Robolectric.buildActivity(WizardAndAdvertisementActivity.class).setup().get();
        assertNotEquals(R.drawable.default_launch,
                shadowOf(((ImageView) large.findViewById(R.id.advertisementImg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void wizardFromSettingsClosesOnItsLastButton() {
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        StandIn.tapThroughWizard(wizard.getWindow().getDecorView());
        // Passing the last wizard page closes this activity rather than starting another.
        assertTrue(wizard.isFinishing());
    }
}
