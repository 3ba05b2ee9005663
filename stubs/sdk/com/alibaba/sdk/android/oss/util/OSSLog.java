// Stand-in for the Alibaba OSS SDK (an object storage server, not served by any registry). Buckets
// are folders under the folder that the system property "oss.root" names; every operation asks the
// global TokenGenerator for a signature and fails without one.
package com.alibaba.sdk.android.oss.util;

public class OSSLog {

    public static void enableLog() {
    }
}
