/*
 * Robolectric tests of getting documents. They cover mailing a document, the login that a download
 * asks for first, DownloadEngine's routing by article id, WeChat payment through WXAPIFactory's
 * test switch and the pay result screen, and Downloader's cancel. In the server's data, article
 * 201 is free, 202 is priced at 19.9 and 101 has no document. Most steps start activities only
 * after the server answers on the main looper, so the tests poll with nextFrom.
 */
package com.dralerex.app.download;

import static com.dralerex.app.StandIn.type;
import static com.dralerex.app.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dralerex.app.R;
import com.dralerex.app.StandIn;
import com.dralerex.app.download.activities.DownloadListActivity;
import com.dralerex.app.download.downloader.Downloader;
import com.dralerex.app.download.service.OSSServiceUtil;
import com.dralerex.app.ui.ArticleTest;
import com.dralerex.app.ui.DetailActicleActivity;
import com.dralerex.app.ui.DownloadMailSetting;
import com.dralerex.app.ui.LoginActivity;
import com.dralerex.app.ui.SendMailResultActivity;
import com.dralerex.app.ui.ShopingActivity;
import com.dralerex.app.utils.DownloadEngine;
import com.dralerex.app.wxapi.WXEntryActivity;
import com.dralerex.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyAndMailTest {

    /**
     * Puts WeChat back to answering unpaid and drops singletons, among them ShopingActivity's
     * static order, so no purchase leaks into the next test.
     */
    @After
    public void tearDown() {
        WXAPIFactory.answerPaidForTest(false);
        StandIn.reset();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Polls the main looper until the activity starts something, then returns that intent; the
     * one-element array carries it out of the lambda. It fails after idleUntil's 15 s.
     */
    private static Intent nextFrom(Activity activity, String what) {
        Intent[] next = new Intent[1];
        StandIn.idleUntil(what, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void mailSettingChecksAddressThenMailsFreeAndSendsPricedToPayment() {
        // Mailing needs a logged-in user, which registerNewUser provides.
        StandIn.registerNewUser("pw");
        DownloadMailSetting mail = Robolectric.buildActivity(DownloadMailSetting.class,
                new Intent().putExtra("articleId", "201")).setup().get();
        // Address checks run in order: empty first, then format, so the typed text is changed
        // between clicks.
        mail.findViewById(R.id.btnNextStep).performClick();
        assertEquals("邮箱地址不能为空", ShadowToast.getTextOfLatestToast());
        type(mail, R.id.mailEditText, "me.example.com");
        mail.findViewById(R.id.btnNextStep).performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        type(mail, R.id.mailEditText, "me@example.com");
        mail.findViewById(R.id.btnNextStep).performClick();
        SendMailResultActivity result = StandIn.open(nextFrom(mail, "the mail result"));
        List<String> texts = StandIn.texts(result.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("住宅设计管理标准文档") && texts.contains("me@example.com")
                && texts.contains("文档已发送到me@example.com"));
        // The server records each mail as the article id and address joined by a space.
        assertTrue(StandIn.mails().contains("201 me@example.com"));
        result.findViewById(R.id.goDownloadList).performClick();
        assertEquals(DownloadListActivity.class.getName(), className(shadowOf(result).getNextStartedActivity()));

        // The priced article goes to payment instead of being mailed.
        DownloadMailSetting priced = Robolectric.buildActivity(DownloadMailSetting.class,
                new Intent().putExtra("articleId", "202")).setup().get();
        type(priced, R.id.mailEditText, "me@example.com");
        priced.findViewById(R.id.btnNextStep).performClick();
        assertEquals(ShopingActivity.class.getName(), className(nextFrom(priced, "the payment")));
    }

    @Test
    public void articleDownloadAsksForLoginFirstThenContinues() {
        StandIn.start();
        DetailActicleActivity detail = ArticleTest.openArticle("201");
        detail.findViewById(R.id.btnDownload).performClick();
        // The login request is also recorded as a plain start, so it is taken from both lists
        // here. Otherwise nextFrom would later return the login intent instead of what the result
        // starts.
        Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), className(login));
        assertEquals(login, shadowOf(detail).getNextStartedActivity());
        StandIn.login();
        // Handing back RESULT_OK for the login request makes the article screen go on to the
        // download list.
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(DownloadListActivity.class.getName(), className(nextFrom(detail, "the download list")));
    }

    @Test
    public void engineOpensNextPaymentOrShowsTheMessage() {
        StandIn.registerNewUser("pw");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DownloadEngine(host).checkId("201", null, false, DownloadListActivity.class);
        assertEquals(DownloadListActivity.class.getName(), className(nextFrom(host, "the list")));
        new DownloadEngine(host).checkId("202", null, false, DownloadListActivity.class);
        assertEquals(ShopingActivity.class.getName(), className(nextFrom(host, "the payment")));
        new DownloadEngine(host).checkId("101", null, false, DownloadListActivity.class);
        waitForToast("该文章没有可下载的文档");
        // For an article without a document, only the toast appears and no activity starts.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /**
     * Gives a logged-in user on the payment screen for the priced article 202.
     */
    private static ShopingActivity shop() {
        StandIn.registerNewUser("pw");
        DetailActicleActivity detail = ArticleTest.openArticle("202");
        detail.findViewById(R.id.btnDownload).performClick();
        return StandIn.open(nextFrom(detail, "the payment"));
    }

    @Test
    public void buyingShowsOrderAndFailsWhileWeChatAnswersUnpaid() throws Exception {
        ShopingActivity shop = shop();
        List<String> texts = StandIn.texts(shop.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("成本管理标准文档") && texts.contains("¥19.9"));
        shop.findViewById(R.id.goShoping).performClick();
        // Paying without a chosen method is refused before anything else happens.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        shop.findViewById(R.id.wxCheckBoxCon).performClick();
        // The private ip is cleared by reflection to reach the address error. The progress dialog
        // must not stay showing, and the address is restored before the real attempt.
        java.lang.reflect.Field ip = ShopingActivity.class.getDeclaredField("ip");
        ip.setAccessible(true);
        Object address = ip.get(shop);
        ip.set(shop, null);
        shop.findViewById(R.id.goShoping).performClick();
        assertEquals("网络地址错误，暂时无法下载。", ShadowToast.getTextOfLatestToast());
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ip.set(shop, address);
        shop.findViewById(R.id.goShoping).performClick();
        // With WeChat answering unpaid, the pay screen opened from its answer ends on the failure
        // text.
        WXPayEntryActivity pay = StandIn.open(nextFrom(shop, "WeChat's answer"));
        StandIn.idleUntil("the result", () -> StandIn.texts(pay.getWindow().getDecorView()).contains("支付失败"));
    }

    @Test
    public void paidTradeSucceedsAndResultOpensListAndArticle() {
        ShopingActivity shop = shop();
        // WeChat now answers paid. The trade is also marked paid on the server before the pay
        // screen opens, because the success text depends on it.
        WXAPIFactory.answerPaidForTest(true);
        shop.findViewById(R.id.wxCheckBoxCon).performClick();
        shop.findViewById(R.id.goShoping).performClick();
        Intent answer = nextFrom(shop, "WeChat's answer");
        StandIn.markPaid(ShopingActivity.order.getTradeNo());
        WXPayEntryActivity pay = StandIn.open(answer);
        StandIn.idleUntil("the result", () -> StandIn.texts(pay.getWindow().getDecorView()).contains("恭喜您,支付成功！"));
        assertTrue(StandIn.texts(pay.getWindow().getDecorView()).contains("¥19.9"));
        pay.findViewById(R.id.goDownloadList).performClick();
        assertEquals(DownloadListActivity.class.getName(), className(shadowOf(pay).getNextStartedActivity()));
        pay.findViewById(R.id.goArticleDetail).performClick();
        Intent article = shadowOf(pay).getNextStartedActivity();
        assertEquals(DetailActicleActivity.class.getName(), className(article));
        assertEquals("202", article.getStringExtra("id"));

        // Once bought, 202 routes straight to the download list instead of payment.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DownloadEngine(host).checkId("202", null, false, DownloadListActivity.class);
        assertEquals(DownloadListActivity.class.getName(), className(nextFrom(host, "the bought document")));
    }

    @Test
    public void payScreenIgnoresAnswersThatAreNotPayAnswers() {
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // This is a BaseResp rather than a pay answer, so no result fragment may be added.
        pay.onResp(new com.tencent.mm.sdk.modelbase.BaseResp(1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(pay.getSupportFragmentManager().findFragmentById(R.id.wxFragmentContainer));
    }

    @Test
    public void cancelledDownloaderStaysSilent() throws Exception {
        StandIn.start();
        OSSServiceUtil.init(RuntimeEnvironment.getApplication());
        List<Integer> messages = new ArrayList<>();
        // Records only the what codes; messages are handled when the main looper idles.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "docs/a.pdf");
        Downloader downloader = new Downloader("docs/design-standard.pdf", target.getPath(), RuntimeEnvironment.getApplication(), handler);
        downloader.ossDownload("docs/design-standard.pdf", target.getPath());
        // Cancelled right after starting. The sleep and idle give any message 1.5 s to arrive, and
        // none may come.
        downloader.cancel();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages.toString(), messages.isEmpty());

        // A second, uncancelled downloader to the same path has to report DOWNLOAD_SUCCESS and
        // leave the file on disk.
        Downloader running = new Downloader("docs/design-standard.pdf", target.getPath(), RuntimeEnvironment.getApplication(), handler);
        running.ossDownload("docs/design-standard.pdf", target.getPath());
        StandIn.idleUntil("the download", () -> messages.contains(Downloader.DOWNLOAD_SUCCESS));
        assertTrue(target.isFile());
    }

    @Test
    public void weChatCallbackScreenOpensWithItsLayout() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        android.view.ViewGroup content = (android.view.ViewGroup) entry.findViewById(android.R.id.content);
        // The content frame holds exactly one child, the inflated layout.
        assertEquals(1, content.getChildCount());
    }
}
