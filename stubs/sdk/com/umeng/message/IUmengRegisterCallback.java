// Stand-in for the Umeng push SDK (not served by any registry): told the registration id when push is enabled.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
