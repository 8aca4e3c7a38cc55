/*
 * Test helper that starts one local web process for the whole test run and routes the program's
 * web traffic to it through the proxy options. The process and port live in static fields, so
 * later start calls reuse them. start is synchronized so that two tests calling it at once cannot
 * launch the process twice.
 */
package garrara.auctionsieve;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts the web stand-in (stubs/WebStandIn.java) once, on a free port of 127.0.0.1, and points
 * the program's own proxy options at it, as a user does through Tools > Options > Proxy.
 */
public final class StandIn {
    private static Process process;
    private static int port;

    private StandIn() {
    }

    public static synchronized void start() throws Exception {
        if (process == null) {
            // Binding port 0 gets a free port from the system. The probe socket is closed before
            // the child process binds that port.
            try (ServerSocket probe = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
                port = probe.getLocalPort();
            }
            // The java launcher of the running JVM is given a single source file, which it
            // compiles and runs directly.
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            process = new ProcessBuilder(java, "stubs/WebStandIn.java", String.valueOf(port))
                    .redirectErrorStream(true)
                    .redirectOutput(new File("target/standin.log"))
                    .start();
            // The shutdown hook destroys the child process when the JVM exits, so it does not
            // outlive the tests.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            waitUntilListening();
        }
        // These options are set on every call, not only the first, so a test that changed the
        // proxy options gets them back.
        AuctionSieveOptions options = AuctionSieveOptions.getInstance();
        options.useProxy = true;
        options.proxyHost = "127.0.0.1";
        options.proxyPort = String.valueOf(port);
    }

    private static void waitUntilListening() throws Exception {
        // Polls every 200 ms for up to 60 seconds, and gives up early if the child process has
        // already exited.
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (Exception notYet) {
                if (System.currentTimeMillis() > deadline || !process.isAlive())
                    throw new IllegalStateException("the stand-in did not start, see target/standin.log");
                Thread.sleep(200);
            }
        }
    }
}
