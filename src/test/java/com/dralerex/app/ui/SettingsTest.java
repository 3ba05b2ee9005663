/*
 * Checks SettingActivity's rows and login-dependent behaviour, ModifyPasswordActivity's input
 * checks and password change, and logout. The opens helper clicks a row and returns the intent it
 * started. Each test logs in or registers through StandIn first, and tearDown resets StandIn
 * afterwards.
 */
package com.dralerex.app.ui;

import static com.dralerex.app.StandIn.type;
import static com.dralerex.app.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dralerex.app.R;
import com.dralerex.app.StandIn;
import com.dralerex.app.model.UserInfo;
import com.dralerex.app.utils.LoginHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() {
        StandIn.reset();
    }

    /**
     * Returns null when the click started no activity, which the third-party login test relies on.
     */
    private static Intent opens(SettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void rowsShowVersionSaveNotificationAndOpenTheirScreens() {
        StandIn.login();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.textVersion)).getText().toString());
        CheckBox notification = (CheckBox) settings.findViewById(R.id.cbNotifiaction);
        // Notifications start out checked, and a click on the whole row toggles the box.
        assertTrue(notification.isChecked());
        settings.findViewById(R.id.umengNotification).performClick();
        assertFalse(notification.isChecked());

        assertEquals(ModifyPasswordActivity.class.getName(), opens(settings, R.id.modifyPasswd).getComponent().getClassName());
        Intent about = opens(settings, R.id.about);
        assertEquals(DefaultWebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("关于我们", about.getStringExtra("title"));
        assertEquals("http://web.app-site.example/article/help", opens(settings, R.id.help).getStringExtra("url"));
        assertEquals(WizardActivity.class.getName(), opens(settings, R.id.goWizard).getComponent().getClassName());

        // The setting is asserted after destroy with true as the default, so the test fails unless
        // a false value has been written to the SP_NAME preferences by then.
        controller.pause().stop().destroy();
        assertFalse(settings.getSharedPreferences(SettingActivity.SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(SettingActivity.UMENG_NOTIFICATION, true));
    }

    @Test
    public void modifyPasswordOnlyForMobileLogin() {
        StandIn.login();
        UserInfo user = LoginHelper.getsInstance().getUserInfo();
        // Re-saves the same user and cookie with login type "qq", so the account counts as a
        // third-party login.
        LoginHelper.getsInstance().setLoginInfo(user, LoginHelper.getsInstance().getuCookie(), "qq");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // No screen starts, and a toast says third-party logins cannot change the password.
        assertEquals(null, opens(settings, R.id.modifyPasswd));
        assertEquals("第三方登录，不支持修改密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modifyPasswordChecksThenChangesOnServer() {
        StandIn.registerNewUser("pw0");
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        // The local checks run in this order: old password empty, new password empty, then the two
        // new entries differing. Each click stops at the first check that fails and shows its
        // toast.
        modify.findViewById(R.id.btnSearch).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.password, "wrong");
        modify.findViewById(R.id.btnSearch).performClick();
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.newpassword, "pw1");
        type(modify, R.id.passwordTwice, "pw2");
        modify.findViewById(R.id.btnSearch).performClick();
        assertEquals("两次输入密码不一样", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.passwordTwice, "pw1");
        modify.findViewById(R.id.btnSearch).performClick();
        // "wrong" passes the local checks and is rejected afterwards, so its toast arrives
        // asynchronously and must be waited for.
        waitForToast("原密码错误");
        type(modify, R.id.password, "pw0");
        modify.findViewById(R.id.btnSearch).performClick();
        // With the correct old password the change succeeds and the screen finishes.
        waitForToast("密码修改成功");
        assertTrue(modify.isFinishing());
    }

    @Test
    public void logoutClearsLoginUpdatesMenuAndDimsTheButton() {
        MainActivity main = StandIn.launch();
        StandIn.login();
        TextView name = (TextView) main.mMenu.findViewById(R.id.userName);
        assertEquals("小王", name.getText().toString());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btnLoginOut).performClick();
        assertFalse(LoginHelper.getsInstance().isLogin());
        // The header of the already-open MainActivity menu returns to the login prompt without
        // being rebuilt.
        assertEquals("请登录", name.getText().toString());
        assertTrue(settings.isFinishing());

        SettingActivity loggedOut = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A settings screen opened while logged out shows the logout button unclickable and dimmed
        // to alpha 0.44.
        assertFalse(loggedOut.findViewById(R.id.btnLoginOut).isClickable());
        assertEquals(0.44f, loggedOut.findViewById(R.id.btnLoginOut).getAlpha(), 0.001f);
    }
}
