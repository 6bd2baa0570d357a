/*
 * Turns incoming JSON text frames into Properties for the endpoints that declare it, using
 * NSUtil.JSONStringToMap. willDecode parses the text once to decide whether the frame is accepted,
 * and decode parses it again. A parse exception makes willDecode return false and decode return
 * null rather than throw a DecodeException.
 */
package com.calvodex.server.websocket;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.websocket.DecodeException;
import javax.websocket.Decoder;
import javax.websocket.EndpointConfig;

public class NSDecoder implements Decoder.Text<Properties> {
    private static final Logger LOGGER = NSLogger.getInstance().getLogger();
    
    @Override
    public Properties decode(String jsonMessage) throws DecodeException {
        try {
            return NSUtil.getInstance().JSONStringToMap(jsonMessage);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean willDecode(String jsonMessage) {
        try{
            NSUtil.getInstance().JSONStringToMap(jsonMessage);
            return true;
        }catch(Exception e){
            return false;
        }
    }

    @Override
    public void init(EndpointConfig ec) {
            LOGGER.log(Level.INFO, "NSDecoder initialized");
    }

    @Override
    public void destroy() {
            LOGGER.log(Level.INFO, "NSDecoder destroyed");
    }
}
