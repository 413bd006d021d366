/*
 * Echo handler for one accepted TCP client: run reads up to 56 characters at a time and writes
 * each chunk back as a line until the client closes the stream, then closes the socket.
 */
package com.melnetia.smallDvr.socket;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/*
 * 解释client的请求，分析并响应服务
 */
public class Services implements Runnable {
    private Socket mSocket;
    private BufferedReader in = null;
    private String msg = null;
    /**
     * Caps each read at 56 characters, so a 100-character message comes back as at least two
     * lines, such as 56 and 44.
     */
    private char[] chars = new char[56];

    public Services(Socket s) {
        this.mSocket = s;
        try {
            in = new BufferedReader(new InputStreamReader(
                    mSocket.getInputStream()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new auto-flushing PrintWriter is made on each call, so println sends immediately;
     * PrintWriter reports write errors through checkError rather than throwing.
     */
    public void SendMsg(String str) {
        try {
            PrintWriter out = new PrintWriter(new BufferedWriter(
                    new OutputStreamWriter(mSocket.getOutputStream())), true);
            out.println(str);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                // Blocks until data arrives; -1 means the client closed its side, which ends the
                // loop.
                int len = in.read(chars, 0, chars.length);
                if (len == -1)
                    break;
                SendMsg(new String(chars, 0, len));
            }
            mSocket.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
