/*
 * Test implementation of NCDataListener that puts each open session, message text and close reason
 * into its own blocking queue, so tests can poll for what the client received with a timeout;
 * errors are ignored.
 */
package com.calvodex.server.websocket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.websocket.CloseReason;
import javax.websocket.Session;

/* The tests' own data listener: records what NCProvider hands on */
class RecordingListener implements NCDataListener {

    /**
     * These queues are unbounded, so add never blocks the websocket callback thread.
     */
    final BlockingQueue<Session> opens = new LinkedBlockingQueue<>();
    final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    final BlockingQueue<CloseReason> closes = new LinkedBlockingQueue<>();

    /* Connects NCProvider as the given client, with this listener */
    void connectAs(String clientID, int port) throws Exception {
        // NCProvider is a singleton, so each call reconfigures and reconnects the same client
        // object.
        NCProvider client = NCProvider.getInstance();
        client.setHost("localhost");
        client.setPort(port);
        client.setClientID(clientID);
        client.setDataListener(this);
        client.connect();
    }

    public void onOpen(Session session) {
        opens.add(session);
    }

    public void onMessage(String message, Session session) {
        messages.add(message);
    }

    public void onClose(Session session, CloseReason closeReason) {
        closes.add(closeReason);
    }

    public void onError(Session session, Throwable t) {
    }
}
