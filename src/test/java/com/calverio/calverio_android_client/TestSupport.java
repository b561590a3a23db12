package com.calverio.calverio_android_client;

import android.os.Looper;

import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;

import java.util.function.BooleanSupplier;

import standin.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts a fresh stand-in server for a test and waits for the app's asynchronous answers. */
public class TestSupport {

    public static ShopServer startServer() throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash on a fixed one.
        ShopServer server = ShopServer.start(0);
        // This must be set before an activity is built, so that its requests reach this server.
        XNRNetworkManager.SERVER_IP = server.url();
        return server;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle runs the tasks posted to the main thread. The sleep gives the server and
            // network threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // A last check after the deadline, so the failure reports the message.
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
