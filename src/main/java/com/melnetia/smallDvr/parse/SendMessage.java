/*
 * Wraps a command id, a status and a value into a Bundle and posts it to a Handler. The id is
 * stored only in the Bundle under "Cmd", and Message.what is left unset.
 */
package com.melnetia.smallDvr.parse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class SendMessage {
    public static void sendMsg(Handler handler, int what, Bundle bundle) {
        // This overload writes "Cmd" into the caller's own bundle.
        bundle.putInt("Cmd", what);
        Message msg = Message.obtain();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public static void sendMsg(Handler handler, int what, String status, String value) {
        Bundle bundle = new Bundle();
        bundle.putInt("Cmd", what);
        bundle.putString("Status", status);
        bundle.putString("Value", value);

        Message msg = Message.obtain();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
