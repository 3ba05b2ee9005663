/*
 * Drives the download list screen through Robolectric. Each test first has a new user take the
 * free document from article 201 and waits for the list to load it. It then puts the single row
 * into one state: listed, fetched over Wi-Fi and opened, confirmed on mobile data and failed, in
 * progress, or deleted. The helpers share one fixed local file path, which setUp and tearDown both
 * delete so a copy left by one test cannot turn another test's row into the open state.
 * Robolectric only records started services, so runService builds and starts the DownloadService
 * the list asked for.
 */
package com.dralerex.app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralerex.app.R;
import com.dralerex.app.StandIn;
import com.dralerex.app.download.activities.DownloadListActivity;
import com.dralerex.app.download.adapter.DownloadAdapter;
import com.dralerex.app.download.service.DownloadService;
import com.dralerex.app.model.DownloadItem;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    /**
     * Where a finished download is expected to land; tests check this file's existence and size,
     * not just the adapter's state.
     */
    static final File FREE_DOC = new File("/mnt/sdcard/xue_docs/design-standard.pdf");

    @Before
    public void setUp() {
        // Each row starts without a local copy unless a test writes one itself, as
        // deleteModeRemovesTheLocalFile does before loading the list.
        FREE_DOC.delete();
    }

    @After
    public void tearDown() {
        FREE_DOC.delete();
        // Some tests set StandIn down to make fetches fail, so it is set back up and reset here,
        // keeping that state out of the next test.
        StandIn.setDown(false);
        StandIn.reset();
    }

    /**
     * A negative type clears the active network, so the app sees no connection at all; any other
     * value becomes a connected NetworkInfo of that ConnectivityManager type, such as TYPE_WIFI or
     * TYPE_MOBILE.
     */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A new user who took the free document; its download list once loaded. */
    static DownloadListActivity listWithFreeDocument() {
        StandIn.registerNewUser("pw");
        com.dralerex.app.ui.DetailActicleActivity detail = com.dralerex.app.ui.ArticleTest.openArticle("201");
        // The download tap on the detail screen is what adds the document to the user's list;
        // waiting for it to start DownloadListActivity shows that step is done.
        detail.findViewById(R.id.btnDownload).performClick();
        StandIn.idleUntil("the download list", () -> {
            Intent next = shadowOf(detail).getNextStartedActivity();
            return next != null && DownloadListActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Robolectric only records the start made by the detail screen, so a separate list is
        // built here, and the helper waits until its adapter holds exactly one document.
        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        StandIn.idleUntil("the documents", () -> adapter(list).getCount() == 1);
        return list;
    }

    static DownloadAdapter adapter(DownloadListActivity list) {
        return (DownloadAdapter) ((ListView) list.findViewById(R.id.mDownloadList)).getAdapter();
    }

    static View row(DownloadListActivity list) {
        ListView view = (ListView) list.findViewById(R.id.mDownloadList);
        // Rows exist only after layout, so the helper waits for a first child; with one document,
        // child 0 is its row.
        StandIn.idleUntil("the row", () -> view.getChildCount() > 0);
        return view.getChildAt(0);
    }

    static int icon(View row) {
        // Gives the drawable resource id on the row's action image, which the tests use as the row
        // state: dl_download before fetching, dl_open once the file is local.
        return shadowOf(((ImageView) row.findViewById(R.id.dlLocal)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the service the list started, as Android would. */
    static DownloadService runService(DownloadListActivity list) {
        Intent start = shadowOf(list).getNextStartedService();
        // Fails unless the list's next started service is DownloadService; creating it and then
        // calling onStartCommand with startId 1 follows the order Android uses for startService.
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        return service;
    }

    @Test
    public void listShowsTheUsersDocumentsAndSaysWhenOffline() {
        DownloadListActivity list = listWithFreeDocument();
        DownloadItem item = adapter(list).getItem(0);
        assertEquals("docs/design-standard.pdf", item.fileUrl);
        View row = row(list);
        assertEquals("住宅设计管理标准文档", ((TextView) row.findViewById(R.id.dlTitle)).getText().toString());
        // The size column is the raw fileSize followed by "B", so a size of 2048 shows as "2048B".
        assertEquals(item.fileSize + "B", ((TextView) row.findViewById(R.id.fileSize)).getText().toString());

        network(-1);
        // With no active network, a newly set-up list toasts the no-network message during
        // creation; the first list is not involved.
        Robolectric.buildActivity(DownloadListActivity.class).setup();
        assertEquals("没有可用网络，请检查网络设置。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadOnWifiFetchesTheObjectAndThenOpensIt() {
        DownloadListActivity list = listWithFreeDocument();
        // The network is set after the list loads; on Wi-Fi the tap goes straight to the service,
        // with no dialog as on mobile data.
        network(ConnectivityManager.TYPE_WIFI);
        View row = row(list);
        assertEquals(R.drawable.dl_download, icon(row));
        row.findViewById(R.id.dlLocal).performClick();
        DownloadService service = runService(list);
        // The tap already queued this URL, so a second startDownload for it only answers with a
        // toast.
        service.startDownload("docs/design-standard.pdf");
        assertEquals("文档已在下载列表中", ShadowToast.getTextOfLatestToast());
        StandIn.idleUntil("the download", () -> icon(row(list)) == R.drawable.dl_open);
        assertTrue(FREE_DOC.length() > 0);

        // Once the file is local, the same button sends ACTION_VIEW for the local path instead of
        // fetching again.
        row(list).findViewById(R.id.dlLocal).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(FREE_DOC.getPath(), open.getData().getPath());
    }

    @Test
    public void onMobileDataADialogAsksFirstAndAFailedDownloadResetsTheRow() {
        DownloadListActivity list = listWithFreeDocument();
        network(ConnectivityManager.TYPE_MOBILE);
        row(list).findViewById(R.id.dlLocal).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // On mobile data the tap only shows a dialog; no service starts until the positive button
        // is pressed.
        assertEquals(null, shadowOf(list).getNextStartedService());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted, so the service start is recorded before
        // runService reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // StandIn is set down before the service runs so the fetch fails; state 3 is what the item
        // reaches then, and the row goes back to dl_download with no non-empty file.
        StandIn.setDown(true);
        runService(list);
        StandIn.idleUntil("the failure", () -> adapter(list).getItem(0).fileState.getState() == 3);
        assertEquals(R.drawable.dl_download, icon(row(list)));
        assertFalse(FREE_DOC.exists() && FREE_DOC.length() > 0);
    }

    @Test
    public void whileDownloadingATapAsksToWait() {
        DownloadListActivity list = listWithFreeDocument();
        // A hand-sent "updateUI" broadcast with action 1 drives the row into the downloading state
        // without a running service.
        list.sendBroadcast(new Intent("updateUI").putExtra("action", 1).putExtra("fileUrl", "docs/design-standard.pdf")
                .putExtra("completeSize", 10).putExtra("totalSize", 40));
        StandIn.idleUntil("the progress", () -> adapter(list).getItem(0).fileState.getState() == 1);
        View row = row(list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.mProgressBar).getVisibility());
        // The bar shows completeSize as given: 10 of 40 shows 10, not 25.
        assertEquals(10, ((android.widget.ProgressBar) row.findViewById(R.id.mProgressBar)).getProgress());
        row.findViewById(R.id.dlLocal).performClick();
        assertEquals("正在下载中，请稍候...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteModeRemovesTheLocalFile() throws Exception {
        FREE_DOC.getParentFile().mkdirs();
        // Three bytes written before the list loads make the row come up in state 0, the
        // local-copy state.
        java.nio.file.Files.write(FREE_DOC.toPath(), new byte[]{1, 2, 3});
        DownloadListActivity list = listWithFreeDocument();
        assertEquals(0, adapter(list).getItem(0).fileState.getState());
        // btnSearch toggles delete mode; the action bar text is the proof, switching to "完成" here
        // and back to "删除" on the second tap.
        list.findViewById(R.id.btnSearch).performClick();
        assertEquals("完成", ((TextView) list.findViewById(R.id.actionBarText)).getText().toString());
        // Rows are drawn again only after the looper runs, and only then is each row's delete
        // button visible.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View delete = row(list).findViewById(R.id.fileDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirm dialog's positive button and an idle, the file is gone, the item is
        // back to state -1 and checkExits no longer finds the URL.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(FREE_DOC.exists());
        assertEquals(-1, adapter(list).getItem(0).fileState.getState());
        assertFalse(adapter(list).checkExits("docs/design-standard.pdf"));

        list.findViewById(R.id.btnSearch).performClick();
        assertEquals("删除", ((TextView) list.findViewById(R.id.actionBarText)).getText().toString());
    }
}
