/*
 * Keeps one chat connection to the server, reads newline-delimited JSON lines from it and posts
 * each as a JSONObject on the RxBus under "objectObservable". It writes login, room join/leave and
 * ping commands as JSON maps. getChatSocket hands out the shared instance, and runClient starts a
 * reader thread whose connect opens the socket, sets the flags, sends login and starts PingCmd's
 * 30-second ping loop. A read, connect or send failure increments isRease and calls
 * reaseConnectionSocket, which acts only on the first failure: it closes everything and calls
 * runClient every 2 seconds until connected. release clears the singleton and all flags so the
 * loops end.
 */
package com.melnetia.smallDvr.http.network;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.http.app.ClientBuilder;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.login.LoginJudge;
import com.melnetia.smallDvr.utils.RxBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.HttpUrl;

import org.json.JSONObject;

public class ChatSocket extends Thread {
    public static final String TAG = "ChatSocket";

    /**
     * Lazily created shared instance; release sets it back to null, so the next getChatSocket
     * builds a fresh object.
     */
    private static ChatSocket chatSocket;

    /**
     * Static flag read by every thread: it stops runClient from starting a second reader, gates
     * sending, and ends the reconnect loop once connect sets it.
     */
    private static boolean isConnction = false;

    private OutputStream outputStream = null;

    private InputStream inputStream = null;

    /**
     * One reader per connection, so lines it has already buffered are not lost between reads.
     */
    private BufferedReader reader = null;

    private Socket socket = null;

    /**
     * Every outgoing message is terminated by a blank line (CRLF twice), while incoming data is
     * split per single line.
     */
    private static final String HUANHANG = "\r\n\r\n";

    private static Timer mTimer = null;

    /**
     * Keeps both the read loop and the ping loop running; connect sets it, reconnection and
     * release clear it so those loops exit.
     */
    private boolean isFirst = true;

    public static boolean isMyRoom = false;

    /**
     * Counts failures since the last completed reconnection; only the count reaching 1 starts
     * reconnecting, so concurrent failures (2, 3, ...) return at once.
     */
    private int isRease = 0;

    public static ChatSocket getChatSocket() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (chatSocket == null) {
            chatSocket = new ChatSocket();
        }
        return chatSocket;
    }


    public void runClient() {
        // Already connected: return without starting a second reader thread.
        if (isConnction) {

            return;
        } else {
            new Thread(() -> {
                connect();
                while (isFirst) {
                    try {
                        if (reader != null) {
                            // Each server line must be one complete JSON object; a malformed line
                            // raises a JSONException that lands in the catch and triggers the
                            // reconnection path.
                            String readData = reader.readLine();
                            if (readData != null) {
                                JSONObject object = new JSONObject(readData);
                                RxBus.getRxBus().post("objectObservable",object);
                                Debug.e(TAG, "获取服务端数据：" + object.toString());

                            } else {
                                // A null line means the server closed the stream, and throwing
                                // routes that through the same reconnection path as an error.
                                throw new IOException("Connection closed by server");
                            }
                        }
                    } catch (Exception e) {
                        isConnction = false;
                        isRease++;
                        reaseConnectionSocket();
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void connect() {
        try {
            socket = null;
            // smalldvr.server, when set, moves the chat host to that server's host (same port).
            socket = new Socket(ClientBuilder.rewrite(HttpUrl.get("http://live.dvrservice.example/")).host(), 30087);
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            isConnction = true;
            isFirst = true;
            // Re-enables automatic reconnection and makes PingCmd's wait loop run until it sees
            // isConnction.
            ISNOTCONNECT = true;
            ISNOTSOCKET = true;
            // Login is queued first; the first ping follows about 200 ms later, once PingCmd's
            // wait loop sees the connection.
            LoginSockeck();
            PingCmd();
            Debug.e(TAG, "创建socket");

        } catch (IOException e) {
            Debug.d(TAG, "发生异常");
            e.printStackTrace();
            // A failed connect starts reconnection directly on the calling thread.
            isConnction = false;
            isRease++;
            reaseConnectionSocket();
        }
    }

    /**
     * Public switch for automatic reconnection: true lets reaseConnectionSocket act, connect sets
     * it and release clears it.
     */
    public static boolean ISNOTCONNECT = true;

    /**
     * 心跳
     */
    private void setTimerTask() {
        // Sends a ping after 1 second and then every 30 seconds, skipping ticks while the socket
        // is closed.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Map<String, String> cmdBeat = new HashMap<>();
                cmdBeat.put("cmd", "ping");
                cmdBeat.put("platform", "Android");
                if (!socket.isClosed()) {
                    sendMsgToServer(cmdBeat);
                }
            }
        }, 1000, 30000);
    }

    //第一次登入socket
    public void LoginSockeck() {
        HashMap<String, String> cmdLogin = new HashMap<>();
        cmdLogin.put("cmd", "login");
        // The sender is the logged-in user id, or "0" when nobody is logged in.
        if (LoginJudge.hasLogined()) {
            cmdLogin.put("from", BaseApplication.getInstance().getLoginInfo().getUserId());
        } else {
            cmdLogin.put("from", "0");
        }
        cmdLogin.put("platform", "Android");
        sendMsgToServer(cmdLogin);
    }

    //主播、用户加入和离开房间
    public void joinOrLeaveRoom(String roleType, String roomId, String cmdType) {
        Map<String, String> map = new HashMap<>();
        map.put("cmd", cmdType);
        if (LoginJudge.hasLogined()) {
            map.put("from", BaseApplication.getInstance().getLoginInfo().getUserId());
        } else {
            map.put("from", "0");
        }
        map.put("room_id", roomId);
        map.put("role", roleType);
        map.put("platform", "Android");
        Debug.d(TAG, isConnction + "连接状态");
        sendMsgToServer(map);
    }

    public void sendMsgToServer(final Map<String, String> map) {


        // Each call writes on its own new thread, so nothing enforces the order in which
        // back-to-back messages reach the stream.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Debug.d(TAG, isConnction + "发送数据连接状态");
                    // While disconnected the message is dropped, not queued.
                    if (isConnction) {
                        if (outputStream != null) {
                            String json = new JSONObject(map).toString() + HUANHANG;
                            Debug.e(TAG, "json:" + json);
                            byte[] bytes = json.getBytes();
                            Debug.e(TAG, "发的数据长度为:" + bytes.length);
                            outputStream.write(bytes);
                            outputStream.flush();
                            // A completed write also ends PingCmd's wait loop if it is still
                            // waiting.
                            ISNOTSOCKET = false;
                        }
                    }
                } catch (IOException e) {
                    isConnction = false;
                    isRease++;
                    reaseConnectionSocket();

                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void reaseConnectionSocket() {
        Debug.d(TAG, isRease + "" + ISNOTCONNECT);
        // After release has cleared ISNOTCONNECT, failures no longer reconnect.
        if (!ISNOTCONNECT) {
            return;
        }
        // Only the first failure reconnects; later concurrent failures see a higher count and
        // return.
        if (isRease == 1) {
            ISNOTSOCKET = false;
            // Clearing isFirst first stops the old read and ping loops before their streams are
            // closed.
            isFirst = false;
            interrupt();
            // Runs on the failing thread: each pass closes the old streams and socket, calls
            // runClient (a new thread calling connect), then waits 2 s, until connect sets
            // isConnction.
            while (!isConnction) {
                try {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                        Debug.d(TAG, "重连方法关闭输入流");
                    }
                    if (inputStream != null) {
                        inputStream.close();
                        Debug.d(TAG, "重连方法关闭获取流");
                    }
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                } catch (Exception e) {
                }

                runClient();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Resetting the count lets the next failure start a new reconnection.
            isRease = 0;
        }

    }

    /**
     * True while PingCmd waits for a connection; a connection, a completed send, reconnection or
     * release clears it.
     */
    public static boolean ISNOTSOCKET = true;

    public void PingCmd() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (ISNOTSOCKET) {
                    if (isConnction) {
                        ISNOTSOCKET = false;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // After the wait, pings every 30 seconds until isFirst is cleared.
                while (isFirst) {
                    if (socket != null) {
                        Map<String, String> cmdBeat = new HashMap<>();
                        cmdBeat.put("cmd", "ping");
                        cmdBeat.put("platform", "Android");
                        sendMsgToServer(cmdBeat);
                        try {
                            sleep(30000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Clears the singleton and every flag before closing the socket, so the read failure that
     * closing causes ends the loops without reconnecting.
     */
    public void release() {
        try {
            Debug.d(TAG, "断掉Socket");
            chatSocket = null;
            isFirst = false;
            isConnction = false;
            ISNOTSOCKET = false;
            ISNOTCONNECT = false;
            if (socket != null) {
                socket.close();
                socket = null;
                interrupt();
            }
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
            if (inputStream != null)
                inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
