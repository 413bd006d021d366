// Stand-in for the dash-cam joining the phone's hotspot (station mode) after 8002 (Novatek) or
// "set Net&value=reset&...&value5=STA" (Mstar): it makes contact with the phone on port 15678 from the cam's own
// address, which is how the app (socket/DvrSocketManager) learns the cam's IP. Novatek: a TCP connection that
// sends a short hello and reads the app's echo line (socket/Services echoes each read of up to 56 chars until the
// cam closes). Mstar: a UDP datagram, repeated until the app answers ("欢迎您!").
package standin.device;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

final class PhoneLink {

    private PhoneLink() {
    }

    /** Starts trying (after the device's join delay) until contact is made, the window ends or the cam stops. */
    static Thread joinAsync(DeviceStandIn device) {
        Thread t = new Thread(() -> run(device), "device-join-phone");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void run(DeviceStandIn device) {
        try {
            Thread.sleep(device.joinDelayMs());
            long end = System.currentTimeMillis() + device.joinWindowMs();
            while (device.isRunning() && System.currentTimeMillis() < end) {
                String reply = device.isMstar() ? udpOnce(device) : tcpOnce(device);
                if (reply != null) {
                    device.joinedPhone(reply);
                    return;
                }
                Thread.sleep(500);
            }
            device.note("join phone: no answer from " + device.phoneAddress().getHostAddress() + ":"
                    + DeviceStandIn.PHONE_PORT);
        } catch (InterruptedException ignored) {
        }
    }

    private static String hello(DeviceStandIn device) {
        return (device.isMstar() ? "xiaofangq" : "xiaofang") + " " + device.bindAddress().getHostAddress();
    }

    private static String tcpOnce(DeviceStandIn device) {
        try (Socket s = new Socket()) {
            s.bind(new InetSocketAddress(device.bindAddress(), 0));
            s.connect(new InetSocketAddress(device.phoneAddress(), DeviceStandIn.PHONE_PORT), 1000);
            s.setSoTimeout(3000);
            s.getOutputStream().write(hello(device).getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().flush();
            StringBuilder echo = new StringBuilder();
            InputStream in = s.getInputStream();
            byte[] buf = new byte[256];
            try {
                int n;
                while (echo.indexOf("\n") < 0 && (n = in.read(buf)) > 0) {
                    echo.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                }
            } catch (SocketTimeoutException | java.net.SocketException e) {
                // the app may keep the socket open or reset it after echoing; contact was made either way
            }
            return echo.toString().trim();
        } catch (IOException e) {
            return null;
        }
    }

    private static String udpOnce(DeviceStandIn device) {
        try (DatagramSocket ds = new DatagramSocket(new InetSocketAddress(device.bindAddress(), 0))) {
            ds.setSoTimeout(1000);
            byte[] hello = hello(device).getBytes(StandardCharsets.UTF_8);
            ds.send(new DatagramPacket(hello, hello.length,
                    new InetSocketAddress(device.phoneAddress(), DeviceStandIn.PHONE_PORT)));
            byte[] buf = new byte[1024];
            DatagramPacket reply = new DatagramPacket(buf, buf.length);
            ds.receive(reply);
            return new String(buf, 0, reply.getLength(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
