/*
 * Robolectric tests of app-wide behaviour: push follows the notification setting at startup, push
 * message and click handlers, the older register screen's checks, and UserInfoTool's email update.
 * Tests that need the network go through StandIn's server, and tearDown drops the singletons that
 * would otherwise carry one test's state into the next.
 */
package com.dralerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dralerex.app.http.ReturnDataCallback;
import com.dralerex.app.model.UserInfo;
import com.dralerex.app.ui.DetailActicleActivity;
import com.dralerex.app.ui.RegisterActivity;
import com.dralerex.app.ui.SettingActivity;
import com.dralerex.app.utils.UserInfoTool;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    /**
     * VolleyUtil, LoginHelper and ShopingActivity's order are static, so without this a later
     * test's Application would reuse objects built for an earlier one.
     */
    @After
    public void tearDown() {
        StandIn.reset();
    }

    /**
     * Scans every broadcast the application has sent so far and reports whether any carries
     * MainApplication.CALLBACK_RECEIVER_ACTION; the push test uses it to see which path onCreate
     * took.
     */
    private static boolean registered(Application app) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (MainApplication.CALLBACK_RECEIVER_ACTION.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pushFollowsTheNotificationSetting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertTrue(PushAgent.getInstance(app).isEnabled());
        assertTrue(registered(app));

        // commit writes synchronously, so the setting is stored before onCreate runs again and
        // reads it.
        app.getSharedPreferences(SettingActivity.SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SettingActivity.UMENG_NOTIFICATION, false).commit();
        // Clearing PushAgent's static instance makes the next getInstance build a fresh agent
        // rather than return the one enabled by the first startup.
        Field agent = PushAgent.class.getDeclaredField("sInstance");
        agent.setAccessible(true);
        agent.set(null, null);
        // Only broadcasts from the second onCreate should count, so the ones recorded at first
        // startup are dropped.
        shadowOf(app).clearBroadcastIntents();
        app.onCreate();
        assertFalse(PushAgent.getInstance(app).isEnabled());
        assertFalse(registered(app));
    }

    @Test
    public void customMessageToastsAndNotificationClickOpensItsAction() {
        Application app = RuntimeEnvironment.getApplication();
        PushAgent agent = PushAgent.getInstance(app);
        UMessage custom = new UMessage();
        custom.custom = "新文章上线";
        agent.getMessageHandler().dealWithCustomMessage(app, custom);
        // Runs any work queued on the main looper before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("新文章上线", ShadowToast.getTextOfLatestToast());

        UMessage click = new UMessage();
        // The click handler reads the JSON in the data extra; an article URI with id 105 should
        // open DetailActicleActivity with id "105". FLAG_ACTIVITY_NEW_TASK is required because the
        // start comes from the Application, not an activity.
        click.extra.put("data", "{\"action\":\"xue://article?id=105\"}");
        agent.getNotificationClickHandler().dealWithCustomAction(app, click);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActicleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("105", opened.getStringExtra("id"));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A message without the data extra must start nothing.
        agent.getNotificationClickHandler().dealWithCustomAction(app, new UMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void olderRegisterScreenChecksInOrderAndRegistersWithTheCode() {
        StandIn.start();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Makes an 11-digit number: 135 followed by 10000000 plus up to 89999998, for example
        // 13510000000 when nextInt returns 0, so reruns rarely reuse a number.
        String mobile = "135" + (10000000 + new java.util.Random().nextInt(89999999));
        // Each row fills one more field and then expects the message for the next check. With
        // nothing typed the phone check fires. A password without its repeat gives the mismatch
        // message. Both passwords set leave only the empty code.
        String[][] steps = {{"", "手机号不能为空"}, {"phone", "密码不能为空"}, {"password", "两次输入密码不一样,请重新输入！"},
                {"passwordTwice", "验证码不能为空！"}};
        for (String[] step : steps) {
            if (step[0].equals("phone")) {
                StandIn.type(register, R.id.phone, mobile);
            } else if (step[0].equals("password")) {
                StandIn.type(register, R.id.password, "pw");
            } else if (step[0].equals("passwordTwice")) {
                StandIn.type(register, R.id.passwordTwice, "pw");
            }
            register.findViewById(R.id.register).performClick();
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
        }

        register.findViewById(R.id.getValideCode).performClick();
        // Waits until the server has issued a code for this number; the code button stays disabled
        // until the register attempt that follows.
        StandIn.idleUntil("the code", () -> StandIn.authCode(mobile) != null);
        assertFalse(register.findViewById(R.id.getValideCode).isEnabled());
        StandIn.type(register, R.id.valideCode, "x");
        register.findViewById(R.id.register).performClick();
        // A wrong code gets the error toast and re-enables the code button.
        StandIn.waitForToast("验证码错误");
        assertTrue(register.findViewById(R.id.getValideCode).isEnabled());

        StandIn.type(register, R.id.valideCode, StandIn.authCode(mobile));
        register.findViewById(R.id.register).performClick();
        StandIn.waitForToast("注册成功");
        assertTrue(register.isFinishing());
    }

    @Test
    public void userInfoToolReadsAndSetsTheEmail() {
        // registerNewUser also logs the new user in, which the email calls rely on.
        String mobile = StandIn.registerNewUser("pw");
        Application app = RuntimeEnvironment.getApplication();
        UserInfoTool.setUserEmail(app, "new@example.com");
        // One-element arrays let the lambda and the anonymous callback write results that the test
        // reads afterwards.
        UserInfo[][] got = new UserInfo[1][];
        boolean[] asking = new boolean[1];
        // setUserEmail tells nobody when it is done, so the info is asked again until it shows the change.
        StandIn.idleUntil("the email", () -> {
            // The flag keeps a single getUserInfo request in flight. The callback clears it, so a
            // poll that still sees the old email sends a new request.
            if (!asking[0]) {
                asking[0] = true;
                UserInfoTool.getUserInfo(app, new ReturnDataCallback<UserInfo[]>() {
                    @Override
                    public void onSuccess(UserInfo[] data) {
                        got[0] = data;
                        asking[0] = false;
                    }
                });
            }
            return got[0] != null && "new@example.com".equals(got[0][0].email);
        });
        // Checking the number confirms the fetched info belongs to the user just registered.
        assertEquals(mobile, got[0][0].mobile);
    }
}
