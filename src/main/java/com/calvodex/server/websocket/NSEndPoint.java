/*
 * Server endpoint that relays messages from an authenticated central server connection to
 * registered client sessions. A connection whose isServer segment is true and whose uniqueid
 * equals the NSAuthKeyGenerator key marks the server as initialized; until that happens, every
 * open throws. Client connections are registered under their uniqueid in a static map. Messages
 * from the server that carry clientID and content are forwarded as plain text to that client, and
 * messages from clients are logged and dropped.
 */
package com.calvodex.server.websocket;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.websocket.CloseReason;
import javax.websocket.EndpointConfig;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

@ServerEndpoint(value = "/NSHandler/{uniqueid}/{isServer}", configurator = NSSessionConfigurator.class, encoders = {NSEncoder.class}, decoders = {NSDecoder.class})
public class NSEndPoint {

   // Static so all endpoint instances share it; keyed by uniqueid, and a later connection with the
   // same ID replaces the earlier session.
   private static final ConcurrentHashMap<String, Session> CLIENT_SESSIONS_MAP = new ConcurrentHashMap<>();
   private static final Logger LOGGER = NSLogger.getInstance().getLogger();
   private static AtomicLong reqCounter = new AtomicLong(0);
   // Static flags shared by every connection; the shown code only ever sets isServerInitialized to
   // true.
   private static boolean isServerInitialized = false;
   private static String serverSessionID = null;
      
   @OnOpen
    public void open(Session session, @PathParam("uniqueid") String uniqueid, @PathParam("isServer") boolean isServer, EndpointConfig config) throws Exception {
        if(isServer){
            // For server connections the uniqueid segment carries the auth key, so a wrong key
            // leaves the flags unchanged.
            if(NSAuthKeyGenerator.getInstance().isValidAuthKey(uniqueid)){ //uniqueid is secret key generated.
                    isServerInitialized = true;
                    serverSessionID = session.getId();
            }
        }
        // Checked after the server branch, so a valid central connection passes on its own open;
        // once any central connection has authenticated, later client opens pass too.
        if(!isServerInitialized){
            throw new Exception("Central Not Initialized. Hence dropping probe request.");
        }                    
            LOGGER.log(Level.FINEST, "SESSIONID**************************************{0}", session.getId());
            // Only client connections go into the map; the central connection is tracked only
            // through serverSessionID.
            if(!isServer && uniqueid != null){
             getAllClientSessions().put(uniqueid, session);
            }
        
    }

    @OnClose
    public void close(Session session, CloseReason closeReason, @PathParam("uniqueid") String uniqueid, @PathParam("isServer") boolean isServer) {
        try{
            if (session != null) {   
                    if(isServer){                        
                            serverSessionID=null;
                    }else{
                        // The two-argument remove deletes the entry only if it still maps to this
                        // session, so closing a replaced old session keeps the newer mapping.
                        CLIENT_SESSIONS_MAP.remove(uniqueid, session);
                    }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }   
    
    @OnError
    public void onError(Throwable error) {
        LOGGER.log(Level.INFO, "ServerEndpoint:: OnError ::", error);
    }
   
    @OnMessage
    public void handleMessage(Properties message, @PathParam("uniqueid") String uniqueid, @PathParam("isServer") boolean isServer, Session session) {
        LOGGER.log(Level.INFO,"Received message is ....{0}",message);
        try{
            if(isServer){
                // The key is checked again on every message, because the isServer path value alone
                // proves nothing; a message needs both clientID and content to be forwarded.
                if(NSAuthKeyGenerator.getInstance().isValidAuthKey(uniqueid) && message != null && message.getProperty("clientID") !=null && message.getProperty("content")!=null){
                    Session clientSession = getClientSession(message.getProperty("clientID"));
                    if(clientSession!=null){
                        // Only the content string is sent, as raw text and not re-encoded by
                        // NSEncoder; an unknown clientID is skipped without logging.
                        sendToClient(clientSession, message.getProperty("content"), message.getProperty("clientID"));
                    }
                }else{
                    LOGGER.log(Level.INFO,"ServerEndpoint:: handleMessage:: Invalid parameters.");
                }
            }else{
                LOGGER.log(Level.INFO, "Data received from client, hence dropping the request.");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /* Returns the map of all client sessions */
    public static ConcurrentHashMap<String, Session> getAllClientSessions() {
        return CLIENT_SESSIONS_MAP;
    }

    /* returns a client session based on the given clientID */
    public static Session getClientSession(String clientID) {
        return CLIENT_SESSIONS_MAP.get(clientID);
    }    

    /* remove a particular session from CLIENT_SESSIONS_MAP */
    public static void removeClientSession(String clientID) {
        // Removes the entry whatever session it maps to.
        CLIENT_SESSIONS_MAP.remove(clientID);
    }

    /* writes the given message to the given session */
    public static void sendToClient(Session session, String message, String clientID) {
        try {
            if((session!=null)){
                session.getBasicRemote().sendText(message);
            }
        } catch (IOException ex) {
            // An IOException is treated as a dead connection, so the mapping is dropped and later
            // messages for this ID are skipped until the client reconnects.
            removeClientSession(clientID);
            LOGGER.log(Level.INFO, "ServerEndpoint:: sendToClient:: ",ex);
        }
        catch(Exception e){
            LOGGER.log(Level.INFO, "ServerEndpoint:: sendToClient:: ",e);
        }
    }
        
}
