/*
 * Holds the process-wide OSS service and configures it: init sets the context, host, private
 * access, signing and client limits. uploadFile sends an image to the image bucket. Requests are
 * signed by a token generator that asks the app's server to sign the request string instead of
 * signing on the device. Downloader reads ossService and fileBucketName from here.
 */
package com.dralerex.app.download.service;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.google.gson.reflect.TypeToken;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.model.ReturnDataV3;
import com.dralerex.app.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class OSSServiceUtil {
    /**
     * Created once when the class loads and shared by every caller in the process.
     */
    public static OSSService ossService = OSSServiceProvider.getService();

    public static String url = Constants.URL.getHost() + "/xue/api/oss";

    public static final String imgBucketName = "kunlve";
    public static final String fileBucketName = "kunlvefile";

    public static void init(final Context context){
        OSSLog.enableLog();
        ossService.setApplicationContext(context);
        ossService.setGlobalDefaultHostId("oss-cn-shenzhen.aliyuncs.com");
        ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);
        ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
        ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
            @Override
            public String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource) {
                // 签名由服务端生成
                String content = httpMethod + '\n' + md5 + '\n' + type + '\n' + date + '\n' + ossHeaders+ resource;
                // The string joins method, MD5, content type and date with newlines, then headers
                // directly followed by resource; it is posted as content to url, and the reply's
                // data field is the signature, or null when the reply is missing or lacks that
                // field.
                Request res = RequestBuilder.createAuthRequest(context,url);
                res.parameter("content", content);
                JSONObject object = res.syncPost(new TypeToken<ReturnDataV3>(){});
                if (object != null) {
                    try {
                        return object.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
        // Uses the device clock in whole seconds as the service's reference time; integer division
        // drops the milliseconds, so 123456789 ms becomes 123456.
        ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
        final ClientConfiguration conf = new ClientConfiguration();
        // Connect and socket timeouts of 15000 ms each, with at most 50 connections.
        conf.setConnectTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConnections(50);
        ossService.setClientConfiguration(conf);
    }

    /**
     * Returns true only when upload returns without throwing; any exception is printed and yields
     * false. MD5 checking is turned on before the blocking upload.
     */
    public static boolean uploadFile(String targetPath, String localPath) {
        boolean result = false;
        try {
            OSSBucket bucket = ossService.getOssBucket(imgBucketName);
            OSSFile ossFile = ossService.getOssFile(bucket, targetPath);
            ossFile.setUploadFilePath(localPath, "image/*");
            ossFile.enableUploadCheckMd5sum();
            ossFile.upload();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
