// Stand-in for the Umeng push SDK (not served by any registry): one push message.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String custom;
    public int builder_id;
    public Map<String, String> extra = new HashMap<String, String>();
}
