/*
 * Covers login, registration by phone, password reset and the saved login through Robolectric.
 * StandIn supplies a known user and exposes the verification code sent to a number through
 * authCode, so tests can type the right or a wrong code. Screens are chained by taking the intent
 * each one starts (StandIn.next and StandIn.open), and results are fed back by hand where an
 * activity waits for one. Asserts read toasts, finishing state and LoginHelper's singleton, where
 * a successful login leaves the user info, cookie and login type.
 */
package com.dralerex.app.ui;

import static com.dralerex.app.StandIn.type;
import static com.dralerex.app.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.dralerex.app.R;
import com.dralerex.app.StandIn;
import com.dralerex.app.utils.LoginHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @After
    public void tearDown() {
        // Runs after every test, so each test starts from its own StandIn state.
        StandIn.reset();
    }

    private static LoginActivity tryLogin(String mobile, String password) {
        // A fresh LoginActivity per attempt keeps a failed attempt's screen apart from the next,
        // so each one's finishing state can be checked alone.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mobile, mobile);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void loginChecksFieldsAndPasswordAndKeepsUserCookieAndType() {
        StandIn.start();
        tryLogin("", "x");
        // The empty-field check needs no reply: its toast is read right after the click, with no
        // wait.
        assertEquals("手机号或密码不能为空!", ShadowToast.getTextOfLatestToast());

        LoginActivity wrong = tryLogin(StandIn.USER_MOBILE, "wrong");
        // A wrong password is only known once the reply arrives, so the toast is awaited, and the
        // screen must stay open.
        waitForToast("用户名或密码错误");
        assertFalse(wrong.isFinishing());

        LoginActivity right = tryLogin(StandIn.USER_MOBILE, StandIn.USER_PASSWORD);
        waitForToast("登录成功");
        // Only a successful login finishes the screen, sets RESULT_OK and fills LoginHelper with
        // the nickname, the "mobile" type and a non-empty cookie.
        assertTrue(right.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
        LoginHelper helper = LoginHelper.getsInstance();
        assertEquals("小王", helper.getUserInfo().nickName);
        assertEquals("mobile", helper.getmLoginType());
        assertTrue(helper.getuCookie().length() > 0);
    }

    @Test
    public void registerByPhoneLogsInAndClosesTheLogin() {
        StandIn.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        PhoneNumberSetting phone = StandIn.next(login);
        phone.findViewById(R.id.btnNextStep).performClick();
        // The number is checked locally first; an empty field toasts and starts nothing.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // 10000000 + nextInt(89999999) lies in 10000000..99999998, so the result is always "137"
        // plus eight digits, eleven in all, and is unlikely to match an earlier test's user.
        String mobile = "137" + (10000000 + new java.util.Random().nextInt(89999999));
        type(phone, R.id.phone, mobile);
        phone.findViewById(R.id.btnNextStep).performClick();
        // The phone screen starts registration for a result and passes the typed number as the
        // "phone" extra.
        Intent toRegister = shadowOf(phone).getNextStartedActivityForResult().intent;
        assertEquals(mobile, toRegister.getStringExtra("phone"));
        MobileRegister register = StandIn.open(toRegister);

        Button getCode = (Button) register.findViewById(R.id.getValideCode);
        getCode.performClick();
        // A single idle lets the countdown show its first tick, "59秒后重新获取", with the button
        // disabled.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("59秒后重新获取", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        StandIn.idleUntil("the code", () -> StandIn.authCode(mobile) != null);
        type(register, R.id.password, "pw1");
        type(register, R.id.passwordTwice, "pw1");
        // Types a code that must differ from the one issued: "111111" if the issued code is
        // "000000", else "000000". The failure then re-enables the button and restores its label.
        type(register, R.id.valideCode, "000000".equals(StandIn.authCode(mobile)) ? "111111" : "000000");
        register.findViewById(R.id.register).performClick();
        waitForToast("注册失败：验证码错误");
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        // The first code is kept so the wait can tell when the second request has issued a
        // different one.
        String first = StandIn.authCode(mobile);
        getCode.performClick();
        StandIn.idleUntil("a new code", () -> !first.equals(StandIn.authCode(mobile)));
        type(register, R.id.valideCode, StandIn.authCode(mobile));
        register.findViewById(R.id.register).performClick();
        waitForToast("注册成功");
        assertEquals(mobile, LoginHelper.getsInstance().getUserInfo().mobile);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // Robolectric does not return results by itself; RESULT_OK goes to the phone screen and
        // then to login, and each one finishes, closing the chain back to where registration
        // began.
        shadowOf(phone).receiveResult(toRegister, Activity.RESULT_OK, null);
        assertTrue(phone.isFinishing());
        shadowOf(login).receiveResult(new Intent(login, PhoneNumberSetting.class), Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerChecksRunInOrder() {
        // Built directly with a "phone" extra and without StandIn.start: the checks run locally,
        // one per click, in the order empty password, mismatched passwords, empty code.
        MobileRegister register = Robolectric.buildActivity(MobileRegister.class,
                new Intent().putExtra("phone", "13700000000")).setup().get();
        register.findViewById(R.id.register).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(register, R.id.password, "a");
        type(register, R.id.passwordTwice, "b");
        register.findViewById(R.id.register).performClick();
        assertEquals("两次输入密码不一样,请重新输入！", ShadowToast.getTextOfLatestToast());
        type(register, R.id.passwordTwice, "a");
        register.findViewById(R.id.register).performClick();
        assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetPasswordChangesWhichPasswordLogsIn() {
        // registerNewUser returns the new user's number, used again both to reset and to log in.
        String mobile = StandIn.registerNewUser("old-pw");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgetPwd).performClick();
        PhoneNumberSetting phone = StandIn.next(login);
        type(phone, R.id.phone, mobile);
        phone.findViewById(R.id.btnNextStep).performClick();
        // The forgot-password path reuses the phone screen, which then leads to
        // FindPasswordActivity; its title and button say reset rather than register.
        FindPasswordActivity reset = StandIn.next(phone);
        assertEquals("重置密码", ((TextView) reset.findViewById(R.id.title)).getText().toString());
        assertEquals("重置", ((TextView) reset.findViewById(R.id.register)).getText().toString());
        reset.findViewById(R.id.getValideCode).performClick();
        StandIn.idleUntil("the code", () -> StandIn.authCode(mobile) != null);
        type(reset, R.id.password, "new-pw");
        type(reset, R.id.passwordTwice, "new-pw");
        type(reset, R.id.valideCode, StandIn.authCode(mobile));
        reset.findViewById(R.id.register).performClick();
        waitForToast("密码修改成功！");

        // After the reset, only the new password logs in.
        tryLogin(mobile, "old-pw");
        waitForToast("用户名或密码错误");
        tryLogin(mobile, "new-pw");
        waitForToast("登录成功");
    }

    @Test
    public void loginSurvivesRestartAndTellsCallbacks() {
        StandIn.login();
        String cookie = LoginHelper.getsInstance().getuCookie();
        // After StandIn.reset, getsInstance with the application must still give the same
        // nickname, cookie and type, which is what this test takes as surviving a restart.
        StandIn.reset();
        LoginHelper restarted = LoginHelper.getsInstance(RuntimeEnvironment.getApplication());
        assertEquals("小王", restarted.getUserInfo().nickName);
        assertEquals(cookie, restarted.getuCookie());
        assertEquals("mobile", restarted.getmLoginType());

        // Records callback order: loginOut calls onLoginOut and clears the cookie, and
        // setLoginInfo then calls onLoginSuccess with the new user, giving "outin:B ".
        StringBuilder heard = new StringBuilder();
        restarted.addCallback(new LoginHelper.IAccountCallback() {
            @Override
            public void onLoginSuccess(com.dralerex.app.model.UserInfo userInfo) {
                heard.append("in:").append(userInfo.nickName).append(' ');
            }

            @Override
            public void onLoginOut() {
                heard.append("out");
            }
        });
        restarted.loginOut();
        assertFalse(restarted.isLogin());
        assertNull(restarted.getuCookie());
        com.dralerex.app.model.UserInfo other = new com.dralerex.app.model.UserInfo();
        other.nickName = "B";
        restarted.setLoginInfo(other, "c", "qq");
        assertEquals("outin:B ", heard.toString());
    }
}
