/*
 * A single shared WebSocket client connects to the /NSHandler/{id}/{isServer} endpoint, sends
 * Properties as JSON through NSEncoder, and passes connection events to an optional
 * NCDataListener. Callers set host, port, client ID, SSL and server flags with the setters before
 * calling connect(), which builds a ws or wss URI from them. onOpen, onMessage, sendMessage,
 * connect and close read and replace clientSession while holding the lock object; onClose and
 * onError do not take it. When no listener is registered, an error or the closing of the current
 * session starts an immediate reconnect, and every close stores its close code in
 * NCInitializer.closeCode.
 */
package com.calvodex.server.websocket;

import java.io.IOException;
import java.net.URI;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

@ClientEndpoint(encoders = {NSEncoder.class}, decoders = {NSDecoder.class})
public class NCProvider {

    private static final Logger LOGGER = NSLogger.getInstance().getLogger();
    private String host = null;
    private String clientID = null;
    private int port = 0;
    /* True if central is SSL enabled. */
    private boolean isSSL = false;
    // Sent as the last URI segment, "true" or "false"; NSEndPoint accepts a true value as the
    // central connection only when the ID segment matches its auth key.
    private boolean isServer = false;
    private WebSocketContainer webSocketContainer = null;
    // Set by connect() and onOpen, and cleared by close(); sends and message delivery are skipped
    // while it is null.
    private Session clientSession = null;
    private static NCProvider client = null;
    private NCDataListener datalistener = null;
    
    // Guards clientSession against container callback threads and caller threads running at the
    // same time.
    private final Object lock = new Object();
    
    /* Initialize the required parameters*/
    private NCProvider(){
        init();
    }
    
    // Calling this again replaces the container used by later connect() calls.
    public void init(){
        webSocketContainer = ContainerProvider.getWebSocketContainer();
    }

    // Synchronized so that two threads making the first call cannot create two instances.
    public static synchronized NCProvider getInstance(){
        if(client == null){
            client = new NCProvider();
        }
        return client;
    }
    
    public void setClientID(String clientID){
        this.clientID = clientID;
    }
    
    public void setHost(String host){
        this.host = host;
    }
    
    public void setPort(int port) {
        this.port = port;
    }
    
    public void setSSL(boolean isSSL){
        this.isSSL = isSSL;
    }    
    
    public void setIsServer(boolean isServer){
        this.isServer = isServer;
    }
    
    public void setDataListener(NCDataListener datalistener){
        this.datalistener = datalistener;
    }
    
    public NCDataListener getDataListener(){
        return this.datalistener;
    }

    @OnOpen
    public void onOpen(Session session) {
        synchronized (lock) {
            LOGGER.log(Level.INFO, "Connected ... {0}", session.getId());
            clientSession = session;
            // Without a listener the open is only logged and stored.
            if(clientSession != null && datalistener != null){
                datalistener.onOpen(session);
            }
        }
    }

    @OnMessage
    public void onMessage(String message, Session session) {
        synchronized (lock) {
            LOGGER.log(Level.INFO, "Received ....{0}", message);
            // Messages are dropped when no listener is set or after close() has cleared the
            // session.
            if (clientSession != null && datalistener != null) {
                datalistener.onMessage(message, session);
            }
        }
    }

    @OnClose
    public void onClose(Session session,CloseReason closeReason) {
        LOGGER.log(Level.INFO, "Session {0} close because of {1}", new Object[]{session.getId(), closeReason});
        // Stores the numeric close code, such as 1000 for a normal closure or 1006 for an abnormal
        // one.
        NCInitializer.closeCode = closeReason.getCloseCode().getCode();
        // With a listener, recovery is left to it; without one, only the current session
        // reconnects, so a session already cleared by close() (clientSession null) closes without
        // reconnecting.
        if(datalistener!=null){
            datalistener.onClose(session, closeReason);
        }else if(session == clientSession){
            try{
                connect();
            }catch(Exception e){
                LOGGER.log(Level.INFO, "NCProvider:: OnClose :: Exception occured while reconnecting.",e);
            }
        }
    } 
    @OnError
    public void onError(Session session, Throwable t) {
        // With no listener, any error triggers a reconnect, whichever session it came from.
        if(datalistener!=null){
            datalistener.onError(session, t);
        }else{
            try{
                connect();
            }catch(Exception e){
                LOGGER.log(Level.INFO, "NCProvider:: onError :: Exception occured while reconnecting.",e);
            }
        }
    }

    // Exceptions from encoding or sending are printed and not rethrown, so the caller gets no sign
    // that the send failed.
    public void sendMessage(Properties message) {
        LOGGER.log(Level.INFO, "message {0}", message);
        try {
            synchronized (lock) {
                if (clientSession != null) {
                    // Runs under the lock, so a send cannot overlap with connect() or close()
                    // replacing the session.
                    clientSession.getBasicRemote().sendObject(message);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void connect() throws Exception {
        try {
            synchronized (lock) {
                String protocol = isSSL ? "wss" : "ws";
                String server = isServer ? "true" : "false";
                URI myURI = new URI(protocol + "://" + host + ":" + port + "/NSHandler/" + clientID + "/"+server);
                LOGGER.log(Level.INFO, "NCProvider:: connect:: webSocketContainer "+webSocketContainer);
                // This instance is passed as the endpoint, so all callbacks for the new session
                // reach the singleton.
                clientSession = webSocketContainer.connectToServer(this, myURI);
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URI or a refused connection, is rethrown as a
            // generic Exception with the original as its cause.
            throw new Exception(e);
        }
    }
    
    public void close() {
        synchronized (lock) {
            if (clientSession != null) {
                try {
                    // The field is cleared before closing so that onClose sees a session that is
                    // no longer current and does not reconnect.
                    Session session = clientSession;
                    clientSession = null;
                    session.close();
                } catch (IOException ex) {
                    LOGGER.log(Level.SEVERE, "Exception while closing the websocket session", ex);
                }
            }
        }
    }
}
