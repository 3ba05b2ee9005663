// Stand-in for the Alibaba OSS SDK (an object storage server, not served by any registry). Buckets
// are folders under the folder that the system property "oss.root" names; every operation asks the
// global TokenGenerator for a signature and fails without one.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OSSFile {
    private final OSSService service;
    private final OSSBucket bucket;
    private final String objectKey;
    private String uploadFilePath;
    private String uploadContentType = "";

    public OSSFile(OSSService service, OSSBucket bucket, String objectKey) {
        this.service = service;
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    private File objectFile() {
        return new File(new File(System.getProperty("oss.root"), bucket.getBucketName()), objectKey);
    }

    private void sign(String method, String contentType) throws OSSException {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        TokenGenerator generator = service.getTokenGenerator();
        String token = generator == null ? null : generator.generateToken(method, "", contentType,
                format.format(new Date()), "", "/" + bucket.getBucketName() + "/" + objectKey);
        // This stub only fails on a missing or empty token and never sends it anywhere, whereas
        // the real SDK puts the signature in the request's Authorization header for the OSS server
        // to verify.
        if (token == null || token.length() == 0) {
            throw new OSSException("no signature for " + objectKey);
        }
    }

    public void setUploadFilePath(String path, String contentType) {
        uploadFilePath = path;
        uploadContentType = contentType;
    }

    /**
     * Empty in this stub, so no MD5 of the upload is computed or compared, unlike the real SDK,
     * where this call turns on that check.
     */
    public void enableUploadCheckMd5sum() {
    }

    public void upload() throws OSSException {
        sign("PUT", uploadContentType);
        File target = objectFile();
        target.getParentFile().mkdirs();
        try {
            copy(new FileInputStream(uploadFilePath), new FileOutputStream(target), null, null);
        } catch (IOException e) {
            throw new OSSException("upload of " + objectKey + " failed", e);
        }
    }

    /**
     * Copies the object to storagePath on a thread of its own; after cancel() no callback comes.
     */
    public TaskHandler ResumableDownloadToInBackground(final String storagePath, final GetFileCallback callback) {
        final TaskHandler handler = new TaskHandler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sign("GET", "");
                    File source = objectFile();
                    if (!source.isFile()) {
                        throw new OSSException("no such object: " + objectKey);
                    }
                    copy(new FileInputStream(source), new FileOutputStream(storagePath), handler, callback);
                    if (!handler.isCancelled()) {
                        callback.onSuccess(objectKey, storagePath);
                    }
                } catch (OSSException e) {
                    if (!handler.isCancelled()) {
                        callback.onFailure(objectKey, e);
                    }
                } catch (IOException e) {
                    if (!handler.isCancelled()) {
                        callback.onFailure(objectKey, new OSSException("download of " + objectKey + " failed", e));
                    }
                }
            }
        }).start();
        return handler;
    }

    private void copy(InputStream in, OutputStream out, TaskHandler handler, GetFileCallback callback) throws IOException {
        try {
            int total = in.available();
            int done = 0;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1 && (handler == null || !handler.isCancelled())) {
                out.write(buffer, 0, n);
                done += n;
                if (callback != null) {
                    callback.onProgress(objectKey, done, total);
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
