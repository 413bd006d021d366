/*
 * Joins the bodies of every part of an incoming SMS broadcast and passes the first stand-alone run
 * of 4 to 6 digits to the registered listener. Nothing is delivered when no listener is set, when
 * the intent has no extras or pdus, or when no such run exists.
 */
package com.melnetia.smallDvr.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码自动填写：收到短信后取出 4-6 位数字验证码交给监听者
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * The lookbehind and lookahead forbid a digit on either side. "code 12345678" gives no match,
     * while "code 1234." gives 1234.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    private MessageListener mMessageListener;

    public SMSBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null || mMessageListener == null) {
            return;
        }
        // A long message arrives as several pdus, and joining them before matching lets a code
        // split across parts still match.
        Object[] pdus = (Object[]) bundle.get("pdus");
        if (pdus == null) {
            return;
        }
        // The format extra is passed through so that createFromPdu decodes the pdu with the right
        // encoding.
        String format = bundle.getString("format");
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, format);
            if (sms != null && sms.getMessageBody() != null) {
                body.append(sms.getMessageBody());
            }
        }
        Matcher matcher = CODE_PATTERN.matcher(body);
        // Only the first match is delivered, even when the text holds several digit runs.
        if (matcher.find()) {
            mMessageListener.onReceived(matcher.group());
        }
    }

    public interface MessageListener {
        void onReceived(String message);
    }

    public void setOnReceivedMessageListener(MessageListener messageListener) {
        this.mMessageListener = messageListener;
    }
}
