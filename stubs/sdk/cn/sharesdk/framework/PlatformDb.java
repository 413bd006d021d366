// Stand-in for ShareSDK's PlatformDb (vendor repository only): the authorised user's data.
// It stays empty, since no authorisation can succeed here.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    private final HashMap<String, String> values = new HashMap<String, String>();

    public String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return get("userID");
    }
}
