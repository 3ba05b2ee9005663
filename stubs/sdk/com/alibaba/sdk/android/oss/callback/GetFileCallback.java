// Stand-in for the Alibaba OSS SDK (an object storage server, not served by any registry). Buckets
// are folders under the folder that the system property "oss.root" names; every operation asks the
// global TokenGenerator for a signature and fails without one.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface GetFileCallback {
    void onSuccess(String objectKey, String storagePath);

    void onProgress(String objectKey, int byteCount, int totalSize);

    void onFailure(String objectKey, OSSException ossException);
}
