/*
 * Starts the server on a free port without connecting the central, then checks that a client
 * trying to connect gets closed and is never stored among NSEndPoint's client sessions.
 */
package com.calvodex.server.websocket;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/* Runs in a JVM of its own: NSEndPoint's state is static */
class NSRefusalTest {

    @Test
    void refusesClientsUntilTheCentralHasConnected() throws Exception {
        int port = NSInitializer.startServer("localhost", 0).getConnector().getLocalPort();
        RecordingListener listener = new RecordingListener();
        listener.connectAs("probe2", port);
        // Any close reason within ten seconds counts as the refusal.
        assertNotNull(listener.closes.poll(10, TimeUnit.SECONDS));
        assertFalse(NSEndPoint.getAllClientSessions().containsKey("probe2"));
    }
}
