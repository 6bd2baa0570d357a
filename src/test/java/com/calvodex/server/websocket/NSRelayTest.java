/*
 * Integration tests against one embedded server, with the central connected once for the whole
 * class; the shared RecordingListener and the singleton NCProvider act as client probe1, and the
 * tests cover relaying, closing and reconnecting.
 */
package com.calvodex.server.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.websocket.CloseReason.CloseCodes;
import javax.websocket.Session;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NSRelayTest {

    private static final RecordingListener LISTENER = new RecordingListener();
    private static int port;

    @BeforeAll
    static void startServerAndCentral() throws Exception {
        // Port 0 lets Tomcat pick a free port, and the bound port is then read back from the
        // connector.
        port = NSInitializer.startServer("localhost", 0).getConnector().getLocalPort();
        NSInitializer.connectCentral("localhost", port);
    }

    @Test
    void relaysOnlyTheCentralsMessagesWithContentToTheNamedClient() throws Exception {
        connectProbe1();
        // The client sends this itself, and the test expects it never to be delivered back to
        // probe1.
        NCProvider.getInstance().sendMessage(message("{'clientID':'probe1','content':'from the client'}"));
        NSProvider central = NSProvider.getInstance();
        // An unknown client and a message without content are both expected to be dropped, so
        // hello must be the first message polled.
        central.sendMessage(message("{'clientID':'unknown','content':'for nobody'}"));
        central.sendMessage(message("{'clientID':'probe1'}"));
        central.sendMessage(message("{'clientID':'probe1','content':'hello'}"));
        assertEquals("hello", LISTENER.messages.poll(10, TimeUnit.SECONDS));
    }

    @Test
    void closeRemovesTheClientAndKeepsTheCloseCode() throws Exception {
        connectProbe1();
        NCProvider.getInstance().close();
        assertNotNull(LISTENER.closes.poll(10, TimeUnit.SECONDS));
        // NORMAL_CLOSURE is code 1000, which the test expects in NCInitializer.closeCode.
        assertEquals(CloseCodes.NORMAL_CLOSURE.getCode(), NCInitializer.closeCode);
        waitFor(() -> !NSEndPoint.getAllClientSessions().containsKey("probe1"));
    }

    @Test
    void aClientsOldSessionClosingLeavesItsNewSessionInPlace() throws Exception {
        Session oldSession = connectProbe1();
        Session oldServerSession = NSEndPoint.getClientSession("probe1");
        connectProbe1();
        oldSession.close();
        // Waits until the server side of the old session has closed, so the old close is handled
        // before the relay is checked.
        waitFor(() -> !oldServerSession.isOpen());
        NSProvider.getInstance().sendMessage(message("{'clientID':'probe1','content':'after reconnect'}"));
        assertEquals("after reconnect", LISTENER.messages.poll(10, TimeUnit.SECONDS));
    }

    /* Connects probe1, checks that the listener is told, and waits until the server holds the new session */
    private static Session connectProbe1() throws Exception {
        Session previous = NSEndPoint.getClientSession("probe1");
        LISTENER.connectAs("probe1", port);
        Session session = LISTENER.opens.poll(10, TimeUnit.SECONDS);
        assertNotNull(session);
        // Compares against the previous session rather than null, so this also works when probe1
        // is still connected from an earlier test.
        waitFor(() -> NSEndPoint.getClientSession("probe1") != previous);
        return session;
    }

    private static Properties message(String json) {
        return NSUtil.getInstance().JSONStringToMap(json);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 100 times, 100 ms apart, for about ten seconds, then asserts once more so
        // that a timeout fails the test.
        for(int i = 0; i < 100 && !condition.getAsBoolean(); i++){
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
