/*
 * Shows the logged-in user's profile, built from LoginHelper's stored user info, as an avatar and
 * a list of tappable rows. Tapping the avatar offers camera or gallery; the chosen image is
 * resolved to a file path, uploaded on a worker thread through OSSServiceUtil and then saved as
 * the avatar through the user modify endpoint. Tapping a row opens ModifyPhoneActivity for the
 * mobile row or ModifyUserInfoActivity for the others, and on RESULT_OK the rows are rebuilt from
 * LoginHelper, which those editors update before finishing.
 */
package com.dralerex.app.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dralerex.app.R;
import com.dralerex.app.download.service.OSSServiceUtil;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.http.RequestError;
import com.dralerex.app.http.ReturnDataCallbackV3;
import com.dralerex.app.model.ReturnDataV3;
import com.dralerex.app.model.UserInfo;
import com.dralerex.app.utils.Constants;
import com.dralerex.app.utils.ImageUtil;
import com.dralerex.app.utils.LoginHelper;
import com.dralerex.app.widget.ScrollListItem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout mContainer;
    View mHeaderLayout;
    ImageView mHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_layout);
        setTitle("个人资料");
        mContainer = (LinearLayout) findViewById(R.id.container);
        View headerLayout = findViewById(R.id.headLayout);
        mHeader = (ImageView) headerLayout.findViewById(R.id.head);
        // Opens a two-item chooser whose index picks the request code: item 0 starts the camera
        // with request 1 and item 1 the gallery with request 2, both checked in onActivityResult.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(PersonalActivity.this, android.R.layout.simple_list_item_1);
                adapter.add("拍照");
                adapter.add("选择照片");
                AlertDialog.Builder b = new AlertDialog.Builder(PersonalActivity.this);
                b.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            try {
                                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                PersonalActivity.this.startActivityForResult(openCameraIntent, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (which == 1) {
                            try {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_PICK);
                                PersonalActivity.this.startActivityForResult(intent, 2);
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                    }
                });
                b.show();
            }
        });
        mHeaderLayout = headerLayout;
        // Fills the rows once here; later refreshes come from onActivityResult.
        getUserInfo();
    }

    /**
     * Rebuilds the avatar and the four rows from LoginHelper; nothing changes when no user info is
     * stored.
     */
    void getUserInfo() {
        LoginHelper loginHelper = LoginHelper.getsInstance(this);
        UserInfo userInfo = loginHelper.getUserInfo();
        if(userInfo != null) {
            // An empty avatar leaves whatever image the layout already shows.
            if(!TextUtils.isEmpty(userInfo.avatar)) {
                ImageUtil.load(getApplicationContext(), userInfo.avatar, R.drawable.head,R.drawable.head,mHeader);
            }
            // Clearing first keeps repeated calls from stacking duplicate rows.
            mContainer.removeAllViews();
            addScrollItem("用户名", userInfo.userName, "userName");
            addDivider();
            addScrollItem("昵称", userInfo.nickName, "nickName");
            addDivider();
            addScrollItem("手机号码", userInfo.mobile, "mobile");
            addDivider();
            // A null email is shown as an empty string; the other values are passed as they are.
            addScrollItem("邮箱", userInfo.email == null ? "":userInfo.email, "email");
        }
    }

    /**
     * Adds one row whose key later selects which editor opens; a row is clickable only when its
     * key is non-empty, which holds for all four rows built in getUserInfo.
     */
    private void addScrollItem(String title, String value, String key) {
        ScrollListItem item = new ScrollListItem(this);
        item.setLeftText(title);
        item.setRightText(value);
        if(!TextUtils.isEmpty(key)) {
            item.setOnClickListener(this);
        }
        item.setKey(key);
        mContainer.addView(item);
    }

    private void addDivider() {
        View divider = getLayoutInflater().inflate(R.layout.divider, null);
        // Each divider is a full-width line one pixel high between rows.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
        mContainer.addView(divider,lp);
    }

    @Override
    public void onClick(View v) {
        // Only rows reach this method; the avatar area has its own listener.
        if(v instanceof ScrollListItem) {
            if(((ScrollListItem)v).getKey().equals("mobile")) {
                Intent intent = new Intent(this, ModifyPhoneActivity.class);
                intent.putExtra("title", "手机号码");
                // Both editors use request code 1001, so one branch in onActivityResult refreshes
                // the rows for either.
                startActivityForResult(intent, 1001);
            } else {
                Intent intent = new Intent(this, ModifyUserInfoActivity.class);
                intent.putExtra("key", ( (ScrollListItem)v ).getKey());
                intent.putExtra("title", ( (ScrollListItem)v ).getTitle());
                intent.putExtra("value", ( (ScrollListItem)v ).getValue());
                startActivityForResult(intent, 1001);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1001 comes from the row editors, 1 and 2 from the camera and gallery choices;
        // results other than RESULT_OK do nothing.
        if(requestCode == 1001 && resultCode == RESULT_OK) {
            getUserInfo();
        } else if((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
            final String path = getPath(data);
            // No path means nothing to upload, so the avatar stays unchanged.
            if(TextUtils.isEmpty(path)) return;

            // The upload and the follow-up modify request run on a new thread rather than on the
            // UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final LoginHelper loginHelper = LoginHelper.getsInstance(PersonalActivity.this);
                    final UserInfo userInfo = loginHelper.getUserInfo();
                    //选择照片如果不上传就不会显示照片
                    File file = new File(path);
                    String suffix = file.getName();
                    // The suffix is everything after the first dot of the file name: "temp.jpg"
                    // gives "jpg", "a.b.png" gives "b.png", and a name with no dot is used whole.
                    int pos = suffix.indexOf('.');
                    if(pos != -1) suffix = suffix.substring(pos + 1);

                    // The current time makes each upload's name distinct, e.g. user 42 at 1000 ms
                    // with suffix "jpg" gives "user/42/1000.jpg"; this relative path, not the
                    // local one, is sent as the avatar parameter.
                    String relativePath = "user/" + userInfo.id + "/" + System.currentTimeMillis()+"."+suffix;
                    // The uploader is initialised with this activity before every upload.
                    OSSServiceUtil.init(PersonalActivity.this);
                    boolean v = OSSServiceUtil.uploadFile(relativePath, path);//路径
                    Log.w(PersonalActivity.class.getSimpleName(), "v="+v);

                    // A failed upload leaves the avatar as it is.
                    if(!v) return;
                    Request request = RequestBuilder.createAuthRequest(PersonalActivity.this, Constants.URL.getHostHttps()+"/xue/api/user/modify");
                    request.parameter("avatar",relativePath);
                    request.asyncPost(new TypeToken<ReturnDataV3<UserInfo>>() {},
                            new ReturnDataCallbackV3<UserInfo>() {
                                @Override
                                public void onError(RequestError error) {
                                    super.onError(error);
                                    Toast.makeText(PersonalActivity.this, error.getError(),Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void onSuccess(UserInfo r, String msg, String code) {
                                    if(CODE_OK.equals(code)) {
                                        // Only a success with a non-empty avatar updates the
                                        // image, LoginHelper and the activity result.
                                        if(!TextUtils.isEmpty(r.avatar)) {
                                            ImageUtil.load(PersonalActivity.this.getApplicationContext(), r.avatar, R.drawable.head,R.drawable.head,PersonalActivity.this.mHeader);
                                            Intent i = new Intent();
                                            i.putExtra("needRefresh",true);
                                            loginHelper.setUserInfo(r);
                                            // The result carries needRefresh=true, which the
                                            // activity that started this one receives once this
                                            // screen finishes.
                                            PersonalActivity.this.setResult(RESULT_OK,i);
                                        }
                                    }
                                }
                            });
                }
            }).start();

        }
    }

    /**
     * Returns a file path for the picked or captured image, or "" when a camera bitmap is missing
     * or cannot be saved, or when the query for a picked image finds no row.
     */
    private String getPath(Intent data) {
        String path = "";
        Uri uri = data.getData();

        // With a data uri the path is looked up through the content resolver; otherwise the bitmap
        // extra is saved to a file.
        if (uri == null) {
            // camera results without a uri carry the bitmap in the extras
            Bundle bundleDefChek = data.getExtras();
            if (null != bundleDefChek) {
                Bitmap bmpDefChek = (Bitmap) bundleDefChek.get("data");
                // The bitmap always goes to the same temp.jpg in the app's files directory,
                // replacing the previous one.
                File temp = new File(getFilesDir(),"temp.jpg");
                if(saveImage(bmpDefChek, temp.getAbsolutePath())) {
                    path = temp.getAbsolutePath();
                }
            }
        } else {
            // The uri is resolved to a file path through the DATA column, reading only the first
            // row.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            if (cursor.moveToFirst()) {
                path = cursor.getString(column_index);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Writes bmp to newFile as JPEG at quality 80, truncating any existing file, and returns true
     * only when writing, flushing and closing finish without an exception; any exception is
     * printed and gives false.
     */
    public static boolean saveImage(Bitmap bmp, String newFile){
        boolean v = false;
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newFile, false));
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws.
                bos.close();
            }
            v = true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return v;
    }
}
