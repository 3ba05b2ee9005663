package com.dralerex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Test helpers: the server stand-in (one per JVM, loaded outside the Robolectric sandboxes), waiting
 * on the main looper, and the app's singletons, which outlive a test's Application.
 */
public final class StandIn {
    private StandIn() {
    }

    private static Object call(String name, Class<?>[] types, Object... args) {
        try {
            // The class is loaded through the system class loader so every Robolectric sandbox
            // reaches the same class and its state. The calls go through reflection because the
            // class is not loaded in the sandbox.
            Class<?> server = Class.forName("standin.Server", true, ClassLoader.getSystemClassLoader());
            Method method = server.getMethod(name, types);
            return method.invoke(null, args);
        } catch (Exception e) {
            // Reflection failures, including a missing method, surface as unchecked exceptions
            // that fail the test.
            throw new RuntimeException(e);
        }
    }

    public static void start() {
        call("start", new Class<?>[0]);
    }

    public static String authCode(String mobile) {
        return (String) call("authCode", new Class<?>[]{String.class}, mobile);
    }

    public static void markPaid(String tradeNo) {
        call("markPaid", new Class<?>[]{String.class}, tradeNo);
    }

    public static void setDown(boolean down) {
        call("setDown", new Class<?>[]{boolean.class}, down);
    }

    @SuppressWarnings("unchecked")
    public static List<String> mails() {
        return (List<String>) call("mails", new Class<?>[0]);
    }

    /** Runs the main looper until the condition holds, at most 15 s. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        boolean met;
        // The condition is checked before each idle, so one that already holds returns at once.
        // The last check is what gets asserted, so a condition met at the deadline still passes.
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause lets work on other threads progress before the looper is idled again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting for " + what, met);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void waitForToast(String text) {
        idleUntil("the toast " + text, () -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** Drops the app's singletons so the next test's Application makes them anew. */
    public static void reset() {
        // Each pair is a class name and a static field. A renamed class or field makes reset throw
        // in teardown.
        for (String[] f : new String[][]{{"com.dralerex.app.http.VolleyUtil", "sInstance"},
                {"com.dralerex.app.utils.LoginHelper", "sInstance"},
                {"com.dralerex.app.ui.ShopingActivity", "order"}}) {
            try {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // The download service's static downloaders survive between tests too, so they are cleared
        // here.
        com.dralerex.app.download.service.DownloadService.downloaders.clear();
    }

    /** Logs the seeded user in through the login screen. */
    public static void login() {
        start();
        Activity login = Robolectric.buildActivity(com.dralerex.app.ui.LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.mobile)).setText(USER_MOBILE);
        ((TextView) login.findViewById(R.id.password)).setText(USER_PASSWORD);
        login.findViewById(R.id.login).performClick();
        idleUntil("the login", login::isFinishing);
    }

    /** Registers a new user with a new number through MobileRegister, which logs it in; returns the number. */
    public static String registerNewUser(String password) {
        start();
        // A random 8-digit tail gives a number the server has not registered before.
        String mobile = "139" + (10000000 + new java.util.Random().nextInt(89999999));
        Activity register = Robolectric.buildActivity(com.dralerex.app.ui.MobileRegister.class,
                new Intent().putExtra("phone", mobile)).setup().get();
        register.findViewById(R.id.getValideCode).performClick();
        idleUntil("the code", () -> authCode(mobile) != null);
        ((TextView) register.findViewById(R.id.password)).setText(password);
        ((TextView) register.findViewById(R.id.passwordTwice)).setText(password);
        ((TextView) register.findViewById(R.id.valideCode)).setText(authCode(mobile));
        register.findViewById(R.id.register).performClick();
        idleUntil("the registration", register::isFinishing);
        return mobile;
    }

    public static final String USER_MOBILE = "13800000000";
    public static final String USER_PASSWORD = "secret1";

    /** Starts the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name a component; an implicit intent throws here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The activity that the given one started last. */
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, intent != null);
        return open(intent);
    }

    /**
     * Starts the app from its launcher activity, taps through the wizard when it shows, waits out
     * the splash and returns the MainActivity it opens, once its tabs have loaded.
     */
    public static com.dralerex.app.ui.MainActivity launch() {
        start();
        Intent launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dralerex.app");
        Activity splash = open(launcher);
        // The wizard shows only when its pager has an adapter; otherwise the splash goes straight
        // on.
        if (((android.support.v4.view.ViewPager) splash.findViewById(R.id.viewPager)).getAdapter() != null) {
            tapThroughWizard(splash.getWindow().getDecorView());
        }
        // Moves the looper clock on 3.8 s instead of waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3800));
        final com.dralerex.app.ui.MainActivity main = next(splash);
        // getFragments can be null before any fragment has been added.
        idleUntil("the home tabs", () -> main.getSupportFragmentManager().getFragments() != null
                && !main.getSupportFragmentManager().getFragments().isEmpty());
        return main;
    }

    /** Pages through the wizard under the view and taps the button of its last page. */
    public static void tapThroughWizard(View root) {
        android.support.v4.view.ViewPager wizard = (android.support.v4.view.ViewPager) root.findViewById(R.id.viewPager);
        // Each page is made current and idled so the pager creates its view. Only created pages
        // are children of the pager.
        for (int page = 0; page < wizard.getAdapter().getCount(); page++) {
            wizard.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The earlier pages' buttons do nothing; the last one's ends the wizard and empties the pager.
        List<View> buttons = new ArrayList<>();
        // The buttons are gathered first, because the last page's click empties the pager and
        // would change the children during the loop.
        for (int i = 0; i < wizard.getChildCount(); i++) {
            buttons.add(wizard.getChildAt(i).findViewById(R.id.button));
        }
        for (View button : buttons) {
            button.performClick();
        }
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped along with everything under it; INVISIBLE and GONE both count
        // as hidden.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
