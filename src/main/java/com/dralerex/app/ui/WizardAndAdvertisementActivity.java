/*
 * Runs the launch sequence. On first launch, read from the isFirst flag in the wsetting
 * preferences (default true), the wizard fragment runs and calls back when it is done; otherwise
 * the advertisement step starts at once. That step fades in a cached launch image or a default
 * drawable, then opens MainActivity 3800 ms later and finishes. Meanwhile it asks the server for
 * the current launch image URL, downloads that image with Volley and writes it to the same cache
 * file, so a new image appears on the following launch. The flag is only read here.
 */
package com.dralerex.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.reflect.TypeToken;
import com.dralerex.app.R;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.http.RequestError;
import com.dralerex.app.http.ReturnDataCallbackV3;
import com.dralerex.app.http.VolleyUtil;
import com.dralerex.app.model.FlashAdvertisement;
import com.dralerex.app.model.ReturnDataV3;
import com.dralerex.app.ui.fragment.WizardFragment;
import com.dralerex.app.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WizardAndAdvertisementActivity extends BaseActivity {
    private final String TAG = "WizardAdvertisement";
    private ImageView advertisementImg;
    /**
     * File name of the cached launch image inside the directory that getDiskCacheDir picks.
     */
    private static final String cacheName = "advimgnaruto";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_advertisement_layout);
        advertisementImg = (ImageView) findViewById(R.id.advertisementImg);
        // Swipe-back from BaseActivity is disabled for this launch screen.
        setSwipeBackEnable(false);
        wizardCheck();
    }

    protected void wizardCheck() {
        SharedPreferences preferences = getSharedPreferences("wsetting", MODE_PRIVATE);
        boolean firstFlag = preferences.getBoolean("isFirst", true);
        if (firstFlag) {
            // The callback must be set before initView(), so that finishing the wizard leads into
            // the advertisement step.
            WizardFragment wizardFragment = (WizardFragment) getSupportFragmentManager().findFragmentById(R.id.wizardFragment);
            wizardFragment.setWizardCallBack(new WizardFragment.WizardCallBack() {
                @Override
                public void wizardFinish() {
                    showAdvertisement();
                }
            });
            wizardFragment.initView();
        } else {
            showAdvertisement();
        }
    }

    private void showAdvertisement() {
        // INVISIBLE hides the wizard fragment's view but keeps its layout space.
        findViewById(R.id.wizardFragment).setVisibility(View.INVISIBLE);
        //从缓存中读取图片
        File f = getDiskCacheDir(this, cacheName);
        // Files of 5000 bytes or less count as no cache and the default image is shown; if
        // decoding returns null, showImg also falls back to the default.
        if (f.exists() && f.length() > 5000) {
            Bitmap adbBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
            showImg(adbBitmap);
        } else {
            //如果没有本地缓存就显示默认图片
            showImg(null);
        }
        //加载最新图片
        Request request = RequestBuilder.createRequest(this, Constants.URL.getHost() + "/xue/api/launch/img");
        request.asyncGet(new TypeToken<ReturnDataV3<FlashAdvertisement>>() {
                         },
                new ReturnDataCallbackV3<FlashAdvertisement>() {
                    @Override
                    public void onError(RequestError requestError) {
                        Log.e(TAG, "加载信息失败，" + requestError.getMessage());
                    }

                    @Override
                    public void onSuccess(FlashAdvertisement returnData, String msg, String code) {
                        // The returned launchImg URL is only downloaded and cached; the image
                        // already on screen is not replaced.
                        loadImg(returnData.launchImg);
                    }
                });
    }

    private void loadImg(String imgUrl) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float width = metrics.widthPixels;
        float height = metrics.heightPixels;
        System.out.println("width="+width+",height="+height);
        //加载图片
        ImageRequest imageRequest = new ImageRequest(imgUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                try {
                    //保存到本地缓存
                    FileOutputStream fos = new FileOutputStream(getDiskCacheDir(WizardAndAdvertisementActivity.this, cacheName));
                    response.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        }, metrics.widthPixels , metrics.heightPixels, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // Volley's own response cache is also enabled for this request.
        imageRequest.setShouldCache(true);
        VolleyUtil.get().addRequest(imageRequest);
    }

    public void showImg(Bitmap bitmap) {
        if(bitmap==null){
            advertisementImg.setImageResource(R.drawable.default_launch);
        }else{
            advertisementImg.setImageBitmap(bitmap);
        }
        // The fade runs from 650 ms to 3150 ms after this call and the image stays opaque
        // afterwards, so it is fully visible for 650 ms before the jump to MainActivity at 3800
        // ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        alphaAnimation.setDuration(2500);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setStartOffset(650);
        advertisementImg.startAnimation(alphaAnimation);
        advertisementImg.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WizardAndAdvertisementActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.advertisement_out);
                // Finishing removes this screen from the back stack, so Back from MainActivity
                // does not return to it.
                finish();
            }
        }, 3800);
    }

    public File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // The external cache is used when external storage is mounted or built in; only removable
        // storage that is not mounted falls back to the internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        // Reading and writing the ad image both call this with cacheName, so both resolve to one
        // file as long as the storage choice above stays the same.
        return new File(cachePath + File.separator + uniqueName);
    }
}
