// Stand-in for the dash-cam as a process: starts DeviceStandIn and runs until killed, echoing every request.
//   java -cp <test-classes> standin.device.Main [novatek|mstar] [bindAddress] [cardFolder|-] [phoneAddress]
// Defaults: novatek 127.0.0.2 (temp card with sample files) 127.0.0.1. Lines typed on stdin:
//   push N | push CMD STATUS [VALUE] | collision | join | requests | files | settings | quit
package standin.device;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/**
 * Reads up to four positional arguments, with defaults taken from DeviceStandIn, and starts the
 * device with echo on and a shutdown hook that stops it. A daemon thread then reads console
 * commands until quit or exit releases the latch, after which the device is stopped and the
 * process exits.
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && (args[0].equals("-h") || args[0].equals("--help"))) {
            System.out.println("usage: standin.device.Main [novatek|mstar] [bindAddress] [cardFolder|-] [phoneAddress]");
            return;
        }
        String model = args.length > 0 ? args[0] : DeviceStandIn.NOVATEK;
        String bind = args.length > 1 ? args[1] : DeviceStandIn.DEFAULT_ADDRESS;
        File card = args.length > 2 && !args[2].equals("-") ? new File(args[2]) : null;
        String phone = args.length > 3 ? args[3] : DeviceStandIn.DEFAULT_PHONE;

        DeviceStandIn device = DeviceStandIn.start(model, bind, card, phone);
        device.setEcho(true);
        Runtime.getRuntime().addShutdownHook(new Thread(DeviceStandIn::stop));
        System.out.println("[device] " + device.model() + " cam on " + bind + ":" + DeviceStandIn.HTTP_PORT
                + (device.isMstar() ? "" : " (status " + DeviceStandIn.STATUS_PORT + ")")
                + ", card " + device.cardRoot() + ", phone " + phone + ":" + DeviceStandIn.PHONE_PORT);
        System.out.flush();

        CountDownLatch quit = new CountDownLatch(1);
        Thread console = new Thread(() -> console(device, quit), "device-console");
        console.setDaemon(true);
        console.start();
        quit.await();
        DeviceStandIn.stop();
        System.exit(0);
    }

    private static void console(DeviceStandIn device, CountDownLatch quit) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                String[] w = line.trim().split("\\s+");
                if (w.length == 0 || w[0].isEmpty()) {
                    continue;
                }
                switch (w[0]) {
                    case "push":
                        if (w.length == 2) {
                            System.out.println("[device] pushed to " + device.push(Integer.parseInt(w[1])) + " client(s)");
                        } else if (w.length >= 3) {
                            System.out.println("[device] pushed to " + device.push(Integer.parseInt(w[1]), w[2],
                                    w.length > 3 ? w[3] : null) + " client(s)");
                        }
                        break;
                    case "collision":
                        System.out.println("[device] collision file " + device.simulateCollision());
                        break;
                    case "join":
                        device.joinPhone();
                        break;
                    case "requests":
                        for (DeviceStandIn.Request r : device.requestLog()) {
                            System.out.println("  " + r);
                        }
                        break;
                    case "files":
                        for (String f : device.files()) {
                            System.out.println("  " + f);
                        }
                        break;
                    case "settings":
                        System.out.println("  " + device.settings() + " recording=" + device.isRecording()
                                + " locked=" + device.isLocked() + " " + device.state());
                        break;
                    case "quit":
                    case "exit":
                        quit.countDown();
                        return;
                    default:
                        System.out.println("[device] commands: push N | push CMD STATUS [VALUE] | collision | join"
                                + " | requests | files | settings | quit");
                }
                System.out.flush();
            }
            // stdin closed (run in the background): keep serving until killed
        } catch (Exception e) {
            System.out.println("[device] console: " + e);
        }
    }
}
