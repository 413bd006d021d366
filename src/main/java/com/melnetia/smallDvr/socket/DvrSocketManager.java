/*
 * Waits on port 15678 for the cam to make contact and records where the contact came from.
 * initSocket chooses the transport from the SSID. If the lowercased SSID contains "xiaofangq", it
 * waits for one UDP datagram; otherwise it runs a TCP server that accepts connections in a loop.
 * Each arrival posts message 15678 to AppData.mHandler, which then calls getClientIp with the same
 * SSID to read the address.
 */
package com.melnetia.smallDvr.socket;

import com.melnetia.smallDvr.http.app.Debug;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DvrSocketManager {
    private ServerSocket mServerSocket;
    private ExecutorService mExecutorService;
    private DatagramSocket udpSocket;
    private static final String TAG = DvrSocketManager.class.getSimpleName();
    /**
     * Lowercases before matching, so "XiaoFangQ-01" also selects UDP; all network work runs on a
     * new thread, and any exception there is only logged.
     */
    public void initSocket(String ssid) {
        boolean is2888;
        ssid = ssid.toLowerCase();
        is2888 = ssid.contains("xiaofangq");

        new Thread(() -> {
            try {
                if (is2888){
                    udpSocket();
                }else {
                    tcpSocket();
                }

            } catch (Exception e) {
                Debug.e("rtsp","走catch了");
                e.printStackTrace();
            }
        }).start();
    }

    private Socket mSocket;
    private String ipAds;
    /**
     * In UDP mode this returns the address saved by udpSocket. In TCP mode it returns the peer of
     * mSocket, which only accept() assigns, so it reflects the most recently accepted client.
     */
    public String getClientIp(String ssid){
        ssid=ssid.toLowerCase();
        if (ssid.contains("xiaofangq")){
            return ipAds;
        }else {
            return mSocket.getInetAddress().getHostAddress();
        }

    }
    /**
     * The server and pool from an earlier call are closed first so port 15678 can be bound again,
     * then it waits 2000 ms before binding.
     */
    private void tcpSocket(){
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
            }
            if (mExecutorService != null) {
                mExecutorService.shutdown();
            }
            Thread.sleep(2000);
            mServerSocket = new ServerSocket(15678);
            mExecutorService = Executors.newCachedThreadPool();
            Debug.e("debugeer002","服务启动ok,等待客户端连接");
            // Has no exit condition; the loop ends only when accept() throws, for example after a
            // later call has closed mServerSocket.
            while (true){
                mSocket=mServerSocket.accept();
                Debug.d("debugeer002","客户端IP："+mSocket.getInetAddress().getHostAddress());
                // The handler is notified before the client's echo handler starts on a pool
                // thread.
                AppData.mHandler.sendEmptyMessage(15678);
                mExecutorService.execute(new Services(mSocket));
            }

        }catch (InterruptedException | IOException e){
            e.printStackTrace();
        }
    }
    /**
     * Handles exactly one datagram: receive blocks until it arrives, a reply goes back, and the
     * socket is closed.
     */
    public void udpSocket() {
        closeUdp();
        try {
            int port = 15678;
            //创建服务器端DatagramSocket，指定端口
            udpSocket = new DatagramSocket(port);

            // DatagramPacket truncates longer datagrams to this buffer, so only the first 1024
            // bytes are read.
            byte[] receiveBuffer = new byte[1024];
            DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
            Debug.e(TAG,"****服务器端已经启动，等待客户端发送数据");
            udpSocket.receive(receivePacket);

            String clientData = new String(receiveBuffer, 0, receivePacket.getLength());
            ipAds = receivePacket.getAddress().toString().replace("/","");
            AppData.mHandler.sendEmptyMessage(15678);
            Debug.e(TAG,"我是服务器，客户端说："+clientData);

            InetAddress clientAddress = receivePacket.getAddress();
            port = receivePacket.getPort();
            byte[] sendData = "欢迎您!".getBytes();
            // The reply goes to the sender's own address and source port, read from the received
            // packet.
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, clientAddress, port);
            udpSocket.send(sendPacket);

            udpSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Closes a socket left by an earlier call so the port can be bound again; does nothing when
     * none exists.
     */
    public void closeUdp() {
        if (udpSocket != null) {
            udpSocket.close();
            udpSocket = null;
            Debug.e(TAG,"销毁已存在的服务器");
        }
    }
}
