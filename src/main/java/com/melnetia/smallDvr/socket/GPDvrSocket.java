/*
 * Connects to the cam's command port and turns what it sends into parsed events. conncetOld, on
 * its own thread, stores the IP under "socket_ip" and reports code 5006 through GPDvrMsg. Except
 * for "xiaofangq" SSIDs, it then opens TCP port 3333 and starts a ReadThread. ReadThread hands
 * each chunk it reads to mSelfHandler as NT6550_NOTIFY_STATE; the handler passes chunks of at
 * least 10 characters to ParseReceviceDataSocket, which was built with that same handler. Failure
 * to connect, or end of stream, broadcasts SMALLDVR_CLOSE, and message 3020 with status "6" starts
 * the power-off sequence.
 */
package com.melnetia.smallDvr.socket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melnetia.smallDvr.bean.PowerOffBean;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.order.GPDvrMsg;
import com.melnetia.smallDvr.parse.ParseReceviceDataSocket;
import com.lzy.okgo.db.DownloadManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;

import org.greenrobot.eventbus.EventBus;

public class GPDvrSocket {
    private String TAG = GPDvrSocket.class.getSimpleName();
    private Socket so;
    public final static String SMALLDVR_CLOSE = "SMALLDVR_CLOSE";
    private final int PORT = 3333;
    /**
     * Holds the last chunk read, trimmed, with "\n" appended before it is handed to the handler.
     */
    private String m6550SocketContent = "";
    private static final int NT6550_NOTIFY_STATE = 2;//tcp接收消息包的msgID
    private WifiManager mWifiManager = null;
    public int start = 2;

    private Context mContext;
    private ParseReceviceDataSocket mParseReceviceDataSocket;
    private boolean isCloseDvr;
    /**
     * Only a weak reference; the strong reference that keeps the socket reachable is the field so.
     */
    private WeakReference<Socket> mSocket;
    private ReadThread mReadThread;


    public GPDvrSocket(Context context) {
        this.mContext = context;
        // Field initializers run before the constructor body, so mSelfHandler is already built
        // when passed here.
        mParseReceviceDataSocket = new ParseReceviceDataSocket(mSelfHandler);
        this.isCloseDvr = false;
    }

    // 保存IP并通知外部；非xiaofangq设备再建立TCP连接读取数据
    public void conncetOld(String ip, final String ssid) {
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                SpUtils.put(mContext, "socket_ip", ip);
                // Reported before the connection attempt, so listeners hear of the IP even when
                // connecting later fails.
                sendGetIp(5006, "", "");


                boolean is2888;
				is2888 = ssid.toLowerCase().contains("xiaofangq");

                if (!is2888) {
                    try {
                        // The Socket constructor blocks until connected or failed, which is why
                        // this runs on thread t and not the caller's thread.
                        so = new Socket(ip, 3333);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On failure, listeners get the close broadcast and no ReadThread is
                        // started.
                        sentCloseMessage();
                        return;
                    }

                    mSocket = new WeakReference<>(so);


                    mReadThread = new ReadThread(so);
                    mReadThread.start();

                }
            }
        };
        t.start();
    }


    /**
     * 释放上一个Socket
     */
    private void releaseLastSocket(WeakReference<Socket> ref) {
        try {
            if (ref != null) {
                Socket socket = ref.get();
                if (!socket.isClosed())
                    socket.close();
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public boolean stop = false;
    /**
     * 读取数据线程
     */
    private class ReadThread extends Thread {
        private WeakReference<Socket> mWeakSocket;
        private boolean isStart = true;

        public ReadThread(Socket socket) {
            mWeakSocket = new WeakReference<Socket>(socket);
        }

        public void release() {
            isStart = false;
            releaseLastSocket(mWeakSocket);
        }

        @SuppressLint("NewApi")
        public void run() {
            super.run();
            Debug.i(TAG, "run ");
            // If the socket has already been collected, the thread ends without reading or
            // broadcasting.
            Socket socket = mWeakSocket.get();
            if (null != socket) {
                try {

                    is = socket.getInputStream();
                    Debug.e(TAG, "socket输入流已经走了");
                    // A read can return part of a message or several messages, and each read is
                    // handled as one chunk in the default charset.
                    byte[] buffer = new byte[1024 * 4];
                    int len = 0;

                    while (!socket.isClosed() && !socket.isInputShutdown()
                            && isStart) {

                        // -1 means the cam closed the stream, so listeners get the close broadcast
                        // and the socket is released.
                        if ((len = is.read(buffer)) == -1) {
                            sentCloseMessage();
                            releaseLastSocket(mWeakSocket);
                            break;
                        }
                        if (len > 0) {
                            String str = new String(buffer, 0, len).trim();
                            Debug.e(TAG, str);
                            m6550SocketContent = str;
                        }

                        // After trim(), "abc  " becomes "abc\n", so every chunk sent on ends in
                        // exactly one newline.
                        m6550SocketContent += "\n";
                        // Moves the chunk to the handler's thread, the Looper thread that
                        // constructed this object.
                        sendSelfHandlerMsg(NT6550_NOTIFY_STATE,
                                m6550SocketContent);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Debug.e(TAG, "rtsp关机 " + e);
                    // A read error is treated like a disconnect: the connected flag is cleared and
                    // the close broadcast is sent.
                    RecorderFrag.isConnectWifi = false;
                    sentCloseMessage();
                    releaseLastSocket(mSocket);
                    mReadThread.release();
                }
            }


        }
    }

    /**
     * Closes the connection opened by conncetOld and its input stream; the power-off branch calls
     * this.
     */
    private void closeSocket() {
        try {
            if (so != null) {
                if (!so.isClosed())
                    so.close();
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sentCloseMessage() {
        Intent close = new Intent(GPDvrSocket.SMALLDVR_CLOSE);
        mContext.sendBroadcast(close);
    }


    private InputStream is = null;

    /**
     * Packs the code and text under "Cmd" and "Value", the keys mSelfHandler reads back.
     */
    private void sendSelfHandlerMsg(int cmd, String value) {
        Message msg = mSelfHandler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("Cmd", cmd);
        b.putString("Value", value);
        msg.setData(b);
        mSelfHandler.sendMessage(msg);
    }

    /**
     * Forwards to the GPDvrMsg singleton so listeners outside this class receive the event.
     */
    private void sendOutHandlerMsg(int cmd, String status, String value) {
        GPDvrMsg.getGPDvrMsg().callBack(cmd, status, value);
    }

    /**
     * 向外传递socket 链接 ip
     */
    private void sendGetIp(int cmd, String status, String value) {
        GPDvrMsg.getGPDvrMsg().callBack(cmd, status, value);
    }

    @SuppressLint("HandlerLeak")
    public Handler mSelfHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            int msgId = b.getInt("Cmd");
            switch (msgId) {
                case NT6550_NOTIFY_STATE:
                    String xml = b.getString("Value");
                    Debug.i(TAG, " mHandler NT6550_NOTIFY_STATE xml " + xml);
                    if (TextUtils.isEmpty(xml))
                        return;

                    // The length includes the appended "\n", so "123456789" (9 characters plus
                    // newline, 10 in total) is parsed and anything shorter is dropped.
                    if (xml.length() >= 10) {
                        if (null != mParseReceviceDataSocket) {
                            mParseReceviceDataSocket.parseDataBean(mContext, xml);
                        }
                    }
                    break;

                // sendSelfHandlerMsg never sets "Status", so this case only acts on messages from
                // other senders that put that key in the bundle.
                case 3020:
                    String status = b.getString("Status");
                    // Status "6" clears the download manager, closes the socket, turns Wi-Fi off
                    // and posts PowerOffBean.
                    if ("6".equals(status)) {
                        DownloadManager downloadManager = DownloadManager.getInstance();
                        downloadManager.clear();
                        closeSocket();
                        isCloseDvr = true;
                        if (null == mWifiManager) {
                            mWifiManager = (WifiManager) mContext.getApplicationContext()
                                    .getSystemService(
                                            Context.WIFI_SERVICE);
                        }
                        // Wi-Fi is switched off only if it is currently on.
                        if (mWifiManager.isWifiEnabled())
                            mWifiManager.setWifiEnabled(false);

                        // 关机
                        EventBus.getDefault().post(new PowerOffBean());
                        Debug.e(TAG,"EventBus广播");
                    } else if ("1".equals(status)) {
                    } else if ("8".equals(status)) {
                        RecorderFrag.isLockedVideo = true;
                    } else if ("9".equals(status)) {
                        RecorderFrag.isLockedVideo = false;
                    }
                    // Every 3020 status, including "1" and any unlisted value, is still forwarded
                    // to outside listeners.
                    sendOutHandlerMsg(msgId, status,
                            b.getString("Value"));
                    break;
            }


        }
    };


}
