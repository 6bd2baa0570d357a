/*
 * Callbacks for one client connection's open, message, close and error events; RecordingListener
 * implements them for NCProvider.setDataListener.
 */
package com.calvodex.server.websocket;

import javax.websocket.CloseReason;
import javax.websocket.Session;

public interface NCDataListener {

    void onOpen(Session session);

    void onMessage(String message, Session session);

    void onClose(Session session, CloseReason closeReason);

    void onError(Session session, Throwable t);
}
