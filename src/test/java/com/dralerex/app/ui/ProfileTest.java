/*
 * Exercises PersonalActivity for a freshly registered user: editing the nickname and the phone
 * number through their edit screens, and setting the avatar from the camera or the gallery. Each
 * test registers a user and builds the screen, then clicks a row or the header. It then opens the
 * started intent as the next screen or feeds a result back, and waits until the change shows in
 * LoginHelper's user info. The Picked cursor gives the gallery path a content-resolver row that
 * names a missing file.
 */
package com.dralerex.app.ui;

import static com.dralerex.app.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.dralerex.app.R;
import com.dralerex.app.StandIn;
import com.dralerex.app.utils.LoginHelper;
import com.dralerex.app.widget.ScrollListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @After
    public void tearDown() {
        StandIn.reset();
    }

    /**
     * Keeps only the ScrollListItem children of the container, in display order, so other views in
     * it do not shift the row indexes used below (1 is the nickname, 2 the phone number).
     */
    private static List<ScrollListItem> rows(PersonalActivity personal) {
        List<ScrollListItem> rows = new ArrayList<>();
        for (int i = 0; i < personal.mContainer.getChildCount(); i++) {
            if (personal.mContainer.getChildAt(i) instanceof ScrollListItem) {
                rows.add((ScrollListItem) personal.mContainer.getChildAt(i));
            }
        }
        return rows;
    }

    @Test
    public void rowEditsItsFieldOnServerAndInLoginHelper() {
        String mobile = StandIn.registerNewUser("pw");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        List<ScrollListItem> rows = rows(personal);
        assertEquals("[用户名, 昵称, 手机号码, 邮箱]", titles(rows));
        // A new user's nickname row starts out showing the mobile number that registration
        // returned.
        assertEquals(mobile, rows.get(1).getValue());

        rows.get(1).performClick();
        Intent edit = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals("昵称", edit.getStringExtra("title"));
        ModifyUserInfoActivity modify = StandIn.open(edit);
        // An empty entry is refused locally with a toast, and the edit screen stays open.
        type(modify, R.id.text, "");
        modify.findViewById(R.id.btnSearch).performClick();
        assertEquals("输入信息不能为空", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.text, "新昵称");
        modify.findViewById(R.id.btnSearch).performClick();
        // The save runs asynchronously; the edit screen finishing marks it done, after which
        // LoginHelper holds the new nickname.
        StandIn.idleUntil("the change", modify::isFinishing);
        assertEquals("新昵称", LoginHelper.getsInstance().getUserInfo().nickName);

        // Feeding RESULT_OK back to the profile screen makes it refresh its rows. They are
        // collected again, so the assertion reads the container's current children.
        shadowOf(personal).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("新昵称", rows(personal).get(1).getValue());
    }

    /**
     * Joins the titles with List.toString, so two rows give "[a, b]", the same format as the
     * expected literal.
     */
    private static String titles(List<ScrollListItem> rows) {
        List<String> titles = new ArrayList<>();
        for (ScrollListItem row : rows) {
            titles.add(row.getTitle());
        }
        return titles.toString();
    }

    @Test
    public void phoneRowChangesNumberWithCodeAndPassword() {
        StandIn.registerNewUser("pw");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        rows(personal).get(2).performClick();
        ModifyPhoneActivity modify = StandIn.open(shadowOf(personal).getNextStartedActivityForResult().intent);
        // nextInt(89999999) yields 0 to 89999998, so the suffix is always eight digits, from
        // 10000000 to 99999998. For example, 0 gives "13610000000", an 11-digit number.
        String newMobile = "136" + (10000000 + new java.util.Random().nextInt(89999999));
        type(modify, R.id.newPhone, newMobile);
        modify.findViewById(R.id.getValideCode).performClick();
        // The code sent for the new number is read back through StandIn.authCode once the request
        // has gone out. The change then needs both that code and the account password "pw".
        StandIn.idleUntil("the code", () -> StandIn.authCode(newMobile) != null);
        type(modify, R.id.valideCode, StandIn.authCode(newMobile));
        type(modify, R.id.password, "pw");
        modify.findViewById(R.id.btnSearch).performClick();
        StandIn.idleUntil("the change", modify::isFinishing);
        assertEquals(newMobile, LoginHelper.getsInstance().getUserInfo().mobile);
    }

    @Test
    public void cameraPictureIsUploadedAndBecomesTheAvatar() {
        StandIn.registerNewUser("pw");
        String id = LoginHelper.getsInstance().getUserInfo().id;
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.headLayout).performClick();
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Item 0 of the header's choice dialog starts the camera. Its result carries an 8x8 bitmap
        // in the "data" extra, the way a camera thumbnail comes back.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        Intent camera = shadowOf(personal).getNextStartedActivityForResult().intent;
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(personal).receiveResult(camera, Activity.RESULT_OK, picture);

        StandIn.idleUntil("the avatar", () -> LoginHelper.getsInstance().getUserInfo().avatar != null);
        String avatar = LoginHelper.getsInstance().getUserInfo().avatar;
        // The avatar URL must contain the user's id and end in a numeric .jpg file name.
        assertTrue(avatar, avatar.matches("http://web.backend-service.example/oss/kunlve/user/" + id + "/\\d+\\.jpg"));
        // The part of the URL from "kunlve/" on is resolved under the oss.root system property, to
        // check that a non-empty file was written there.
        File uploaded = new File(System.getProperty("oss.root"), avatar.substring(avatar.indexOf("kunlve/")));
        assertTrue(uploaded.length() > 0);
    }

    /** A gallery app's answer for a picked image: one row with the file's path. */
    static class Picked extends org.robolectric.fakes.BaseCursor {
        final String path;

        Picked(String path) {
            this.path = path;
        }

        @Override
        public int getColumnIndexOrThrow(String column) {
            // Any column name maps to index 0, and getString ignores the index, so every lookup
            // returns the path.
            return 0;
        }

        @Override
        public boolean moveToFirst() {
            // Reports that a row is present, so the reader goes on to read the path.
            return true;
        }

        @Override
        public String getString(int column) {
            return path;
        }

        @Override
        public void close() {
        }
    }

    @Test
    public void pickedPictureWithoutRowOrFileLeavesTheAvatar() throws Exception {
        StandIn.registerNewUser("pw");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.headLayout).performClick();
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Item 1 of the same dialog is the gallery choice.
        choices.performItemClick(choices.getChildAt(1), 1, 0);
        Intent gallery = shadowOf(personal).getNextStartedActivityForResult().intent;
        android.net.Uri notInStore = android.net.Uri.parse("content://media/external/images/media/7");
        // No cursor is registered for this URI with the shadow resolver, so no row is found for
        // it.
        shadowOf(personal).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(notInStore));
        android.net.Uri fileGone = android.net.Uri.parse("content://com.example.gallery/pictures/8");
        // This URI does resolve, through Picked, but to a path with no file behind it.
        shadowOf(personal.getContentResolver()).setCursor(fileGone, new Picked("/no/such/picture.jpg"));
        shadowOf(personal).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(fileGone));
        // Fifty rounds of idling with 40 ms sleeps, about 2000 ms in all, give background work
        // time to finish and post back. Only then does the test check that neither result set an
        // avatar.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        assertEquals(null, LoginHelper.getsInstance().getUserInfo().avatar);
    }
}
