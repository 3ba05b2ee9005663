// Stand-in for the Umeng push SDK (not served by any registry): told the registration id when push is disabled.
package com.umeng.message;

public interface IUmengUnregisterCallback {
    void onUnregistered(String registrationId);
}
