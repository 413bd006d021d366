// Stand-in for the JPush SDK (not served by any registry): init keeps the application context;
// no push channel is opened.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }
}
